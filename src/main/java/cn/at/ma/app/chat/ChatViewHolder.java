/*
 * Caches the views of one chat row, found once by id when the row is inflated, so
 * ChatMessageAdapter can rebind recycled rows without looking them up again.
 */
package cn.at.ma.app.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ch.R;

/**
 * 聊天消息 view holder
 */
final class ChatViewHolder {
    /**
     * Copies of the bound message's flags, written when ChatMessageAdapter binds a non-system row.
     */
    public boolean isAsker = false, isSelf = false, showMap = false, showVoice =
            false, showFailed = false;

    public TextView chatTextView;
    public TextView nicknameView;
    public TextView sendDateView;
    public ImageView failImageView;
    public ImageView sendImageView;

    public ChatViewHolder(final View chatView) {
        sendDateView = (TextView) chatView.findViewById(R.id.sendDateTextView);
        nicknameView = (TextView) chatView.findViewById(R.id.nickname);
        chatTextView = (TextView) chatView.findViewById(R.id.chatTextView);
        failImageView = (ImageView) chatView.findViewById(R.id.failImageView);
        sendImageView = (ImageView) chatView.findViewById(R.id.sendImageView);
    }
}
