/*
 * Re-enables a view when run; UserCenterFragment.onClick posts it 800 ms after disabling the
 * tapped view, so repeated taps are ignored meanwhile.
 */
package cn.at.ma.app;

import android.view.View;

final class EnableViewRunnable implements Runnable {
	final UserCenterFragment fragment;
	final View view;

	EnableViewRunnable(UserCenterFragment frag, View v) {
		fragment = frag;
		view = v;
	}

	@Override
	public void run() {
		view.setEnabled(true);
	}
}
