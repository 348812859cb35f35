/*
 * Darkens the head image while a finger is down on it, and restores it on release or cancel.
 */
package cn.at.ma.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

final class HeadTouchListener implements View.OnTouchListener {
	final UserCenterFragment fragment;

	HeadTouchListener(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// MULTIPLY with grey dims each pixel instead of replacing it, so the avatar stays
				// recognisable while pressed.
				fragment.headImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				fragment.headImage.clearColorFilter();
				break;
		}
		// Returning false leaves the event unconsumed, so the image's click listener still
		// receives the tap.
		return false;
	}
}
