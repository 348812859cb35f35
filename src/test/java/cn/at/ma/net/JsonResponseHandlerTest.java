/*
 * Checks JsonResponseHandler's cache and error paths through HttpHelper, against the backend that
 * StandIns.start puts on a loopback port. Recorder logs each hook as text. get waits for a
 * non-cache hook, so a cached answer, which arrives first, is also in the returned list. The main
 * test walks one session: refused before login, a good answer that is then cached, a network
 * failure and a server error.
 */
package cn.at.ma.net;

import static org.junit.Assert.assertEquals;

import cn.at.ma.MaApplication;
import cn.at.ch.R;
import cn.at.ma.util.HttpHelper;
import loopback.StubServer;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseHandlerTest {
    private static final String DETAIL = "https://api.service.example/userdetail";
    private StubServer server;

    /** Records each hook as "cache:nick", "ok:nick" or "fail:code:message". */
    static final class Recorder extends JsonResponseHandler {
        final List<String> events = new ArrayList<>();
        /**
         * The cache key the handler asks for; the login request passes null here.
         */
        final String cacheUrl;

        Recorder(String cacheUrl) {
            this.cacheUrl = cacheUrl;
        }

        @Override
        protected String getCacheUrl() {
            return cacheUrl;
        }

        @Override
        protected void onCacheResult(JSONObject response) {
            events.add("cache:" + response.optString("nick"));
        }

        @Override
        protected void handleSuccess(JSONObject response) {
            events.add("ok:" + response.optString("nick"));
        }

        @Override
        protected void handleFailure(int statusCode, String content) {
            events.add("fail:" + statusCode + ":" + content);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> get(String url) throws Exception {
        Recorder r = new Recorder(DETAIL);
        HttpHelper.get(url, null, r);
        // The cache hook alone does not end the wait, since the network result follows it.
        StandIns.waitFor(() -> r.events.stream().anyMatch(e -> !e.startsWith("cache:")));
        return r.events;
    }

    @Test
    public void serverErrorsAndTheCache() throws Exception {
        // Before login the backend refuses with its own code 2 and message, which reach
        // handleFailure.
        assertEquals(List.of("fail:2:Please log in first"), get(DETAIL));

        Recorder login = new Recorder(null);
        RequestParams p = new RequestParams();
        p.put("type", "mobile");
        p.put("mobile", "13800000001");
        p.put("pass", "secret1");
        HttpHelper.post("https://api.service.example/userlogin", p, login);
        // Waits for the single login hook so the session is in place before the next request.
        StandIns.waitFor(() -> login.events.size() == 1);

        // The session cookie holds; the good answer is kept and comes first next time.
        assertEquals(List.of("ok:Lin"), get(DETAIL));
        assertEquals(List.of("cache:Lin", "ok:Lin"), get(DETAIL));

        // A failed request keeps it, an error answer drops it.
        server.stop();
        String network = MaApplication.getInstance().getString(R.string.msg_load_network_error);
        // With no server, the cached answer still comes first, then failure code 0 with the app's
        // network error string.
        assertEquals(List.of("cache:Lin", "fail:0:" + network), get(DETAIL));
        // The new backend no longer knows the login and answers with code 2 again.
        server = StandIns.start();
        assertEquals(List.of("cache:Lin", "fail:2:Please log in first"), get(DETAIL));
        assertEquals(List.of("fail:2:Please log in first"), get(DETAIL));
    }

    @Test
    public void httpErrorWithoutJson() throws Exception {
        String text = MaApplication.getInstance().getString(R.string.msg_load_server_error);
        // A 404 without a JSON body gives code 404 and the server error string with the status
        // appended.
        assertEquals(List.of("fail:404:" + text + "404"), get("https://api.service.example/nothing"));
    }
}
