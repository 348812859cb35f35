/*
 * Makes the settings background visible and sets MainActivity's showing flag as the fade-in
 * starts, so the alpha change from 0 to 1 can be seen.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SettingsShowAnimListener extends AnimatorListenerAdapter {
	final UserCenterFragment fragment;

	SettingsShowAnimListener(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		fragment.settingBgView.setVisibility(View.VISIBLE);
		MainActivity.setSettingsShowing(true);
	}
}
