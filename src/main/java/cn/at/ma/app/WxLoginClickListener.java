/*
 * Starts the WeChat login with the object from fragment.k(); the click keeps no state and handles
 * no result itself.
 */
package cn.at.ma.app;

import android.view.View;

import cn.at.ma.util.LoginManager;

final class WxLoginClickListener implements View.OnClickListener {
	final UserCenterFragment fragment;

	WxLoginClickListener(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		LoginManager.loginWithWeChat(fragment.k());
	}
}
