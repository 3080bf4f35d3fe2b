/*
 * Retrofit endpoint that fetches the app version record from a URL given on each call.
 */
package app.upgrade

import com.zendemex.module.network.biz.BizResult
import com.zendemex.module.upgrade.bean.AppVersionBean
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface UpgradeApi {

    @GET
    fun getAppVersion(@Url url: String): Call<BizResult<AppVersionBean>>
}
