/*
 * Finishes hiding the settings panel when its fade-out ends by removing the background from layout
 * and clearing MainActivity's showing flag. Until then, isSettingsVisible still reports true.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SettingsHideAnimListener extends AnimatorListenerAdapter {
	final UserCenterFragment fragment;

	SettingsHideAnimListener(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		fragment.settingBgView.setVisibility(View.GONE);
		MainActivity.setSettingsShowing(false);
	}
}
