package wechat;

import backend.Json;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import loopback.StubServer;

/**
 * Stand-in for WeChat's OAuth and user-info server (api.weixin.qq.com), registered on the
 * StubServer: /sns/oauth2/access_token trades a one-time code (issued by the WeChat app stand-in
 * when its user grants a sign-in to an app id), with that app id and a secret, for an access token
 * and openid; /sns/userinfo gives the account a token opens. Errors carry "errcode" and "errmsg".
 * One WeChat per process, so its state is static.
 */
public final class WeChatServer {
    public static final String SEED_OPENID = "o6Wx0seed000000000000000001";

    private static final Map<String, Map<String, Object>> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static {
        ACCOUNTS.put(SEED_OPENID, Json.obj("openid", SEED_OPENID, "nickname", "Wei", "sex", 1,
                "headimgurl", "http://wx.qlogo.cn/mmopen/wei0a1b2c3/0", "unionid", "u" + SEED_OPENID));
    }

    private WeChatServer() {
    }

    /** A one-time code for the account's sign-in to the app. */
    static String issueCode(String appId, String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        CODES.put(code, new String[] {appId, openid});
        return code;
    }

    /** The account the access token opens, or null when it opens none or another one. */
    public static Map<String, Object> userInfo(String accessToken, String openid) {
        return openid != null && openid.equals(accessToken == null ? null : TOKENS.get(accessToken))
                ? ACCOUNTS.get(openid) : null;
    }

    public static void register(StubServer server) {
        server.handle("/sns/oauth2/access_token", WeChatServer::accessToken);
        server.handle("/sns/userinfo", ex -> {
            Map<String, String> p = StubServer.params(ex);
            Map<String, Object> info = userInfo(p.get("access_token"), p.get("openid"));
            StubServer.sendJson(ex, Json.write(info != null ? info : error(40014, "invalid access_token")));
        });
    }

    private static void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String code = p.get("code");
        String[] grant = code == null ? null : CODES.remove(code);
        Object answer;
        if (p.getOrDefault("appid", "").isEmpty() || p.getOrDefault("secret", "").isEmpty()) {
            answer = error(40013, "invalid appid or secret");
        } else if (grant == null || !grant[0].equals(p.get("appid"))) {
            answer = error(40029, "invalid code");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, grant[1]);
            answer = Json.obj("access_token", token, "expires_in", 7200, "openid", grant[1], "scope", "snsapi_userinfo");
        }
        StubServer.sendJson(ex, Json.write(answer));
    }

    private static Map<String, Object> error(int code, String msg) {
        return Json.obj("errcode", code, "errmsg", msg);
    }
}
