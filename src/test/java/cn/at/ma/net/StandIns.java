package cn.at.ma.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.ChatBackend;
import cn.at.ma.geo.LocationHelper;
import cn.at.ma.util.AppPrefs;
import loopback.StubServer;
import wechat.WeChatServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test support: the backend and WeChat stand-ins on a loopback port, and waiting for answers. */
public final class StandIns {
    private StandIns() {
    }

    public static StubServer start() throws Exception {
        StubServer server = new StubServer(0);
        new ChatBackend().register(server);
        WeChatServer.register(server);
        server.start();
        AppPrefs.setServerBase(server.base());
        return server;
    }

    /**
     * The location client of an earlier start, still running on the engine's thread, stops
     * reporting to LocationHelper, as with a new process.
     */
    public static void stopLocationClient() throws Exception {
        Field client = LocationHelper.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        if (client.get(null) != null) {
            ((com.amap.api.location.b) client.get(null)).a((com.amap.api.location.e) null);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
