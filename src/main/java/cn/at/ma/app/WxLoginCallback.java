/*
 * Turns the server's reply to the WeChat login into a switch to the user center, taking the avatar
 * path from the reply's errmsg field.
 */
package cn.at.ma.app;

import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.Toaster;

import org.json.JSONObject;

final class WxLoginCallback extends JsonResponseHandler {
	final UserCenterFragment fragment;

	WxLoginCallback(UserCenterFragment frag) {
		fragment = frag;
	}

	@Override
	protected void handleFailure(int code, String msg) {
		// The failure message goes to Toaster.showByName, and the visible view is not changed.
		Toaster.showByName(msg);
	}

	@Override
	protected void handleSuccess(JSONObject resp) {
		// "errmsg" carries the avatar path after a '|' separator
		final String errmsg = resp.optString("errmsg");

		// For example, "ok|abc" splits into two parts and gives a URL ending in abc. With no
		// separator, two of them as in "a|b|c", or a trailing one as in "ok|" (split drops the
		// empty tail), the URL stays null.
		String[] avatarSplits = errmsg.split("\\|");
		String avatarUrl = null;
		if (avatarSplits.length == 2) {
			avatarUrl = "http://wx.qlogo.cn/mmopen/" + avatarSplits[1];
		}
		// A null URL delays the detail reload by 400 ms; a found URL loads at once and is stored
		// as the token on success.
		fragment.showUserCenter(avatarUrl);
	}
}
