/*
 * Keeps the signed-in user's profile in a lazily created singleton and broadcasts login results,
 * token changes and logout to registered listeners. A null profile means logged out:
 * ensureLoggedIn then shows a dialog offering WeChat or mobile login, and logout clears the
 * profile along with WeChat auth and the JSON response cache. setToken and updateUserField write
 * into the current profile, so setUserInfo must have run with a non-null profile before them.
 */
package cn.at.ma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import cn.at.ch.R;
import cn.at.ma.app.user.MobileLoginActivity;
import cn.at.ma.atclass.DialogBuilder;
import cn.at.ma.model.UserProfile;
import cn.at.ma.net.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

public final class LoginManager
{
	private UserProfile userInfo;

	/**
	 * Notified in registration order; duplicates are kept, so a listener added twice is called
	 * twice, and removeListener drops one copy.
	 */
	private List<LoginListener> listeners = new ArrayList<LoginListener>();

	private static LoginManager instance; // 单例

	private LoginManager()
	{
	}

	public static LoginManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoginManager();
		}

		return instance;
	}

	/**
	 * Listeners see the result first; err 0 with null details counts as success and shows a toast
	 * 800 ms later, while any other call toasts details when ClipboardUtil.isEmpty reports them
	 * non-empty. new Handler() binds to the calling thread's Looper, so call this from a thread
	 * that has one.
	 */
	public void notifyLoginResult(final int err, final String details)
	{
		for (LoginListener l : listeners)
		{
			l.onLoginResult(err, details);
		}

		if (err == 0 && details == null)
		{
			// 登录成功
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Toaster.showCustomRes(R.string.msg_login_suc);
				}
			}, 800L);
		}
		else if (!ClipboardUtil.isEmpty(details))
		{
			Toaster.showText(details);
		}
	}

	public void setUserInfo(UserProfile ui)
	{
		userInfo = ui;
	}

	public void addListener(LoginListener l)
	{
		this.listeners.add(l);
	}

	public void setToken(String token)
	{
		// Stores the token in the profile's extra field; needs a non-null profile.
		userInfo.extra = token;
	}

	public void updateUserField(String name, String value)
	{
		// Flag names become true only for exactly "1"; numeric names go through Integer.parseInt
		// or Double.parseDouble, which throw NumberFormatException on bad text; unknown names are
		// ignored.
		switch (name)
		{
			// 手机号
			case "mobile":
				userInfo.mobile = value;
				break;
			// 微信号
			case "wechat":
				userInfo.wechat = value;
				break;
			// 手机号已认证
			case "mcheck":
				userInfo.mobileChecked = value.equals("1");
				break;
			// 微信号已认证
			case "wcheck":
				userInfo.wechatChecked = value.equals("1");
				break;
			case "push":
				userInfo.pushEnabled = value.equals("1");
				break;
			case "multi":
				userInfo.multi = value.equals("1");
				break;
			case "silent":
				userInfo.silent = value.equals("1");
				break;
			// 可见范围
			case "dist":
				userInfo.dist = Integer.parseInt(value);
				break;
			// 手机号
			case "phone":
				userInfo.phone = value;
				break;
			// 身份证编号
			case "idc":
				userInfo.idc = value;
				break;
			// 昵称
			case "name":
				userInfo.name = value;
				break;
			case "pin":
				userInfo.pin = value;
				break;
			// 性别
			case "sex":
				userInfo.sex = Integer.parseInt(value);
				break;
			case "asking":
				userInfo.asking = Integer.parseInt(value);
				break;
			case "asked":
				userInfo.asked = Integer.parseInt(value);
				break;
			case "posted":
				userInfo.posted = Integer.parseInt(value);
				break;
			case "ating":
				userInfo.ating = Integer.parseInt(value);
				break;
			case "ated":
				userInfo.ated = Integer.parseInt(value);
				break;
			case "repoed":
				userInfo.repoed = Integer.parseInt(value);
				break;
			case "marked":
				userInfo.marked = Integer.parseInt(value);
				break;
			case "pushed":
				userInfo.pushed = Integer.parseInt(value);
				break;
			case "shared":
				userInfo.shared = Integer.parseInt(value);
				break;
			case "msg":
				userInfo.msg = Integer.parseInt(value);
				break;
			case "fee":
				userInfo.fee = Double.parseDouble(value);
				break;
			case "zan":
				userInfo.zan = Integer.parseInt(value);
				break;
			case "ti":
				userInfo.ti = Integer.parseInt(value);
				break;
			case "ze":
				userInfo.ze = Integer.parseInt(value);
				break;
			case "auth":
				userInfo.auth = value;
				break;
			case "authInt":
				userInfo.authFlags = Integer.parseInt(value);
				break;
		}
	}

	/**
	 * 检查是否登录，未登录时弹出登录对话框
	 * 
	 * @return 用户是否登录
	 */
	public boolean ensureLoggedIn(final Context context)
	{
		// The result reflects the state at call time; the dialog's login choices finish later.
		boolean logged = (userInfo != null);
		if (!logged)
		{
			final DialogBuilder dialog = new DialogBuilder(context);

			View content = LayoutInflater.from(context).inflate(R.layout.dialog_need_login, null);

			content.findViewById(R.id.wechat_login).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// This cast requires the context passed to ensureLoggedIn to be an Activity.
					loginWithWeChat((Activity) context);
					dialog.dismiss();
				}
			});

			content.findViewById(R.id.mobile_login).setVisibility(View.VISIBLE);
			content.findViewById(R.id.mobile_login).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					Intent intent = new Intent(context, MobileLoginActivity.class);
					context.startActivity(intent);
				}
			});

			dialog.setTitle(context.getString(R.string.alert_notify)).setCustomView(content).setCancelable().show();
		}

		return logged;
	}

	public static void loginWithWeChat(Activity context)
	{
		WeChatAuth.login(context);
		DialogHelper.showProgress(context);
	}

	public UserProfile getUserInfo()
	{
		return userInfo;
	}

	public void removeListener(LoginListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Only notifies; storing the token is setToken's job.
	 */
	public void notifyToken(String token)
	{
		for (LoginListener l : listeners)
		{
			l.onTokenChanged(token);
		}
	}

	public void logout()
	{
		// Cleared before notifying, so listeners calling getUserInfo in onLogout get null.
		userInfo = null;

		WeChatAuth.logout();
		JsonResponseHandler.clearCache();

		for (LoginListener l : listeners)
		{
			l.onLogout();
		}

	}

}
