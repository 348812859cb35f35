/*
 * Exercises the location engine under Robolectric against a local StubServer that an SdkServer
 * wraps; the tests give the SdkServer places and read back its requests and uploads. setUp starts
 * the stub, gives AppPrefs the stub's base as the server base, clears the engine's static state
 * and enables Wi-Fi; tearDown shuts CrashHandler down and stops the stub. Each test fakes scans,
 * cells, connectivity or system fixes through Robolectric shadows and then calls the engine
 * through await, which pumps the main looper while the call runs on another thread.
 */
package com.obnotix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.at.ma.util.AppPrefs;

import com.amap.api.location.a;
import com.amap.api.location.b;
import com.amap.api.location.c;
import com.amap.api.location.d;
import com.autonavi.aps.amapapi.offline.Off;
import com.location.core.data.model.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import loopback.SdkServer;
import loopback.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {
    private Context context;
    private StubServer stub;
    private SdkServer sdk;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = new StubServer(0);
        sdk = new SdkServer(stub);
        stub.start();
        // Because the server base is the stub's, sdk.requests and sdk.uploads show exactly what
        // the engine sent in each test.
        AppPrefs.setServerBase(stub.base());
        new LocationService().destroy(); // the engine's static state starts afresh
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Every test starts with Wi-Fi on; the cell test switches it off again before building its
        // own input.
        wifi.setWifiEnabled(true);
    }

    @After
    public void tearDown() {
        CrashHandler.shutdown();
        stub.stop();
    }

    /**
     * Replaces the shadow WifiManager's scan results with one entry per BSSID: SSID "net" plus its
     * index, empty capabilities, 2412 frequency and a level of -50 minus the index, so three
     * BSSIDs get -50, -51 and -52 and the first is strongest.
     */
    private void scan(String... bssids) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < bssids.length; i++) {
            results.add(ShadowScanResult.newInstance("net" + i, bssids[i], "", -50 - i, 2412));
        }
        shadowOf(wifi).setScanResults(results);
    }

    /**
     * Empty extra params are set before start, and initAuth runs after start, both on the
     * application context.
     */
    private LocationService started() {
        LocationService service = new LocationService();
        service.setExtraParams(new JSONObject());
        service.start(context);
        service.initAuth(context);
        return service;
    }

    /** Runs work off the main thread while the main looper delivers broadcasts and messages. */
    private static <T> T await(Callable<T> work, Callable<Boolean> done) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // Robolectric's main looper runs queued messages only when idled, so this loop keeps
        // delivering them every 20 ms, for at most 500 rounds. The && means done is polled only
        // once the task has finished; if the limit is hit first, task.get still blocks until the
        // work ends and rethrows its failure wrapped in ExecutionException.
        for (int i = 0; i < 500 && !(task.isDone() && done.call()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return task.get();
    }

    @Test
    public void clientGetsTheTablesPlaceAndARepeatComesFromTheCache() throws Exception {
        sdk.place("aa:00:00:00:00:01", 39.98, 116.31, 30, "Beijing", "Haidian", "Zhongguancun St");
        scan("aa:00:00:00:00:01", "aa:00:00:00:00:02", "aa:00:00:00:00:03");
        List<a> fixes = Collections.synchronizedList(new ArrayList<>());
        b client = new b(context);
        client.a(new c().a(d.Battery_Saving).e().g());
        client.a(fixes::add);
        client.a();
        // The work is a no-op, so this only pumps the main looper until the listener has received
        // one fix.
        await(() -> null, () -> fixes.size() == 1);
        a fix = fixes.get(0);
        assertEquals(39.98, fix.getLatitude(), 1e-9);
        assertEquals(116.31, fix.getLongitude(), 1e-9);
        assertEquals(30f, fix.getAccuracy(), 0);
        assertEquals("Beijing", fix.c());
        assertEquals("Haidian", fix.e());
        assertEquals("Zhongguancun St", fix.d());

        // The second request gives the same latitude while the stub has seen a single request, so
        // the repeat was answered without the server.
        client.a();
        await(() -> null, () -> fixes.size() == 2);
        assertEquals(39.98, fixes.get(1).getLatitude(), 1e-9);
        assertEquals(1, sdk.requests.size());
    }

    @Test
    public void unknownPlaceGivesAnErrorAndTheOfflineAnswerWhereItHasOne() throws Exception {
        scan("bb:00:00:00:00:01", "bb:00:00:00:00:02");
        LocationService service = started();
        // done is always true, so await returns as soon as locate does.
        LocationResult result = await(service::locate, () -> true);
        // Neither scanned BSSID has a place on the stub, so the result carries code 6 and the
        // stub's description.
        assertEquals(6, result.getCode());
        assertTrue(result.getDesc(), result.getDesc().contains("rdesc:no place known"));

        // An offline entry for the second BSSID turns the next result into type 8 with its
        // latitude. A request count of 2 shows the server was still asked on this second call.
        Off.put("bb:00:00:00:00:02", 31.2, 121.5, 80);
        result = await(service::locate, () -> true);
        assertEquals(8, result.getType());
        assertEquals(31.2, result.getLatitude(), 1e-9);
        assertEquals(2, sdk.requests.size());
    }

    @Test
    public void withNeitherCellsNorWifiTheSystemsLastFixStands() throws Exception {
        android.location.LocationManager system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(android.location.LocationManager.GPS_PROVIDER);
        gps.setLatitude(22.54);
        gps.setLongitude(114.06);
        LocationService service = started();
        await(service::locate, () -> true); // no key: the service listens for the system's fixes
        shadowOf(system).simulateLocation(gps);
        // Delivers the simulated fix, which the shadow posts to the main looper, before the next
        // locate runs.
        shadowOf(getMainLooper()).idle();
        assertEquals(22.54, await(service::locate, () -> true).getLatitude(), 1e-9);
    }

    @Test
    public void uploadTimerSendsTheCollectorsReportAndStops() throws Exception {
        scan("cc:00:00:00:00:01");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one before the collector and upload timer
        // start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationService service = started();
        service.startCollector();
        service.startTime -= 10000; // reports go out from 10 s after the start on
        service.startUploadTimer();
        // Waits until the service has cleared uploadTimer, that is, until the timer has stopped
        // itself.
        await(() -> null, () -> service.uploadTimer == null);
        // A client that an earlier test left running may upload its own scans here too.
        List<String> reports = new ArrayList<>();
        synchronized (sdk.uploads) {
            for (byte[] upload : sdk.uploads) {
                String report = new String(upload, "UTF-8");
                if (report.contains("cc:00:00:00:00:01")) {
                    reports.add(report);
                }
            }
        }
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("2083520511"));
        // No uploads are left after the single report.
        assertEquals(0, service.leftUploadCount());
    }

    @Test
    public void cellKeyCarriesTheServingCellAndWifiKeysMatchByOverlap() throws Exception {
        wifi.setWifiEnabled(false);
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4100)
                        .setCi(12345).build()).build()));
        // The key joins MCC, MNC, TAC and CI from the registered cell built above with colons:
        // 460:00:4100:12345.
        sdk.place("460:00:4100:12345", 30.5, 114.3, 500, "Wuhan", "Wuchang", "Zhongnan Rd");
        LocationService service = started();
        LocationResult result = await(service::locate, () -> true);
        assertEquals(6, result.getType());
        assertEquals(30.5, result.getLatitude(), 1e-9);
        // The request's cellXml carries the LTE TAC as lac and the CI as cellid.
        assertTrue(sdk.requests.get(0).get("cellXml").contains("<lac>4100</lac><cellid>12345</cellid>"));

        // Worked cases: the same access entry plus one shared nb entry out of three matches; a
        // different access entry fails even though b is shared; three nb entries sharing only a
        // fail; a '|'-separated value against a comma entry fails.
        assertTrue(CacheStore.matches("a,access#b,nb#c,nb", "a,access#b,nb#d,nb"));
        assertFalse(CacheStore.matches("a,access#b,nb", "c,access#b,nb"));
        assertFalse(CacheStore.matches("a,nb#b,nb#c,nb", "a,nb#d,nb#e,nb"));
        assertFalse(CacheStore.matches("00|1|2", "a,nb"));
        // 39.9, 116.4 lies inside the bounds and 48.86, 2.35 outside.
        assertTrue(ChinaBounds.contains(39.9, 116.4));
        assertFalse(ChinaBounds.contains(48.86, 2.35));
    }

    @Test
    public void cachedFixIsServedOnlyWhileYoungAndForMatchingWifi() {
        LocationResult fix = new LocationResult();
        fix.setLatitude(1);
        fix.setLongitude(2);
        CacheStore cache = CacheStore.getInstance();
        cache.save("k1", new StringBuilder("d1,nb#d2,nb"), fix, context, true);
        // A scan holding both saved entries plus one more returns the very same object. With false
        // as the last argument, even an identical scan gives null, and so does a disjoint scan.
        assertSame(fix, cache.lookup("k1", "d1,nb#d2,nb#d3,nb", true));
        assertNull(cache.lookup("k1", "d1,nb#d2,nb", false));
        assertNull(cache.lookup("k1", "d4,nb#d5,nb", true));
        // Backdating the fix's time by 31 s makes an otherwise matching lookup return null.
        fix.setTime(System.currentTimeMillis() - 31000);
        assertNull(cache.lookup("k1", "d1,nb#d2,nb", true));
    }
}
