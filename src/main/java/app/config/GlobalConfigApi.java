/*
 * A Retrofit interface that fetches the app's global configuration with a GET to a full URL the
 * caller supplies, wrapped in BizResult.
 */
package app.config;

import com.zendemex.module.model.config.AppGlobalConfigBean;
import com.zendemex.module.network.biz.BizResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface GlobalConfigApi {

  @GET
  Call<BizResult<AppGlobalConfigBean>> fetchConfig(@Url String url);

}
