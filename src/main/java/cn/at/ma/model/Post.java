/*
 * Builds a post from a server JSON object. fromJson copies the scalar fields, turns the
 * comma-separated image names into URLs using the prefix from AppPrefs, and parses the "cms" array
 * into ChatMessage comments tied to the post's rid. A JSONException does not discard the post;
 * whatever was filled before it is returned.
 */
package cn.at.ma.model;

import cn.at.ma.util.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Post {
    public String pid;
    public String rid;
    public String ask;
    public String desc;
    public String asker;
    public String ater;
    public int askSex;
    public int atSex;
    public String addr;
    public long time;
    public int price;
    public int count;
    public int view;
    public boolean isAsker;
    public boolean isSelf;
    public int kpn;
    public int meet = 0;
    public ArrayList<String> imageUrls = new ArrayList<>();
    public List<String> imageCaptions = new ArrayList<>();
    public int imageCount = 0;
    public boolean recommended = false;
    /**
     * Stays null until fromJson reaches the comment step; a post returned after an earlier
     * exception keeps null here.
     */
    public LinkedList<ChatMessage> comments = null;

    public static Post fromJson(JSONObject json) {
        String[] split;
        // The post is created outside the try block, so the catch can return it with only the
        // fields set before the failure.
        Post post = new Post();
        try {
            post.pid = json.optString("pid");
            post.rid = json.optString("rid");
            post.isAsker = 1 == json.optInt("isasker");
            post.isSelf = 1 == json.optInt("isself");
            post.time = json.optLong("time");
            post.ask = json.optString("ask");
            post.desc = json.optString("desc");
            post.asker = json.optString("asker");
            post.ater = json.optString("ater");
            post.askSex = json.optInt("asksex");
            post.atSex = json.optInt("atsex");
            post.imageCount = json.optInt("imgn");
            post.count = json.optInt("count");
            post.price = json.optInt("price");
            post.view = json.optInt("view");
            post.addr = json.optString("addr");
            post.meet = json.optInt("meet");
            post.recommended = 1 == json.optInt("istui");
            post.kpn = json.optInt("kpn");
            AppPrefs.getInstance();
            String imageUrlPrefix = AppPrefs.getImageUrlPrefix();
            // Image names and captions arrive as comma-separated lists; an empty list names none.
            if (json.optString("imgu").length() > 0) {
                split = json.optString("imgu").split(",");
                // Splitting drops trailing empty strings, so an "imgu" of "," yields no elements
                // and no URLs. An "imgu" of "a,b" with prefix P yields "Pa.jpg" and "Pb.jpg".
                if (split.length > 0) {
                    for (String name : split) {
                        post.imageUrls.add(imageUrlPrefix + name + ".jpg");
                    }
                    // Captions are read only when at least one image name was found. Their count
                    // is not matched against the URLs, and imageCount comes separately from
                    // "imgn".
                    if (json.has("imgc")) {
                        for (String caption : json.optString("imgc").split(",")) {
                            post.imageCaptions.add(caption);
                        }
                    }
                }
            }
            post.comments = new LinkedList<>();
            if (json.has("cms")) {
                // getJSONArray and getJSONObject throw JSONException when "cms" or one of its
                // elements has the wrong type. This lands in the catch, leaving the comments read
                // so far.
                JSONArray jsonArray = json.getJSONArray("cms");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // ChatMessage.fromJson returns null on failure, so this list can contain null
                    // entries.
                    post.comments.addLast(ChatMessage.fromJson(post.rid, jsonArray.getJSONObject(i)));
                }
            }
            return post;
        } catch (JSONException e) {
            e.printStackTrace();
            return post;
        }
    }
}
