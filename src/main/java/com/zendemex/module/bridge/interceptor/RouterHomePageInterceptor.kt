/*
 * Global router interceptor that makes sure the bridge home page is open before other navigation
 * goes on. If the request does not opt out, the home activity does not exist and the target is not
 * the home page itself, the interceptor first navigates to the home page. HomePageCallback then
 * resumes or fails the original chain. In every other case the request proceeds at once.
 */
package com.zendemex.module.bridge.interceptor

import android.app.Application
import android.content.Intent
import com.zendemex.library.router.annotation.GlobalInterceptorAnno
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.library.router.impl.RouterInterceptor
import com.zendemex.library.router.status.ComponentActivityStack
import com.zendemex.library.router.support.ParameterSupport
import com.zendemex.module.base.constant.PageKey
import com.zendemex.module.bridge.view.BridgeHomePageActivity

@GlobalInterceptorAnno(priority = 998)
class RouterHomePageInterceptor: RouterInterceptor {

	override fun intercept(chain: RouterInterceptor.Chain) {
		// with_home_page defaults to true, so only an explicit false skips the check.
		val withHomePage = ParameterSupport.getBoolean(chain.request().bundle, "with_home_page", true)
		if (withHomePage == false) {
			chain.proceed(chain.request())
			return
		}

		// The target is the home page when the URI host is the bridge module and the path contains
		// activity_bridge_main; a null path counts as not the home page.
		val uriIsPage: Boolean = chain.request().uri.host == PageKey.Bridge.module
				&& chain.request().uri.path?.contains("activity_bridge_main") == true
		val existActivity = ComponentActivityStack.getInstance()
			.isExistActivity(BridgeHomePageActivity::class.java)

		//不存在首页 && 不是跳转首页
		if (existActivity == false  && uriIsPage != true) {
			val context = chain.request().context
			// With no context the home page cannot be started, so the request fails rather than
			// proceeding.
			if (context == null) {
				chain.callback().onError(Exception("content不存在"))
				return
			}
			val navigatorFor = DGRouter.with(context)
				.host(PageKey.Bridge.module)
				.path("activity_bridge_main")
			// Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK,
			// because there is no current task to join.
			if (context is Application) {
				//赋予新的task栈
				navigatorFor.addIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			navigatorFor.forward(HomePageCallback(chain))
		} else {
			chain.proceed(chain.request())
		}
	}

}
