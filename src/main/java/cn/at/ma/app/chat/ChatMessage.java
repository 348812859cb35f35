/*
 * Parses one chat message from JSON with opt getters, so absent keys give defaults instead of
 * errors; "isasker" and "isself" are true only when they equal 1.
 */
package cn.at.ma.app.chat;

import org.json.JSONObject;

final class ChatMessage {
	String sender;
	String body;
	long time;
	long cid;
	boolean isAsker, isSelf;
    int sex;

	public static ChatMessage parse(JSONObject json) {
        ChatMessage message = null;
        try {
            message = new ChatMessage();
            message.cid = json.optLong("cid");
            message.sender = json.optString("cmer");
            message.sex = json.optInt("sex");
            message.time = json.optLong("time");
            message.isAsker = (1 == json.optInt("isasker"));
            message.isSelf = (1 == json.optInt("isself"));
            message.body = json.optString("body");
        } catch(Exception e) {
            e.printStackTrace();
            // On any exception the caller gets null instead of a partly filled message.
            message = null;
        }
        return message;
    }
}
