/*
 * Sign-in state lives in two public static fields, token and userInfo, and in the settings file
 * AppPrefs also uses. requestAccessToken must come first, since requestUserInfo reads token. Every
 * outcome of the chain, failure or success, ends in notifyResult, which hands it to LoginManager.
 * restoreSession rebuilds only the token at start, and logout clears both fields and the three
 * kept keys.
 */
package cn.at.ma.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.at.ma.MaApplication;
import cn.at.ma.net.JsonResponseHandler;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat sign-in: login asks WeChat for an auth code, which WXEntryActivity hands to
 * requestAccessToken; that trades it at WeChat's OAuth server for a token, fetches the user info
 * and notifies LoginManager's listeners. The token is kept in the settings until logout.
 */
public final class WeChatAuth
{
	private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
	private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	/**
	 * Set by the token handler or restoreSession and cleared by logout within this class; null
	 * means no session.
	 */
	public static Token token;

	/**
	 * Filled only when the user-info request succeeds; restoreSession does not rebuild it, so
	 * after a restart it stays null until a new login.
	 */
	public static UserInfo userInfo;

	public static final class Token
	{
		public final String accessToken;
		public final String openId;

		Token(String accessToken, String openId)
		{
			this.accessToken = accessToken;
			this.openId = openId;
		}
	}

	public static final class UserInfo
	{
		public String headImgUrl;
	}

	/**
	 * The same file as AppPrefs.FILE, so wx_token, wx_openid and avatar sit beside the app's other
	 * settings.
	 */
	private static SharedPreferences prefs()
	{
		return MaApplication.getInstance().getSharedPreferences(AppPrefs.FILE, Context.MODE_PRIVATE);
	}

	public static String getAppId()
	{
		return APP_ID;
	}

	public static void login(Context context)
	{
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo is the scope whose token may later call the userinfo endpoint; the state
		// value comes back with WeChat's answer.
		req.scope = "snsapi_userinfo";
		req.state = "login";
		WXAPIFactory.createWXAPI(context, getAppId(), true).sendReq(req);
	}

	public static void requestAccessToken(String code)
	{
		RequestParams params = new RequestParams();
		params.put("appid", getAppId());
		params.put("secret", APP_SECRET);
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		HttpHelper.get(TOKEN_URL, params, new JsonResponseHandler()
		{
			@Override
			protected void handleSuccess(JSONObject response)
			{
				// optString gives "" for a missing field, so neither token field is null here.
				token = new Token(response.optString("access_token"), response.optString("openid"));
				prefs().edit().putString("wx_token", token.accessToken).putString("wx_openid", token.openId).apply();
				// Must follow the assignment above, since the user-info request reads token.
				requestUserInfo();
			}

			@Override
			protected void handleFailure(int statusCode, String content)
			{
				notifyResult(statusCode, content);
			}
		});
	}

	private static void requestUserInfo()
	{
		RequestParams params = new RequestParams();
		params.put("access_token", token.accessToken);
		params.put("openid", token.openId);
		HttpHelper.get(USER_INFO_URL, params, new JsonResponseHandler()
		{
			@Override
			protected void handleSuccess(JSONObject response)
			{
				userInfo = new UserInfo();
				// Only the avatar URL is kept from the answer.
				userInfo.headImgUrl = response.optString("headimgurl");
				notifyResult(0, null);
			}

			@Override
			protected void handleFailure(int statusCode, String content)
			{
				notifyResult(statusCode, content);
			}
		});
	}

	/**
	 * 0 with null details is a successful login.
	 */
	public static void notifyResult(int err, String details)
	{
		LoginManager.getInstance().notifyLoginResult(err, details);
	}

	/**
	 * The token of an earlier login, if one is kept.
	 */
	public static void restoreSession()
	{
		String accessToken = prefs().getString("wx_token", null);
		if (accessToken != null)
		{
			// Both keys are written together by the token handler, so the openid is normally
			// present with the token.
			token = new Token(accessToken, prefs().getString("wx_openid", null));
		}
	}

	public static void logout()
	{
		token = null;
		userInfo = null;
		// Memory is cleared first, then the kept token, openid and the saved avatar URL.
		prefs().edit().remove("wx_token").remove("wx_openid").remove("avatar").apply();
	}

	public static String getSavedAvatarUrl()
	{
		return prefs().getString("avatar", null);
	}

	public static void saveAvatarUrl(String url)
	{
		prefs().edit().putString("avatar", url).apply();
	}

	/**
	 * WeChat's avatar URL ends in its size code (0 is 640 px); this picks the 132 px one.
	 */
	public static String smallAvatarUrl(String headImgUrl)
	{
		// Everything after the last slash is replaced: ".../abc/0" becomes ".../abc/132"; a URL
		// with no slash gives just "132", and null throws.
		return headImgUrl.substring(0, headImgUrl.lastIndexOf('/') + 1) + "132";
	}
}
