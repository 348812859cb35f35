/*
 * Callback that ChatMain.detachDetail calls after recording the clicked detail's position.
 */
package cn.at.ma.app.chat;

public interface DetailRemoveListener {
    void onDetailRemoved(ChatDetail detail);
}
