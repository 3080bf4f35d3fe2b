// Stand-in for the WeChat open SDK (billing, not rebuilt): "WeChat" answers every payment unpaid by reopening the app's wxapi.WXPayEntryActivity; only a test may make it answer paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXNontaxPay;
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance;
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay;
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Makes the app's WeChat handle. No payment is made here: each request comes back, as WeChat's
 * answer would, through the app's {@code <package>.wxapi.WXPayEntryActivity}, with errCode -2
 * (not paid).
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_stand_in_type";
    private static final String EXTRA_CODE = "_wxapi_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "_wxapi_stand_in_transaction";

    private static volatile boolean answerNextPaid;

    /** For tests only: the next request is answered paid (errCode 0). */
    public static void answerNextPaid() {
        answerNextPaid = true;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                int code = answerNextPaid ? ERR_OK : ERR_UNPAID;
                answerNextPaid = false;
                Intent answer = new Intent()
                        .setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_CODE, code)
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                new Handler(Looper.getMainLooper()).post(() -> app.startActivity(answer));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp = respOf(intent.getIntExtra(EXTRA_TYPE, 0));
                resp.errCode = intent.getIntExtra(EXTRA_CODE, ERR_UNPAID);
                resp.errStr = resp.errCode == ERR_OK ? "" : "not paid";
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static final int ERR_OK = 0;
    private static final int ERR_UNPAID = -2;

    private static BaseResp respOf(int type) {
        switch (type) {
            case WXPayInsurance.TYPE:
                return new WXPayInsurance.Resp();
            case WXNontaxPay.TYPE:
                return new WXNontaxPay.Resp();
            case WXQRCodePay.TYPE:
                return new WXQRCodePay.Resp();
            case JumpToOfflinePay.TYPE:
                return new JumpToOfflinePay.Resp();
            default:
                return new PayResp();
        }
    }
}
