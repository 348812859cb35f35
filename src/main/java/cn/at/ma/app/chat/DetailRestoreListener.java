/*
 * Callback that ChatMain.reattachDetail calls after moving a detail back to its place.
 */
package cn.at.ma.app.chat;

public interface DetailRestoreListener {
    void onDetailRestored(ChatDetail detail);
}
