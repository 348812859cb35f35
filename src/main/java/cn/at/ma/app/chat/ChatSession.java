/*
 * Parses a chat session from JSON: ids, roles, ask text, participant names and sexes, image URLs
 * and its messages. Flags are true only when their field equals 1.
 */
package cn.at.ma.app.chat;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.at.ma.util.AppPrefs;

public final class ChatSession
{
    public String pid;
    public String rid;
    public boolean isRefund = false;
    public String desc;
    public boolean isAsker;
    public boolean isSelf;
    public String askText;
    String askHead;
    public int askSex;
    public String answerer;
    public int answerSex;
    /**
     * Filled in JSON order by parse; a null returned by ChatMessage.parse is stored as it is.
     */
    public LinkedList<ChatMessage> messages = new LinkedList<>();
    public String asker;
    String answerHead;
    public String coverBg;

    public static ChatSession parse(JSONObject json)
    {
        ChatSession session = new ChatSession();
        try {
            session.pid = json.optString("pid");
            session.rid = json.optString("rid");
            session.isAsker = (1 == json.optInt("isasker"));
            session.isSelf = (1 == json.optInt("isself"));
            session.askText = json.optString("ask");
            session.desc = json.optString("desc");
            session.asker = json.optString("asker");
            session.answerer = json.optString("ater");
            session.askSex = json.optInt("asksex");
            session.answerSex = json.optInt("atsex");
            session.isRefund = (1 == json.optInt("istui"));

            String cdn = AppPrefs.getInstance().getCdnBase();
            // Each image path is the CDN base from AppPrefs, then the JSON value, then ".jpg":
            // base "B/" and askhead "h1" give "B/h1.jpg".
            session.askHead = cdn + json.optString("askhead") + ".jpg";
            session.answerHead = cdn + json.optString("athead") + ".jpg";
            session.coverBg = cdn + json.optString("cbg") + ".jpg";

            if (json.has("cms")) {
                JSONArray array = json.getJSONArray("cms");
                for (int i = 0; i < array.length(); ++i) {
                    // A JSONException stops parsing, and the session comes back with the fields
                    // and messages read up to that point.
                    session.messages.addLast(ChatMessage.parse(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return session;
    }
}
