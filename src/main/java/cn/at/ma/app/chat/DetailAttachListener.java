/*
 * Callback that ChatMain.holdDetail calls with the first detail it holds.
 */
package cn.at.ma.app.chat;

public interface DetailAttachListener {
    void onDetailAttached(ChatDetail detail);
}
