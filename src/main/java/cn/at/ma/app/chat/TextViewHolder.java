/*
 * Caches the views of a text chat row, looked up once by id at inflation so TextChatAdapter can
 * rebind recycled rows without searching again.
 */
package cn.at.ma.app.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ch.R;

/**
 * 文字消息 view holder
 */
final class TextViewHolder {
	/**
	 * isOwn is set from the message's isSelf on each bind, the same as isSelf.
	 */
	public boolean isAsker = false, isSelf = false, isOwn = false;

    public TextView chatTextView;
	public TextView nicknameView;
	public View mapMaskView;
	public ImageView chatImageView, mapImageView;
	public TextView sendDateView, lengthView;
	public LinearLayout voiceLayout;
	public TextView placeView;
	public ImageView failImageView;
	public ImageView sendImageView;

    /**
     * findViewById returns null for ids the inflated layout lacks, so fields for views absent from
     * a given layout stay null and must be checked before use.
     */
    public TextViewHolder(final View chatView) {
		sendDateView = (TextView) chatView.findViewById(R.id.sendDateTextView);
		nicknameView = (TextView) chatView.findViewById(R.id.nickname);
		mapMaskView = chatView.findViewById(R.id.mapMaskedLayout);
		mapImageView = (ImageView) chatView.findViewById(R.id.mapImageView);
		placeView = (TextView) chatView.findViewById(R.id.placeTextView);
		voiceLayout = (LinearLayout) chatView.findViewById(R.id.chatVoiceLayout);
		chatImageView = (ImageView) chatView.findViewById(R.id.chatImageView);
		lengthView = (TextView) chatView.findViewById(R.id.lengthTextView);
		chatTextView = (TextView) chatView.findViewById(R.id.chatTextView);
		failImageView = (ImageView) chatView.findViewById(R.id.failImageView);
		sendImageView = (ImageView) chatView.findViewById(R.id.sendImageView);
	}
}
