package cn.at.ma.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.at.ma.MaApplication;

/**
 * The app's settings. getInstance opens them; the static getters read them.
 */
public final class AppPrefs
{
	public static final String FILE = "ma_prefs";
	/** A base URL ("http://127.0.0.1:8080"); when set it replaces the scheme and host of every server URL. */
	public static final String SERVER_BASE = "server_base";

	private static final String CDN_BASE = "https://api.service.example/cdn/";

	private static AppPrefs instance;

	private static SharedPreferences prefs;

	private AppPrefs()
	{
	}

	public static AppPrefs getInstance()
	{
		if (instance == null)
		{
			instance = new AppPrefs();
			prefs = MaApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
		}

		return instance;
	}

	private static SharedPreferences prefs()
	{
		getInstance();
		return prefs;
	}

	/**
	 * True only on the first call after installation.
	 */
	public static boolean isFirstLaunch()
	{
		boolean first = prefs().getBoolean("first_launch", true);
		prefs.edit().putBoolean("first_launch", false).apply();
		return first;
	}

	public static String getImageUrlPrefix()
	{
		return prefs().getString("image_prefix", CDN_BASE);
	}

	/**
	 * The Google API key.
	 */
	public static String getGoogleKey()
	{
		return prefs().getString("google_key", "");
	}

	public static void setServerBase(String base)
	{
		prefs().edit().putString(SERVER_BASE, base).apply();
	}

	public static String resolveUrl(String url)
	{
		String base = prefs().getString(SERVER_BASE, null);
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		if (ClipboardUtil.isEmpty(base))
		{
			return url;
		}

		return base + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	public String getCdnBase()
	{
		return prefs.getString("cdn_base", CDN_BASE);
	}

	public String getPhoneNumber()
	{
		return prefs.getString("phone", null);
	}

	public void setPhoneNumber(String phone)
	{
		prefs.edit().putString("phone", phone).apply();
	}
}
