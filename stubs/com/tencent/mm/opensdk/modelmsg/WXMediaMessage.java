package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat SDK (sign-in and share service): a shared message and its media. */
public final class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
