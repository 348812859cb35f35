package cn.at.ma.util;

import android.content.Context;

import cn.at.ma.MaApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * Every request of the app. The cookie store persists, so the server's session holds across
 * starts; each URL goes through the server base-URL setting.
 */
public final class HttpHelper
{
	private static AsyncHttpClient client;

	private static Context owner;

	private static AsyncHttpClient client()
	{
		// One client for the application it was made for.
		if (client == null || owner != MaApplication.getInstance())
		{
			owner = MaApplication.getInstance();
			client = new AsyncHttpClient();
			client.setCookieStore(new PersistentCookieStore(owner));
			client.setTimeout(15 * 1000);
			client.setMaxRetriesAndTimeout(1, 1000);
		}

		return client;
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler)
	{
		client().get(AppPrefs.resolveUrl(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler)
	{
		client().post(AppPrefs.resolveUrl(url), params, handler);
	}
}
