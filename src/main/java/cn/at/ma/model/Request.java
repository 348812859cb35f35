/*
 * Maps a server JSON object to a request record. Missing keys give empty strings and zero counts,
 * and askIn and atIn are true only when their value is exactly 1. No exception is caught, so a
 * null argument throws.
 */
package cn.at.ma.model;

import org.json.JSONObject;

public final class Request {
    public String rid;
    public String ask;
    public String desc;
    public String asker;
    public String ater;
    public int askSex;
    public int atSex;
    public boolean askIn;
    public boolean atIn;
    public int count;
    public int view;

    public static Request fromJson(JSONObject json) {
        Request request = new Request();
        request.rid = json.optString("rid");
        request.ask = json.optString("ask");
        request.asker = json.optString("asker");
        request.askSex = json.optInt("asksex");
        request.askIn = json.optInt("askin") == 1;
        request.desc = json.optString("desc");
        request.ater = json.optString("ater");
        request.atSex = json.optInt("atsex");
        request.atIn = json.optInt("atin") == 1;
        request.count = json.optInt("count");
        request.view = json.optInt("view");
        return request;
    }
}
