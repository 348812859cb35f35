package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat SDK (sign-in and share service): app data as shared media. */
public final class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
