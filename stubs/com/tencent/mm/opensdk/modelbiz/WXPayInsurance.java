// Stand-in for the WeChat open SDK (billing, not rebuilt): the WXPayInsurance request and its answer.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayInsurance {
    public static final int TYPE = 23;

    public static class Req extends BaseReq {
        public String url;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String wxOrderId;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
