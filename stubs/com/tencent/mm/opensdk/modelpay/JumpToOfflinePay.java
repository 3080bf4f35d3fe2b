// Stand-in for the WeChat open SDK (billing, not rebuilt): the JumpToOfflinePay request and its answer.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class JumpToOfflinePay {
    public static final int TYPE = 24;

    public static class Req extends BaseReq {

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
