// Stand-in for the WeChat open SDK (billing, not rebuilt): an in-app payment request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** An in-app payment order as the app's server signed it. */
public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
    public String signType;

    @Override
    public int getType() {
        return TYPE;
    }
}
