/*
 * Drives LocationHelper end to end: a Wi-Fi scan from the shadowed WifiManager goes to the
 * SdkServer on a loopback StubServer, which answers with the place registered for the scanned
 * BSSID. LocationHelper stores the result in its static currentLocation, sets AppConfig.regionCode
 * and calls its listeners. Outside China the street the listeners see comes from the Google
 * lookup. showAddress is checked in three branches, with the DeviceGeocoder shadow giving the
 * device's answers.
 */
package cn.at.ma.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.net.StandIns;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.LevelRes;
import com.amap.api.location.a;
import com.obnotix.LocationService;
import geocode.GoogleGeocoder;
import loopback.SdkServer;
import loopback.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    /** The device's geocoder (Robolectric's own answers each new Geocoder with nothing): the addresses a test gives it; null, its service fails. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric makes a shadow for each Geocoder the code under test builds,
         * out of the test's reach; a test sets it before the lookup runs.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (found == null) {
                throw new IOException("Service not available");
            }
            return found;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer stub;
    private SdkServer sdk;
    /** The fix's street as each listener was told. */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = new StubServer(0);
        sdk = new SdkServer(stub);
        GoogleGeocoder.register(stub);
        AppPrefs.setServerBase(stub.start().base());
        // LocationHelper keeps its client and current location in static fields, so what an
        // earlier test left is detached or cleared before each test.
        StandIns.stopLocationClient();
        new LocationService().destroy();
        LocationHelper.currentLocation = null;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private LocationInfo locate(String bssid, double lat, double lng, String road) throws Exception {
        // Registers this BSSID with the given coordinates and road, so the SdkServer can answer
        // the scan set up below.
        sdk.place(bssid, lat, lng, 30, "", "", road);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("n", bssid, "", -50, 2412),
                ShadowScanResult.newInstance("m", "ff:00:00:00:00:01", "", -60, 2412)));
        // Added before initLocation so the listener is in place when the result arrives; waitFor
        // then runs the main looper until it has been told.
        LocationHelper.addListener(() -> told.add(LocationHelper.currentLocation.location.d()));
        LocationHelper.initLocation(context);
        StandIns.waitFor(() -> !told.isEmpty());
        return LocationHelper.currentLocation;
    }

    @Test
    public void fixInsideChinaNotifiesListenersAtOnce() throws Exception {
        LocationHelper.addListener(new LocationCallback() {
            @Override
            public void onLocated() {
                told.add("again");
                // Only the first call re-registers, so this listener stays registered once more
                // for a later result.
                if (told.size() == 1) {
                    LocationHelper.addListener(this); // for the next fix
                }
            }
        });
        LocationInfo info = locate("aa:00:00:00:00:01", 31.2304, 121.4737, "Nanjing Rd");
        // The listener added first was told first, and the one added in locate second.
        assertEquals(List.of("again", "Nanjing Rd"), told);
        // Only the re-registered listener remains, so listeners are dropped once they have been
        // told.
        assertEquals(1, LocationHelper.listeners.size());
        // Inside China the stored point differs from the registered 31.2304 by more than 1e-4
        // degrees.
        assertNotEquals(31.2304, info.point.getLat(), 1e-4);
        assertEquals("cn", AppConfig.regionCode);
    }

    @Test
    public void fixOutsideWaitsForTheAddressLookup() throws Exception {
        a fix = locate("aa:00:00:00:00:02", 48.8584, 2.2945, "").location;
        // The road was registered empty, so the street the listener saw came from the Google reply
        // for this point.
        assertEquals(List.of("Avenue Anatole France"), told);
        assertEquals("Paris", fix.c());
        assertEquals("7th Arrondissement", fix.e());
        assertEquals("other", AppConfig.regionCode);
    }

    private String show(double lat, double lng) throws Exception {
        TextView view = new TextView(context);
        LocationHelper.showAddress(context, view, lat, lng);
        // showAddress may fill the view later, so the main looper runs until the view has text.
        StandIns.waitFor(() -> view.length() > 0);
        return view.getText().toString();
    }

    private static a fix(String city, String district) {
        a fix = new a("lbs");
        fix.g(city);
        fix.h(district);
        return fix;
    }

    private static Address address(String locality, String subLocality) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        return address;
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void showAddressGivesRegionAndAreaInEachBranch() throws Exception {
        assertEquals("Shanghai・People's Square", show(31.2304, 121.4737));
        DeviceGeocoder.found = List.of(address("Paris", "Gros-Caillou"));
        // Outside China, with no current location, the device geocoder's locality and sub-locality
        // are shown, joined by ・.
        assertEquals("Paris・Gros-Caillou", show(48.8584, 2.2945));
        LocationHelper.currentLocation = new LocationInfo(fix("Hangzhou", "Xihu"));
        // With a current location set, its city and district are shown even for the point (0, 0).
        assertEquals("Hangzhou・Xihu", show(0, 0));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void showAddressGivesThePlaceholderWhenAPartIsBlank() throws Exception {
        String placeholder = context.getString(LevelRes.addressPlaceholder);
        DeviceGeocoder.found = List.of(address("Paris", null));
        // A null sub-locality leaves one part blank, so the placeholder string is shown instead of
        // a half-filled line; an empty district does the same below.
        assertEquals(placeholder, show(48.8584, 2.2945));
        LocationHelper.currentLocation = new LocationInfo(fix("Hangzhou", ""));
        assertEquals(placeholder, show(0, 0));
    }
}
