package cn.at.ma.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;
import android.os.Bundle;

import cn.at.ma.util.AppPrefs;
import geocode.GoogleGeocoder;
import loopback.StubServer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {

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
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutGoogleTheDevicesAddressNeedsCountryAndProvince() throws Exception {
        StubServer gone = new StubServer(0);
        AppPrefs.setServerBase(gone.start().base());
        gone.stop();
        assertEquals("Cafe, Main St, Springfield, IL, USA",
                AddressLookup.buildAddressBundle(address("USA", "IL"), 1, 1).getString("address"));
        assertNull(AddressLookup.buildAddressBundle(address("USA", ""), 1, 1));
        assertNull(AddressLookup.buildAddressBundle(address(null, "IL"), 1, 1));
    }
}
