/*
 * Sets up the web bridge module when the app starts. onCreate gives each non-main process on
 * Android 9 and later its own WebView data directory when the X5 kernel is not enabled. In the
 * main process, onMainProcessCreate works in three steps. First, only without X5, it adds a cookie
 * interceptor and hands the bridge OkHttp client to the network request layer. Next it initialises
 * Bridge with a user agent suffix and the local JS asset path. Last it registers the login, logout
 * and shared-data observers on event-bus keys.
 */
package com.zendemex.module.bridge

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import app.bridge.Bridge
import app.bridge.BridgeConfig
import app.bridge2.BridgeConfig as BridgeHostConfig
import app.bridge2.WebHelper
import app.bridge.inject.BridgeInjectInterceptor
import app.bridge.inject.CookieInterceptor
import app.channel.ChannelManager
import app.device.id.DeviceIdUtils
import com.zendemex.library.livebus.LiveEventBus
import com.zendemex.library.router.annotation.ModuleAppAnno
import com.zendemex.module.base.BaseModuleProvider
import com.zendemex.module.network.DGOkHttpManager
import app.util.AppInfo
import com.blankj.utilcode.util.ProcessUtils
import app.codec.json.adapter.factory.ConverterFactory
import app.kit.common.network.request.DGNetworkRequest

@ModuleAppAnno
class DGBridgeModuleProvider: BaseModuleProvider() {

	override fun onCreate(app: Application) {
		super.onCreate(app)
		if (!WebHelper.isX5WebKitEnabled()) {
			// From Android 9, several processes cannot share one WebView data directory, so each
			// secondary process uses its own process name as the suffix; this must run before that
			// process creates any WebView.
			if (Build.VERSION.SDK_INT >= 28 && !ProcessUtils.isMainProcess()) {
				WebView.setDataDirectorySuffix(ProcessUtils.getCurrentProcessName())
			}
		}
	}

	override fun onMainProcessCreate(app: Application) {
		super.onMainProcessCreate(app)
		/**
		 * 未使用x5内核时配置bridge网络请求
		 */
		if (!WebHelper.isX5WebKitEnabled()) {
			/**
			 * 注入请求头处理
			 */
			DGOkHttpManager.addBridgeInterceptor(CookieInterceptor())
			/**
			 * 设置Okhttp
			 */
			DGNetworkRequest.setHttpClient(DGOkHttpManager.bridgeOkHttpClient())
		}
		/**
		 * 初始化bridge
		 */
		initBridge(app)

		initObserve()
	}

	private fun initBridge(context: Context) {
		// Builds the user agent suffix from the bridge host, version, device id and channel. For
		// example, version 2.3.0, device id abc and channel c1 give "<host>/2.3.0 DeviceID/abc
		// Channel/c1 v1yj DGBridge/1.1.0".
		val userAgent = StringBuilder()
			.append(BridgeHostConfig.host)
			.append('/')
			.append(AppInfo.getVersionName())
			.append(' ')
			.append("DeviceID/")
			.append(DeviceIdUtils.getDeviceId())
			.append(' ')
			.append("Channel/")
			.append(ChannelManager.getChannel())
			.append(" v1yj")
			.append(' ')
			.append("DGBridge/1.1.0")
			.toString()

		Bridge.setDebugMode(AppInfo.isDebug())
		/**
		 * 初始化bridge
		 */
		Bridge.init(context, BridgeConfig.Builder(context, BridgeHostConfig.host)
			//添加解析库
			.addConverterFactory(ConverterFactory.create())
			//添加自定义链路
			.addCustomProviders(BridgeHostConfig.host)
			//自定义配置链路
			.addProviders(BridgeHostConfig.host)
			//设置ua后缀
			.setUserAgentSuffix(userAgent)
			//注入回调强拦截器
			.addInterceptor(BridgeInjectInterceptor())
			//配置本地 js注入的存放assest路径
			.setApiAssetsPath("fwz/bridge/dg_bridge_api.js")
			.build())
	}

	private fun initObserve() {
		// observeForever ties these observers to no lifecycle, so they stay registered for the
		// life of the process; onDestroy does not remove them.
		LiveEventBus.get<String?>("bridge_auth_login")
			.observeForever(LoginObserver)
		LiveEventBus.get<Boolean?>("bridge_auth_logout")
			.observeForever(LogoutObserver)
		LiveEventBus.get<Pair<String, String>>("bridge_app_shared_data_change")
			.observeForever(AppSharedDataObserver)
	}

	override fun onDestroy() {

	}
}
