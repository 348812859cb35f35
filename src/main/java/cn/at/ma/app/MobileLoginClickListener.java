/*
 * Opens MobileLoginActivity when the mobile-login entry is tapped, using the object from
 * fragment.k() both to start it and as the Intent's context.
 */
package cn.at.ma.app;

import android.content.Intent;
import android.view.View;

import cn.at.ma.app.user.MobileLoginActivity;

final class MobileLoginClickListener implements View.OnClickListener {
	final UserCenterFragment fragment;

	MobileLoginClickListener(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		fragment.k().startActivity(new Intent(fragment.k(), MobileLoginActivity.class));
	}
}
