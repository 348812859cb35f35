/*
 * Holds one chat message or comment. fromJson turns a server JSON object into a message with a
 * numeric type, and the getters and setters let callers track its read, sent and state values. The
 * flags are boxed Booleans, so a caller unboxing them can meet null: read starts as null, and sent
 * is whatever the constructor was given.
 */
package cn.at.ma.model;

import org.json.JSONObject;

public final class ChatMessage {
    public int sex;
    public int length;
    public String file;
    public String place;
    public double x;
    public double y;
    /**
     * -1 marks a message that fromJson has not filled. fromJson uses optLong, which yields 0 when
     * "cid" is absent, so a parsed message never keeps -1.
     */
    public long cid = -1L;
    // Unset until a send fails; false then shows the message's fail icon.
    private Boolean read = null;
    private Boolean sent = Boolean.valueOf(false);
    private Boolean pending = Boolean.valueOf(false);
    private Boolean heard = Boolean.valueOf(false);
    public boolean isAsker = false;
    public boolean isSelf = false;
    public boolean selected = false;
    public String rid;
    private Integer type;
    private Integer state;
    private String commenter;
    private String body;
    private long time;

    /**
     * Stores the arguments exactly as given, with no null checks. pending and heard keep their
     * false defaults and read stays null.
     */
    public ChatMessage(String rid, Integer type, Integer state, String commenter, String body, Boolean sent, long time) {
        this.rid = rid;
        this.type = type;
        this.state = state;
        this.commenter = commenter;
        this.body = body;
        this.sent = sent;
        this.time = time;
    }

    /**
     * Missing keys do not throw, because the opt* readers fall back to 0, an empty string or NaN.
     * The catch turns any other failure, such as a null json argument, into a null result, so
     * callers must check for null.
     */
    public static ChatMessage fromJson(String rid, JSONObject json) {
        ChatMessage chatMessage;
        try {
            // 1 = text, 2 = audio, 3 = place
            int type = 3;
            long cid = json.optLong("cid");
            String commenter = json.optString("cmer");
            String body = json.optString("body");
            int sex = json.optInt("sex");
            long time = json.optLong("time");
            String typeName = json.optString("type");
            // For example, "audio" gives 2, "place" keeps 3, and any other value, including an
            // empty or missing type, gives 1.
            if (typeName.equals("audio")) {
                type = 2;
            } else if (!typeName.equals("place")) {
                type = 1;
            }
            // Parsed messages start in state 1 and are marked as sent. Read stays unset and pending
            // keeps its false default.
            chatMessage = new ChatMessage(rid, Integer.valueOf(type), Integer.valueOf(1), commenter, body, Boolean.valueOf(true), time);
            chatMessage.cid = cid;
            chatMessage.sex = sex;
            // These flags are true only when the value is exactly 1; a missing key reads as 0,
            // which makes them false.
            chatMessage.isAsker = 1 == json.optInt("isasker");
            chatMessage.isSelf = 1 == json.optInt("isself");
            chatMessage.heard = Boolean.valueOf(1 == json.optInt("isheard"));
            chatMessage.file = json.optString("file");
            chatMessage.length = json.optInt("length");
            // optDouble returns NaN for a missing or non-numeric key, so x and y can hold NaN.
            chatMessage.x = json.optDouble("x");
            chatMessage.y = json.optDouble("y");
            chatMessage.place = json.optString("place");
        } catch (Exception e) {
            e.printStackTrace();
            chatMessage = null;
        }
        return chatMessage;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setRead(Boolean read) {
        this.read = read;
    }

    public final void setState(Integer state) {
        this.state = state;
    }

    public final Integer getState() {
        return this.state;
    }

    public final void setSent(Boolean sent) {
        this.sent = sent;
    }

    public final String getCommenter() {
        return this.commenter;
    }

    public final String getBody() {
        return this.body;
    }

    /**
     * Returns null until setRead is called.
     */
    public final Boolean isRead() {
        return this.read;
    }

    public final Boolean isSent() {
        return this.sent;
    }

    public final Boolean isPending() {
        return this.pending;
    }

    public final Boolean isHeard() {
        return this.heard;
    }

    public final long getTime() {
        return this.time;
    }
}
