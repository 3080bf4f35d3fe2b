// Stand-in for the WeChat open SDK (billing, not rebuilt): the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Sends the request to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that reopened the app and gives it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
