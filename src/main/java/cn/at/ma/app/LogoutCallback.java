/*
 * Handles the server's answer to the logout request sent by LogoutClickListener; on success it
 * clears the local login state and shows a confirmation toast.
 */
package cn.at.ma.app;

import cn.at.ch.R;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.LoginManager;
import cn.at.ma.util.Toaster;

import org.json.JSONObject;

final class LogoutCallback extends JsonResponseHandler {
	final LogoutClickListener clickListener;

	LogoutCallback(LogoutClickListener listener) {
		clickListener = listener;
	}

	/**
	 * A failed request is ignored, so the user stays logged in locally and sees no message.
	 */
	@Override
	protected void handleFailure(int code, String msg) {
	}

	@Override
	protected void handleSuccess(JSONObject resp) {
		LoginManager.getInstance().logout();
		Toaster.showResText(R.string.suc_logout);
	}
}
