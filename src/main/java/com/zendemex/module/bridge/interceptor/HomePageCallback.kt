/*
 * Router callback for the home-page navigation started by an interceptor. On failure it fails the
 * held chain; on success it resumes the chain's original request after a delay.
 */
package com.zendemex.module.bridge.interceptor

import app.logging.Logger
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterInterceptor
import com.zendemex.library.router.impl.RouterResult
import com.zendemex.library.router.support.CallbackAdapter
import f.f.threadpool.TaskExecutor

class HomePageCallback(private val chain: RouterInterceptor.Chain): CallbackAdapter() {

	override fun onError(errorResult: RouterErrorResult) {
		super.onError(errorResult)
		errorResult.error.printStackTrace()
		Logger.info("---->Router 首页跳转失败")
		// The router error is only printed and logged; the chain's caller gets a new generic
		// exception instead.
		chain.callback().onError(Exception("跳转首页失败"))
	}

	override fun onSuccess(result: RouterResult) {
		super.onSuccess(result)
		Logger.info("---->Router 首页跳转成功")
		//延迟1秒后继续原路由
		TaskExecutor.executeDelayed(1000) {
			chain.proceed(chain.request())
		}
	}

}
