/*
 * Registers four paths on the shared StubServer and keeps the locate fields, uploads and log
 * reports it receives in public lists. A locate request is recorded before being refused when
 * licenseKey or productId is absent or empty; otherwise answer averages the places of the known
 * BSSIDs in wifiList and accessWifi, each counted once, with the first one's address, else takes
 * the cell keyed by the mcc, mnc, lac and cellid tags joined with colons. reqType 2 drops the
 * address fields; the JSON goes out Base64-encoded with a random csid header.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the location SDK's servers, on the shared StubServer. /sdk/locate answers a
 * request's Wi-Fi networks (BSSID) or serving cell ("mcc:mnc:lac:cid") with the position and address
 * its table gives them, Base64-encoded as the engine's Decryptor expects; unknown networks get an
 * answer without a position. /sdk/config serves the switches, /collection/writedata keeps the
 * collector's uploads, /sdk/log the log store's reports.
 */
public final class SdkServer {
    private static final Pattern TAG = Pattern.compile("<(mcc|mnc|lac|cellid)>([^<]*)<");
    private final Map<String, JSONObject> places = new ConcurrentHashMap<>();
    /** The locate requests' fields, oldest first. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    public volatile String switches = "{\"ver\":1,\"collector\":true,\"offline\":true,\"offdata\":true,\"cachetime\":30}";

    public SdkServer(StubServer server) {
        server.handle("/sdk/locate", this::locate)
                .handle("/sdk/config", ex -> StubServer.sendJson(ex, switches))
                .handle("/collection/writedata", this::upload)
                .handle("/sdk/log", this::log);
    }

    /** Puts a network (a BSSID, or a cell as "mcc:mnc:lac:cid") at a place. */
    public SdkServer place(String network, double lat, double lon, int radius, String city, String district,
            String road) {
        try {
            places.put(network.toLowerCase(), new JSONObject().put("lat", lat).put("lon", lon).put("radius", radius)
                    .put("country", "China").put("city", city).put("district", district).put("road", road)
                    .put("address", city + " " + district + " " + road));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    private void locate(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(ex);
        requests.add(form);
        if (isEmpty(form.get("licenseKey")) || isEmpty(form.get("productId"))) {
            StubServer.sendJson(ex, "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"infocode\":\"10001\"}");
            return;
        }
        JSONObject answer;
        try {
            answer = answer(form);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("csid", UUID.randomUUID().toString());
        byte[] body = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.send(ex, 200, "application/octet-stream", body);
    }

    /** The mean position of the known Wi-Fi networks with the first one's address, else the cell's place. */
    private JSONObject answer(Map<String, String> form) throws JSONException {
        List<JSONObject> known = new ArrayList<>();
        String wifis = form.getOrDefault("wifiList", "") + "*" + form.getOrDefault("accessWifi", "");
        for (String wifi : wifis.split("\\*")) {
            JSONObject place = places.get(wifi.split(",")[0].toLowerCase());
            if (place != null && !known.contains(place)) {
                known.add(place);
            }
        }
        String retype = "1";
        if (known.isEmpty()) {
            Matcher tag = TAG.matcher(form.getOrDefault("cellXml", ""));
            StringBuilder cell = new StringBuilder();
            while (tag.find()) {
                cell.append(cell.length() == 0 ? "" : ":").append(tag.group(2));
            }
            JSONObject place = places.get(cell.toString());
            if (place == null) {
                return new JSONObject().put("retype", "0").put("rdesc", "no place known for these networks");
            }
            known.add(place);
            retype = "6";
        }
        JSONObject answer = new JSONObject(known.get(0).toString()).put("retype", retype).put("rdesc", "ok");
        double lat = 0;
        double lon = 0;
        for (JSONObject place : known) {
            lat += place.getDouble("lat") / known.size();
            lon += place.getDouble("lon") / known.size();
        }
        answer.put("lat", lat).put("lon", lon);
        if ("2".equals(form.get("reqType"))) {
            for (String field : new String[] {"country", "city", "district", "road", "address"}) {
                answer.remove(field);
            }
        }
        return answer;
    }

    private void upload(HttpExchange ex) throws IOException {
        uploads.add(StubServer.read(ex.getRequestBody()));
        ex.getResponseHeaders().set("csid", UUID.randomUUID().toString());
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps a report that has a type, a key and records. */
    private void log(HttpExchange ex) throws IOException {
        try {
            JSONObject report = new JSONObject(new String(StubServer.read(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (!report.has("type") || !report.has("key") || report.optJSONArray("records") == null) {
                StubServer.send(ex, 400, "text/plain", new byte[0]);
                return;
            }
            logs.add(report);
            StubServer.sendJson(ex, "{\"status\":\"1\"}");
        } catch (JSONException e) {
            StubServer.send(ex, 400, "text/plain", new byte[0]);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
