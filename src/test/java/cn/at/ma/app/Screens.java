package cn.at.ma.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.app.chat.ChatMain;
import cn.at.ma.geo.LocationHelper;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.net.StandIns;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LoginManager;
import cn.at.ma.util.WeChatAuth;
import loopback.SdkServer;
import loopback.StubServer;
import web.Site;

import com.loopj.android.http.RequestParams;
import com.obnotix.LocationService;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

/** Test support: the app started as a user starts it, on the stand-ins, and ways to look at it. */
public final class Screens {
    public final StubServer server;
    ActivityController<MainActivity> controller;
    public MainActivity activity;

    public Screens() throws Exception {
        reset();
        server = StandIns.start();
        Site.register(server);
        // the device sees two Wi-Fi networks; the location SDK's server places one in Shanghai
        new SdkServer(server).place("5c:a1:00:00:00:01", 31.2304, 121.4737, 30, "Shanghai", "Huangpu", "Nanjing Rd");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("cafe", "5c:a1:00:00:00:01", "", -50, 2412),
                ShadowScanResult.newInstance("shop", "5c:a1:00:00:00:02", "", -60, 2437)));
    }

    /** What an earlier start of the app left in static fields goes, as with a new process. */
    private static void reset() throws Exception {
        StandIns.stopLocationClient();
        UserCenterHolder.instance = null;
        ChatFragmentRef.instance = null;
        ChatMain.instance = null;
        LocationHelper.currentLocation = null;
        AppConfig.lastLocateSeconds = 0;
        LoginManager.getInstance().setUserInfo(null);
        WeChatAuth.token = null;
        WeChatAuth.userInfo = null;
        new LocationService().destroy();
    }

    /** Logs the session in as a seeded user of the backend. */
    public Screens login(String mobile, String pass) throws Exception {
        RequestParams p = new RequestParams();
        p.put("type", "mobile");
        p.put("mobile", mobile);
        p.put("pass", pass);
        boolean[] done = {false};
        HttpHelper.post("https://api.service.example/userlogin", p, new JsonResponseHandler() {
            @Override
            protected void handleSuccess(JSONObject response) {
                done[0] = true;
            }

            @Override
            protected void handleFailure(int statusCode, String content) {
            }
        });
        waitFor(() -> done[0]);
        return this;
    }

    /** Publishes a line to a chat's barrage as the logged-in user. */
    void publish(String rid, String line) {
        RequestParams p = new RequestParams();
        p.put("type", "pub");
        p.put("rid", rid);
        p.put("dan", line);
        HttpHelper.post("https://push.chat-service.example/chatdan", p, new JsonResponseHandler() {
            @Override
            protected void handleSuccess(JSONObject response) {
            }

            @Override
            protected void handleFailure(int statusCode, String content) {
                throw new AssertionError(content);
            }
        });
    }

    /** Ends the app and starts it again, as a new process. */
    Screens restart() throws Exception {
        controller.pause().stop().destroy();
        reset();
        return start();
    }

    /** Starts MainActivity and waits until the chat grid has loaded. */
    public Screens start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> chat() != null && chat().listAdapter.getItemCount() > 0);
        return this;
    }

    /** Presses and releases the back key. */
    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(10);
    }

    public ChatFragment chat() {
        return ChatFragment.getInstance();
    }

    /** Taps a cell of the chat grid. */
    public void tapCell(int cell) {
        ((ViewGroup) activity.findViewById(R.id.rv_recommend)).getChildAt(cell).performClick();
    }

    UserCenterFragment user() {
        return UserCenterFragment.getInstance();
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the main looper, its clock going on, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the looper run for a while of its clock. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view under root that shows the text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews in a view, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
