package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import wechat.WeChatApp;

/** Stand-in for the WeChat SDK (sign-in and share service): the line goes to the WeChat app stand-in. */
public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatApp(context, appId);
    }
}
