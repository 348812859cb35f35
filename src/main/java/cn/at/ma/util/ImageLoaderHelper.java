package cn.at.ma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Shows the picture at a URL in an ImageView. Pictures loaded with cacheInMemory are kept and shown
 * again at once for the same URL.
 */
public final class ImageLoaderHelper
{
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);

	public static void displayImage(final String url, final ImageView view, final boolean cacheInMemory)
	{
		Bitmap kept = memory.get(url);
		if (kept != null)
		{
			view.setImageBitmap(kept);
			return;
		}
		HttpHelper.get(url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body)
			{
				Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
				if (bitmap != null)
				{
					if (cacheInMemory)
					{
						memory.put(url, bitmap);
					}
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error)
			{
			}
		});
	}
}
