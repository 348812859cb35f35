/*
 * Sends the user-detail GET when run and hands the fragment and avatar URL to UserDetailCallback;
 * showUserCenter posts it with its delay.
 */
package cn.at.ma.app;

import cn.at.ma.util.HttpHelper;

final class UserDetailLoadRunnable implements Runnable {
	final UserCenterFragment fragment;
	final String token;

	UserDetailLoadRunnable(UserCenterFragment frag, String avatarImageUrl) {
		fragment = frag;
		token = avatarImageUrl;
	}

	@Override
	public void run() {
		HttpHelper.get("https://api.service.example/userdetail", null, new UserDetailCallback(fragment, token));
	}
}
