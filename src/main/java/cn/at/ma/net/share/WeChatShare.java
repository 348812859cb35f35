package cn.at.ma.net.share;

import android.content.Context;

import cn.at.ma.util.WeChatAuth;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page through WeChat; WXEntryActivity gets the answer.
 */
public final class WeChatShare
{
	private final IWXAPI api;

	private WeChatShare(Context context)
	{
		api = WXAPIFactory.createWXAPI(context, WeChatAuth.getAppId(), true);
	}

	public static WeChatShare getInstance(Context context)
	{
		return new WeChatShare(context);
	}

	/**
	 * scene 0 is a chat, 1 the moments. The image is not sent: WeChat's thumbnails are bytes.
	 */
	public void shareWebPage(String title, String description, String url, String image, int scene)
	{
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		api.sendReq(req);
	}
}
