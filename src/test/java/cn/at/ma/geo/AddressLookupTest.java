/*
 * Checks how AddressLookup builds one Bundle from two sources: the device's Address, and a
 * reverse-geocoding reply from the GoogleGeocoder handlers on a loopback StubServer reached
 * through the AppPrefs base. Google's country, city and place win where it knows the point.
 * Otherwise the device's address is used, and only when it has both a country and an admin area.
 * geocodeAsync is driven with the device geocoder failing, and its result arrives as a Message on
 * the main looper.
 */
package cn.at.ma.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.at.ma.net.StandIns;
import cn.at.ma.util.AppPrefs;
import geocode.GoogleGeocoder;
import loopback.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {

    /**
     * Builds a US-locale Address whose country and admin area vary per test while locality,
     * thoroughfare and feature name stay fixed, so the expected address line is known in advance.
     */
    static Address address(String country, String province) {
        Address a = new Address(Locale.US);
        a.setCountryName(country);
        a.setAdminArea(province);
        a.setLocality("Springfield");
        a.setThoroughfare("Main St");
        a.setFeatureName("Cafe");
        return a;
    }

    @Test
    public void googleAnswerWinsOverTheDevicesAddress() throws Exception {
        StubServer server = new StubServer(0);
        GoogleGeocoder.register(server);
        AppPrefs.setServerBase(server.start().base());
        try {
            Bundle b = AddressLookup.buildAddressBundle(address("USA", "IL"), 48.8584, 2.2945);
            assertEquals("France", b.getString("country"));
            assertEquals("Paris", b.getString("city"));
            assertEquals("Avenue Anatole France 5", b.getString("place"));
            // where Google knows no place, the device's address stands
            assertEquals("Cafe, Main St, Springfield, IL, USA",
                    AddressLookup.buildAddressBundle(address("USA", "IL"), 1, 1).getString("address"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutGoogleTheDevicesAddressNeedsCountryAndProvince() throws Exception {
        StubServer gone = new StubServer(0);
        // The server is started only to get a base pointing at a real loopback port and is stopped
        // at once, so the Google request cannot connect.
        AppPrefs.setServerBase(gone.start().base());
        gone.stop();
        // The address line runs from feature name through thoroughfare, locality and admin area to
        // country, joined by ", ".
        assertEquals("Cafe, Main St, Springfield, IL, USA",
                AddressLookup.buildAddressBundle(address("USA", "IL"), 1, 1).getString("address"));
        // An empty admin area counts as missing, as a null country does below, and the whole
        // bundle is then null.
        assertNull(AddressLookup.buildAddressBundle(address("USA", ""), 1, 1));
        assertNull(AddressLookup.buildAddressBundle(address(null, "IL"), 1, 1));
    }

    @Test
    public void googleAnswerWithFewerPartsLeavesTheMissingOnesEmpty() throws Exception {
        StubServer server = new StubServer(0);
        // Serves one result whose two address components carry no types, to show how a sparse
        // reply is mapped.
        server.handle("/maps/api/geocode/json", ex -> StubServer.sendJson(ex, "{\"status\":\"OK\",\"results\":[{"
                + "\"formatted_address\":\"12 Main St\",\"address_components\":[{\"long_name\":\"12\"},{\"long_name\":\"Main St\"}]}]}"));
        AppPrefs.setServerBase(server.start().base());
        try {
            Bundle b = AddressLookup.reverseGeocodeGoogle(1, 1);
            // The two components come out as "Main St 12", the second before the first.
            assertEquals("Main St 12", b.getString("place"));
            // A part the reply lacks comes back as an empty string, not null.
            assertEquals("", b.getString("country"));
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(shadows = LocationHelperTest.DeviceGeocoder.class)
    public void deviceGeocoderFailingLeavesTheLookupToGoogle() throws Exception {
        StubServer server = new StubServer(0);
        GoogleGeocoder.register(server);
        AppPrefs.setServerBase(server.start().base());
        // With found set to null the shadowed Geocoder throws IOException, so only Google can
        // answer.
        LocationHelperTest.DeviceGeocoder.found = null;
        List<Message> sent = new ArrayList<>();
        try {
            AddressLookup.geocodeAsync(RuntimeEnvironment.getApplication(), 48.8584, 2.2945, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Copies the message because the looper recycles it once handleMessage
                    // returns.
                    sent.add(Message.obtain(message));
                }
            });
            StandIns.waitFor(() -> !sent.isEmpty());
            assertEquals(1, sent.get(0).what);
            assertEquals("Paris", sent.get(0).getData().getString("city"));
        } finally {
            // found is static and read by the shadow in every test that uses it, so it goes back
            // to an empty list.
            LocationHelperTest.DeviceGeocoder.found = new ArrayList<>();
            server.stop();
        }
    }
}
