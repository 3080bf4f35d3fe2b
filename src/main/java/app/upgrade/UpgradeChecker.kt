/*
 * Fetches app version info asynchronously: a lazily created Retrofit UpgradeApi enqueues a request
 * for a fixed relative path, and the caller's BizCallback receives the result.
 */
package app.upgrade

import android.text.TextUtils
import com.zendemex.module.network.DGRetrofitClient
import com.zendemex.module.network.biz.BizCallback
import com.zendemex.module.upgrade.bean.AppVersionBean

class UpgradeChecker {

    val api: UpgradeApi by lazy {
        DGRetrofitClient.appRetrofit.create(UpgradeApi::class.java)
    }

    fun checkUpgrade(callback: BizCallback<AppVersionBean>) {
        // relative to the environment's app base URL
        val url: String? = "mobile/version.ashx"
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Any exception from creating or enqueuing the call is swallowed, so in that case the
        // callback never runs.
        try {
            api.getAppVersion(url!!).enqueue(callback)
        } catch (ignored: Exception) {
        }
    }

}
