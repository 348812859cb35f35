package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK (sign-in and share service): a request to or from WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
