// Stand-in for the WeChat open SDK (billing, not rebuilt): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer: errCode 0 paid, -2 not paid (the user went back). */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
