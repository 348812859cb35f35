/*
 * Passed to the logout confirmation dialog; its click sends the server-side logout, and local
 * logout waits for LogoutCallback to see success.
 */
package cn.at.ma.app;

import android.view.View;

import cn.at.ma.util.HttpHelper;

final class LogoutClickListener implements View.OnClickListener {
	final UserCenterFragment fragment;

	LogoutClickListener(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		/* logout server side session */
		HttpHelper.get("https://api.service.example/userlogout", null, new LogoutCallback(this));
	}
}
