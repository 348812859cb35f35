/*
 * Builds a ChatItemList from a JSON response body by turning each object in its "items" array into
 * a Request, keeping array order. Parse errors are printed, not thrown, and the list parsed so far
 * is returned.
 */
package cn.at.ma.app.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.at.ma.model.Request;

public final class ChatItemList {
    public List<Request> items = new ArrayList<>();
    public static ChatItemList parse(JSONObject body) {
        ChatItemList list = new ChatItemList();
        try {
            // A body without an "items" key yields an empty list rather than an error.
            if (body.has("items"))
            {
                JSONArray items = body.getJSONArray("items");
                for (int i = 0; i < items.length(); ++i) {
                    list.items.add(Request.fromJson(items.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
