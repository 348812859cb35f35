package cn.at.ma.net;

import android.content.Context;
import android.content.SharedPreferences;

import cn.at.ch.R;
import cn.at.ma.MaApplication;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The servers' one JSON convention: an "errcode" (0 or absent means success) and an "errmsg".
 * Success goes to handleSuccess with the whole object; a server error goes to handleFailure with
 * its code and message, a failed request with its HTTP status (0 when nothing answered). A handler
 * that names a cache URL gets the last good answer for it in onCacheResult when the request starts.
 */
public abstract class JsonResponseHandler extends AsyncHttpResponseHandler
{
	private static final String CACHE = "http_cache";

	protected abstract void handleSuccess(JSONObject response);

	protected abstract void handleFailure(int statusCode, String content);

	/**
	 * The URL whose good answers are kept; null keeps none.
	 */
	protected String getCacheUrl()
	{
		return null;
	}

	protected void onCacheResult(JSONObject response)
	{
	}

	private static SharedPreferences cache()
	{
		return MaApplication.getInstance().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}

	/**
	 * Drops every kept answer, as a logout must.
	 */
	public static void clearCache()
	{
		cache().edit().clear().apply();
	}

	@Override
	public void onStart()
	{
		String url = getCacheUrl();
		String cached = url == null ? null : cache().getString(url, null);
		if (cached != null)
		{
			try
			{
				onCacheResult(new JSONObject(cached));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		String text = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
		JSONObject json;
		try
		{
			json = new JSONObject(text);
		}
		catch (JSONException e)
		{
			handleFailure(statusCode, MaApplication.getInstance().getString(R.string.msg_load_server_error) + statusCode);
			return;
		}
		// An error answer makes the kept one stale; a failed request leaves it.
		String url = getCacheUrl();
		int code = json.optInt("errcode");
		if (code != 0)
		{
			if (url != null)
			{
				cache().edit().remove(url).apply();
			}
			handleFailure(code, json.optString("errmsg"));
			return;
		}
		if (url != null)
		{
			cache().edit().putString(url, text).apply();
		}
		handleSuccess(json);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		Context context = MaApplication.getInstance();
		handleFailure(statusCode, statusCode == 0 ? context.getString(R.string.msg_load_network_error)
				: context.getString(R.string.msg_load_server_error) + statusCode);
	}
}
