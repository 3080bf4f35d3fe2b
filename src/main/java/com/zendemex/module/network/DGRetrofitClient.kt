/*
 * Builds Retrofit instances and caches them, either per base URL or per named client. Every
 * instance gets the same chain of call adapters and converters. The three lazy properties read
 * their base URL from the config service on first access and keep it for the life of the process.
 * Each instance is fixed to the OkHttp client, and therefore to the interceptors, that existed
 * when it was first built.
 */
package com.zendemex.module.network

import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGConfigService
import com.zendemex.module.network.biz.BizLiveDataCallAdapterFactory
import com.zendemex.module.network.biz.BizLiveDataConverterFactory
import com.zendemex.module.network.retrofit.global.LiveDataCallAdapterFactory
import com.zendemex.module.network.retrofit.global.LiveDataConverterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DGRetrofitClient {

    /**
     * One map holds two kinds of key: base URLs from build, and the type names APP, BRIDGE and
     * GLOBAL_ONLY from the lazy properties.
     */
    private val mRetrofitClients = mutableMapOf<String, Retrofit>()

    /**
     * 根据自定义的url自行创建client
     */
    fun build(baseUrl: String): Retrofit {
        // The first call for a base URL builds the instance, and later calls return the cached one
        // unchanged.
        var retrofit = mRetrofitClients[baseUrl]
        if (retrofit == null) {
            // Any base URL gets an APP-type client, so it carries the APP interceptors as well as
            // the global ones.
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(
                    DGOkHttpManager.createOkHttpClient(
                        DGOkHttpManager.Type.APP
                    )
                )
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addConverterFactory(LiveDataConverterFactory.create())
                .addCallAdapterFactory(BizLiveDataCallAdapterFactory.create())
                .addConverterFactory(BizLiveDataConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            mRetrofitClients[baseUrl] = retrofit
        }
        return retrofit
    }

    /**
     * 1、应用后台
     * 2、支持使用LiveData和BizData进行返回数据
     */
    val appRetrofit: Retrofit by lazy {
        // The lazy block runs once. The map lookup only matters if build was called earlier with
        // the string APP as its base URL.
        var retrofit = mRetrofitClients[DGOkHttpManager.Type.APP]
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(
                    DGServiceManager.requiredGet(IDGConfigService::class.java).getAppEnvironmentConfig().appBaseUrl
                )
                .callFactory(
                    DGOkHttpManager.appOkHttpClient()
                )
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addConverterFactory(LiveDataConverterFactory.create())
                .addCallAdapterFactory(BizLiveDataCallAdapterFactory.create())
                .addConverterFactory(BizLiveDataConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            mRetrofitClients[DGOkHttpManager.Type.APP] = retrofit
        }
        retrofit
    }

    /**
     * 1、H5后台
     * 2、支持使用LiveData和BizData进行返回数据
     */
    val bridgeRetrofit: Retrofit by lazy {
        var retrofit = mRetrofitClients[DGOkHttpManager.Type.BRIDGE]
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(
                    DGServiceManager.requiredGet(IDGConfigService::class.java).getAppEnvironmentConfig().webBaseUrl
                )
                .callFactory(
                    DGOkHttpManager.bridgeOkHttpClient()
                )
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addConverterFactory(LiveDataConverterFactory.create())
                .addCallAdapterFactory(BizLiveDataCallAdapterFactory.create())
                .addConverterFactory(BizLiveDataConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            mRetrofitClients[DGOkHttpManager.Type.BRIDGE] = retrofit
        }
        retrofit
    }


    /**
     * 1、应用后台
     * 2、支持使用LiveData和BizData进行返回数据
     * 3、只带全局拦截器，证书与域名照常校验
     */
    val globalRetrofit: Retrofit by lazy {
        // This uses the same base URL as appRetrofit, but its client carries only the ALL
        // interceptors, not the APP ones.
        var retrofit = mRetrofitClients[DGOkHttpManager.Type.GLOBAL_ONLY]
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(
                    DGServiceManager.requiredGet(IDGConfigService::class.java).getAppEnvironmentConfig().appBaseUrl
                )
                .callFactory(
                    DGOkHttpManager.createGlobalOkHttpClient()
                )
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addConverterFactory(LiveDataConverterFactory.create())
                .addCallAdapterFactory(BizLiveDataCallAdapterFactory.create())
                .addConverterFactory(BizLiveDataConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            mRetrofitClients[DGOkHttpManager.Type.GLOBAL_ONLY] = retrofit
        }
        retrofit
    }
}
