package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import loopback.StubServer;
import wechat.WeChatServer;

/**
 * Stand-in for the app's backend (api.service.example, api.chat-service.example,
 * push.chat-service.example), registered on the StubServer. It holds seeded users (mobile and
 * password, one WeChat user), chats near a few places with their comments, and each user's
 * feedback thread; a login sets the session cookie "sid". Every answer is JSON with "errcode" (0
 * on success) and "errmsg". /chatdan?type=sub holds the connection and streams each line
 * published to the chat (type=pub) as a chunk {"dan": line}.
 * Alone: {@code java -cp target/classes backend.ChatBackend [port]}.
 */
public final class ChatBackend {
    public static final int BAD_REQUEST = 1, NOT_LOGGED_IN = 2, WRONG_PASSWORD = 3, NO_SUCH_CHAT = 4, WECHAT_REFUSED = 5;
    /** How long a barrage stream is held open before the client reconnects. */
    static final long HOLD_MILLIS = 20_000;

    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<Map<String, Object>> chats = new ArrayList<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<Object, List<Map<String, Object>>> feedback = new HashMap<>();
    private final Map<String, List<BlockingQueue<String>>> streams = new HashMap<>();
    private long nextId = 100;

    public ChatBackend() {
        with(user("13800000001", "secret1", null, "Lin", 1, "c0", 31.2304, 121.4737), "hao", 42, "zan", 12, "fee", 2.5);
        with(user("13900000002", "secret2", null, "Mei", 2, "40", 31.2243, 121.4768), "hao", 7, "zan", 3, "fee", 0.0);
        with(user(null, null, WeChatServer.SEED_OPENID, "Wei", 1, "40", 31.2397, 121.4998), "hao", 160, "zan", 25, "fee", 8.0);
        chat("Lin", "Mei", "Where is a quiet cafe around here?", "Try the one behind the library.", 31.2310, 121.4740);
        chat("Mei", "Wei", "Any badminton partners tonight?", "I can play after seven.", 31.2250, 121.4770);
        chat("Wei", "Lin", "Lost a blue umbrella at the metro exit", "Saw one at the kiosk.", 31.2400, 121.5000);
        chat("Lin", "Wei", "Best noodles nearby?", "", 39.9042, 116.4074);
        comment(chats.get(0), users.get(1), "It opens at eight.");
        comment(chats.get(0), users.get(0), "Thanks!");
        comment(chats.get(1), users.get(2), "Court 3 is free.");
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        new ChatBackend().register(server);
        WeChatServer.register(server);
        server.start();
        System.out.println("backend and WeChat stand-ins on " + server.base());
    }

    public ChatBackend register(StubServer server) {
        String[] paths = {"/userlogin", "/userdetail", "/userlogout", "/chatlist", "/chatshow", "/chatpin", "/feedlist", "/feedadd"};
        for (String path : paths) {
            server.handle(path, ex -> {
                Map<String, String> p = StubServer.params(ex);
                Object answer;
                synchronized (this) {
                    answer = answer(ex, path, p, sessions.get(cookie(ex)));
                }
                StubServer.sendJson(ex, Json.write(answer));
            });
        }
        server.handle("/chatdan", this::dan);
        return this;
    }

    private Object answer(HttpExchange ex, String path, Map<String, String> p, Map<String, Object> me) {
        switch (path) {
            case "/userlogin":
                return login(ex, p);
            case "/userlogout":
                sessions.remove(cookie(ex));
                return ok();
            case "/chatlist":
                return chatList(p);
            case "/chatshow":
                Map<String, Object> chat = chat(p.get("rid"));
                if (chat == null) {
                    return error(NO_SUCH_CHAT, "This chat is gone");
                }
                chat.put("view", (Integer) chat.get("view") + 1);
                return show(chat, me);
            default:
        }
        if (me == null) {
            return error(NOT_LOGGED_IN, "Please log in first");
        }
        switch (path) {
            case "/userdetail":
                return profile(me);
            case "/chatpin":
                if (chat(p.get("rid")) == null) {
                    return error(NO_SUCH_CHAT, "This chat is gone");
                }
                me.put("pin", p.get("rid").equals(me.get("pin")) ? "" : p.get("rid"));
                return with(ok(), "pin", me.get("pin"));
            case "/feedlist":
                return with(ok(), "pid", "f" + me.get("uid"), "rid", "f" + me.get("uid"), "isself", 1,
                        "ater", me.get("nick"), "atsex", me.get("sex"), "asker", "Support", "cms", thread(me));
            default: // "/feedadd"
                if (p.getOrDefault("body", "").isBlank()) {
                    return error(BAD_REQUEST, "Nothing to send");
                }
                Map<String, Object> message = message(me, p.get("body"));
                thread(me).add(message);
                return with(ok(), "cid", message.get("cid"));
        }
    }

    private Object login(HttpExchange ex, Map<String, String> p) {
        Map<String, Object> user = null;
        if ("mobile".equals(p.get("type"))) {
            user = find("mobile", p.get("mobile"));
            if (user == null || !passwords.get(user.get("uid")).equals(p.get("pass"))) {
                return error(WRONG_PASSWORD, "Wrong mobile number or password");
            }
        } else if ("weixin".equals(p.get("type"))) {
            Map<String, Object> info = WeChatServer.userInfo(p.get("atoken"), p.get("oid"));
            if (info == null) {
                return error(WECHAT_REFUSED, "WeChat did not confirm this login");
            }
            user = find("openid", p.get("oid"));
            if (user == null) {
                user = user(null, null, p.get("oid"), (String) info.get("nickname"), (Integer) info.get("sex"), "0", 0, 0);
            }
            // WeChat's avatar in the 132 px size
            String head = (String) info.get("headimgurl");
            user.put("extra", head.substring(0, head.lastIndexOf('/')) + "/132");
        } else {
            return error(BAD_REQUEST, "Unknown login type");
        }
        if (p.containsKey("lat") && p.containsKey("lng")) {
            user.put("lat", Double.parseDouble(p.get("lat")));
            user.put("lng", Double.parseDouble(p.get("lng")));
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user);
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; Max-Age=2592000");
        // The avatar's path on WeChat's image host, when the user has one.
        String head = (String) user.get("extra");
        return Json.obj("errcode", 0, "errmsg", head == null ? "ok" : "ok|" + head.substring(head.indexOf("/mmopen/") + 8));
    }

    private Object chatList(Map<String, String> p) {
        List<Map<String, Object>> near = new ArrayList<>(chats);
        if (p.containsKey("lat") && p.containsKey("lng")) {
            double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
            near.sort(Comparator.comparingDouble(c -> Math.hypot((Double) c.get("lat") - lat, (Double) c.get("lng") - lng)));
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> chat : near) {
            items.add(show(chat, null));
        }
        return with(ok(), "items", items);
    }

    /** A chat in Request's and ChatSession's fields, seen by the user me (null: nobody). */
    private Map<String, Object> show(Map<String, Object> chat, Map<String, Object> me) {
        Map<String, Object> asker = find("uid", chat.get("askerId")), ater = find("uid", chat.get("aterId"));
        List<Object> cms = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) chat.get("cms")) {
            cms.add(with(new LinkedHashMap<>(c), "isself", c.get("uid").equals(me == null ? null : me.get("uid")) ? 1 : 0,
                    "isasker", c.get("uid").equals(asker.get("uid")) ? 1 : 0));
        }
        return Json.obj("errcode", 0, "rid", chat.get("rid"), "pid", chat.get("rid"), "ask", chat.get("ask"), "desc", chat.get("desc"),
                "asker", asker.get("nick"), "asksex", asker.get("sex"), "askin", online(asker), "askhead", "head" + asker.get("uid"),
                "ater", ater.get("nick"), "atsex", ater.get("sex"), "atin", online(ater), "athead", "head" + ater.get("uid"),
                "cbg", "cover" + chat.get("rid"), "isasker", asker == me ? 1 : 0, "isself", ater == me ? 1 : 0,
                "count", cms.size(), "view", chat.get("view"), "lat", chat.get("lat"), "lng", chat.get("lng"), "cms", cms);
    }

    private Object profile(Map<String, Object> me) {
        int asked = 0, asking = 0, ating = 0, ated = 0;
        for (Map<String, Object> chat : chats) {
            asked += chat.get("askerId").equals(me.get("uid")) ? 1 : 0;
            asking += chat.get("askerId").equals(me.get("uid")) && chat.get("desc").equals("") ? 1 : 0;
            ating += chat.get("aterId").equals(me.get("uid")) && chat.get("desc").equals("") ? 1 : 0;
            ated += chat.get("aterId").equals(me.get("uid")) ? 1 : 0;
        }
        Map<String, Object> answer = with(ok(), "asked", asked, "asking", asking, "ating", ating, "ated", ated, "posted", thread(me).size(),
                "mcheck", me.get("mobile") == null ? 0 : 1, "wcheck", me.get("openid") == null ? 0 : 1);
        for (Map.Entry<String, Object> e : me.entrySet()) {
            if (e.getValue() != null && !e.getKey().equals("openid")) {
                answer.put(e.getKey(), e.getValue());
            }
        }
        // auth is a hex bit mask: bit 0 a mobile number, bit 1 WeChat; the other bits are seeded
        int auth = Integer.parseInt((String) me.get("auth"), 16) & ~3 | (me.get("mobile") == null ? 0 : 1) | (me.get("openid") == null ? 0 : 2);
        answer.put("auth", Integer.toHexString(auth));
        return answer;
    }

    private void dan(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String rid = p.get("rid");
        if ("pub".equals(p.get("type"))) {
            Object answer;
            synchronized (this) {
                answer = sessions.get(cookie(ex)) == null ? error(NOT_LOGGED_IN, "Please log in first")
                        : chat(rid) == null ? error(NO_SUCH_CHAT, "This chat is gone")
                        : p.getOrDefault("dan", "").isBlank() ? error(BAD_REQUEST, "Nothing to send") : null;
                if (answer == null) {
                    for (BlockingQueue<String> q : streams.getOrDefault(rid, List.of())) {
                        q.add(p.get("dan"));
                    }
                    answer = ok();
                }
            }
            StubServer.sendJson(ex, Json.write(answer));
            return;
        }
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        synchronized (this) {
            streams.computeIfAbsent(rid, k -> new CopyOnWriteArrayList<>()).add(queue);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        long end = System.currentTimeMillis() + HOLD_MILLIS;
        try (OutputStream out = ex.getResponseBody()) {
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                String line = queue.poll(left, TimeUnit.MILLISECONDS);
                if (line != null) {
                    out.write(Json.write(Json.obj("dan", line)).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (InterruptedException | IOException e) {
            // the subscriber went away
        } finally {
            synchronized (this) {
                streams.get(rid).remove(queue);
            }
        }
    }

    private Map<String, Object> user(String mobile, String pass, String openid, String nick, int sex, String auth, double lat, double lng) {
        String uid = "u" + (users.size() + 1);
        Map<String, Object> u = Json.obj("uid", uid, "mobile", mobile, "phone", mobile, "openid", openid, "wechat", openid == null ? "" : nick,
                "nick", nick, "sex", sex, "auth", auth, "lat", lat, "lng", lng, "dist", 5000, "push", 1, "pin", "", "hao", 0, "zan", 0, "fee", 0.0);
        users.add(u);
        passwords.put(uid, pass);
        return u;
    }

    private void chat(String asker, String ater, String ask, String desc, double lat, double lng) {
        chats.add(Json.obj("rid", "r" + (chats.size() + 1), "askerId", find("nick", asker).get("uid"), "aterId", find("nick", ater).get("uid"),
                "ask", ask, "desc", desc, "lat", lat, "lng", lng, "view", 0, "cms", new ArrayList<>()));
    }

    private void comment(Map<String, Object> chat, Map<String, Object> by, String body) {
        ((List<Object>) chat.get("cms")).add(with(message(by, body), "uid", by.get("uid")));
    }

    private Map<String, Object> message(Map<String, Object> by, String body) {
        return Json.obj("cid", nextId++, "cmer", by.get("nick"), "sex", by.get("sex"), "body", body, "type", "text",
                "time", System.currentTimeMillis(), "isself", 1);
    }

    private List<Map<String, Object>> thread(Map<String, Object> me) {
        return feedback.computeIfAbsent(me.get("uid"), k -> new ArrayList<>());
    }

    private Map<String, Object> find(String key, Object value) {
        for (Map<String, Object> u : users) {
            if (value != null && value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> chat(String rid) {
        for (Map<String, Object> c : chats) {
            if (c.get("rid").equals(rid)) {
                return c;
            }
        }
        return null;
    }

    private int online(Map<String, Object> user) {
        return sessions.containsValue(user) ? 1 : 0;
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("sid=")) {
                    return part.trim().substring(4);
                }
            }
        }
        return "";
    }

    private static Map<String, Object> with(Map<String, Object> map, Object... keysAndValues) {
        map.putAll(Json.obj(keysAndValues));
        return map;
    }

    private static Map<String, Object> ok() {
        return Json.obj("errcode", 0, "errmsg", "ok");
    }

    private static Map<String, Object> error(int code, String msg) {
        return Json.obj("errcode", code, "errmsg", msg);
    }
}
