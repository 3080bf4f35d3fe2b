package com.zendemex.module.bridge.interceptor

import app.platform.common.log.info
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterInterceptor
import com.zendemex.library.router.impl.RouterResult
import com.zendemex.library.router.support.CallbackAdapter
import app.platform.common.task.TaskExecutor

/**
 * Resumes or fails the held chain once the home page navigation has finished.
 */
class HomePageCallback(private val chain: RouterInterceptor.Chain): CallbackAdapter() {

	override fun onError(errorResult: RouterErrorResult) {
		super.onError(errorResult)
		errorResult.error.printStackTrace()
		"---->Router 首页跳转失败".info()
		// If the home page fails to open, the original route fails too and is never run.
		chain.callback().onError(Exception("跳转首页失败"))
	}

	override fun onSuccess(result: RouterResult) {
		super.onSuccess(result)
		"---->Router 首页跳转成功".info()
		//延迟1秒后继续原路由
		TaskExecutor.postDelayed(1000) {
			chain.proceed(chain.request())
		}
	}

}
