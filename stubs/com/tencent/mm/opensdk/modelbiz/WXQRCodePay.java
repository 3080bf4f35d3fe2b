// Stand-in for the WeChat open SDK (billing, not rebuilt): the WXQRCodePay request and its answer.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXQRCodePay {
    public static final int TYPE = 25;

    public static class Req extends BaseReq {
        public String codeContent;
        public String extraMsg;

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
