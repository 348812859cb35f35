/*
 * Checks that CrashHandler installs itself as the default uncaught-exception handler while keeping
 * the earlier one. It also checks that crash, error and log records are stored and uploaded
 * through the SdkServer on a loopback StubServer, and that FirstLaunchStrategy and
 * SimCheckStrategy each allow one upload. Each test starts as a new process would: static firstRun
 * flags reset, any earlier CrashHandler shut down, and a recording handler set for CrashHandler to
 * wrap.
 */
package com.obnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.at.ma.util.AppPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import loopback.SdkServer;
import loopback.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * One SDK identity for all records; it reappears as "Location 2.8.0" in stored and uploaded
     * logs.
     */
    private static final SdkInfo SDK = new SdkInfo("Location", "2.8.0");
    private final List<Throwable> previous = new ArrayList<>();
    /**
     * The handler in place before CrashHandler; errors forwarded to it land in previous.
     */
    private final Thread.UncaughtExceptionHandler before = (thread, error) -> previous.add(error);
    private Context context;
    private StubServer stub;
    private SdkServer sdk;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = new StubServer(0);
        sdk = new SdkServer(stub);
        stub.start();
        AppPrefs.setServerBase(stub.base());
        newProcess();
        // Shutdown comes before setting before, so no handler left by an earlier test wraps or
        // replaces it.
        CrashHandler.shutdown();
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @After
    public void tearDown() {
        CrashHandler.shutdown();
        Thread.setDefaultUncaughtExceptionHandler(null);
        stub.stop();
    }

    /** The strategies' once-per-process passes are unused again, as in a new process. */
    private static void newProcess() throws Exception {
        for (Class<?> strategy : new Class<?>[] {FirstLaunchStrategy.class, SimCheckStrategy.class}) {
            Field firstRun = strategy.getDeclaredField("firstRun");
            firstRun.setAccessible(true);
            // The fields are static, so reflection sets them back for each strategy.
            firstRun.setBoolean(null, true);
        }
    }

    /** Starts the handler and waits for its first-run work (stored SDK info, one-time flags). */
    private void init() throws Exception {
        CrashHandler.init(context, SDK);
        // Awaits an empty task, which relies on the executor running the work init queued before
        // it.
        CrashHandler.getExecutor().submit(() -> { }).get();
    }

    @Test
    public void uncaughtExceptionIsRecordedAndStillReachesThePreviousHandler() throws Exception {
        init();
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the installed handler directly, as the runtime would for an uncaught throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, previous.size());
        assertSame(crash, previous.get(0));
        // After a crash CrashHandler has put the earlier handler back as the default.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        JSONObject record = LogUploader.records(context).getJSONObject(0);
        assertEquals(0, record.getInt("kind"));
        assertTrue(record.getString("trace").contains("boom"));
    }

    @Test
    public void recordErrorAndRecordLogStoreRecords() throws Exception {
        CrashHandler.recordLog(SDK, "Before", "init"); // dropped: no handler yet
        init();
        CrashHandler.recordError(new RuntimeException("bad answer"), "APS", "getApsReq");
        CrashHandler.recordLog(SDK, "Collection", "start");
        JSONArray records = LogUploader.records(context);
        assertEquals(2, records.length());
        // Records keep their order: recordError stores kind 1 with the given method name, and
        // recordLog stores kind 2 with the SDK as name and version.
        assertEquals(1, records.getJSONObject(0).getInt("kind"));
        assertEquals("getApsReq", records.getJSONObject(0).getString("method"));
        assertTrue(records.getJSONObject(0).getString("trace").contains("bad answer"));
        assertEquals(2, records.getJSONObject(1).getInt("kind"));
        assertEquals("Location 2.8.0", records.getJSONObject(1).getString("sdk"));
    }

    @Test
    public void firstLaunchAndSimCheckEachAllowOneUploadThenRefuse() throws Exception {
        init();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(new SimCheckStrategy(2).isAllowed(context)); // no SIM: refused, the pass stays
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        for (int n = 1; n <= 3; n++) {
            CrashHandler.recordLog(SDK, "Upload", "n" + n);
            // Each round stores one record and then tries to upload everything stored.
            LogUploader.upload(context);
        }
        assertEquals(2, sdk.logs.size());
        assertEquals(1, sdk.logs.get(0).getInt("type"));
        // The two uploads carry types 1 and 2, one per strategy, and the third round finds no pass
        // left.
        assertEquals(2, sdk.logs.get(1).getInt("type"));
        // The second upload starts with n2, so n1 left the store with the first upload.
        assertEquals("n2", sdk.logs.get(1).getJSONArray("records").getJSONObject(0).getString("method"));
        assertEquals(1, LogUploader.records(context).length()); // the third waits

        // A later process whose stored passes are used up is refused too.
        newProcess();
        assertFalse(new FirstLaunchStrategy(1).isAllowed(context));
        assertFalse(new SimCheckStrategy(2).isAllowed(context));
    }

    @Test
    public void storedLogsReachTheServerAfterTheNextNetworkOperation() throws Exception {
        init();
        CrashHandler.recordLog(SDK, "Collection", "start");
        // Recording alone sends nothing.
        assertEquals(0, sdk.logs.size());
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("a", "dd:00:00:00:00:01", "", -50, 2412),
                ShadowScanResult.newInstance("b", "dd:00:00:00:00:02", "", -60, 2412)));
        LocationService service = new LocationService();
        service.setExtraParams(new JSONObject());
        service.initAll(context);
        // One location request goes out, and the stored log follows it as a separate upload.
        service.locateNow();
        assertEquals(1, sdk.requests.size());
        assertEquals(1, sdk.logs.size());
        JSONObject report = sdk.logs.get(0);
        assertEquals("start", report.getJSONArray("records").getJSONObject(0).getString("method"));
        assertEquals("Location 2.8.0", report.getString("sdks"));
        // The store is empty once that upload has gone through.
        assertEquals(0, LogUploader.records(context).length());
    }

    @Test
    public void shutdownRestoresThePreviousHandler() throws Exception {
        init();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        CrashHandler.shutdown();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void initRefusesAMissingOrNamelessSdkInfo() {
        for (SdkInfo info : new SdkInfo[] {null, new SdkInfo(null, "1"), new SdkInfo("", "1")}) {
            try {
                CrashHandler.init(context, info);
                fail();
            } catch (InvalidSdkException expected) {
            }
        }
        // A refused init leaves the default handler as it was.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }
}
