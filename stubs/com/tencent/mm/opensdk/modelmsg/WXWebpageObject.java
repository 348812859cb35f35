package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat SDK (sign-in and share service): a web page as shared media. */
public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
