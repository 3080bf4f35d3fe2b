/*
 * Fetches the global app configuration through a lazily created API service and hands the
 * response, or failure, to the caller's callback.
 */
package app.config

import android.text.TextUtils
import com.zendemex.module.model.config.AppGlobalConfigBean
import com.zendemex.module.network.DGRetrofitClient
import com.zendemex.module.network.biz.BizCallback

class GlobalConfigLoader {

    /**
     * Created on first use from the shared app Retrofit client, then reused by every later fetch
     * on this loader.
     */
    val service: GlobalConfigApi by lazy {
        DGRetrofitClient.appRetrofit.create(GlobalConfigApi::class.java)
    }

    fun fetchGlobalConfig(callback: BizCallback<AppGlobalConfigBean>) {
        if (TextUtils.isEmpty("https://app.example/mobile/config.ashx")) {
            return
        }

        // relative to the environment's app base URL
        val call = this.service.fetchConfig("mobile/config.ashx")
        call.enqueue(callback)
    }

}
