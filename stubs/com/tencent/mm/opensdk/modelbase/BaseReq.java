// Stand-in for the WeChat open SDK (billing, not rebuilt): a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

/** A request to WeChat; {@link #getType()} tells the answer's kind. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
