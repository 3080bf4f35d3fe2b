/*
 * Declares the app's configuration access: URL checks for interception and for showing the more
 * menu, a switch for that menu, typed getters for each config bean, and a refresh of all config or
 * of one type. Among the getters, only getHomePageConfig may return null. The inject list is
 * mutable and may hold null entries.
 */
package com.zendemex.module.base.service

import com.zendemex.library.router.support.AutoInitializer
import com.zendemex.module.model.config.AppEnvironmentConfigBean
import com.zendemex.module.model.config.AppGlobalConfigBean
import com.zendemex.module.model.config.BridgeInjectConfigBean
import com.zendemex.module.model.config.BridgeInterceptConfigBean
import com.zendemex.module.model.config.BridgeNavBarConfigBean
import com.zendemex.module.model.config.BridgeShareConfigBean
import com.zendemex.module.model.config.HomePageConfigBean
import com.zendemex.module.model.config.LauncherConfigBean
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

interface IDGConfigService : AutoInitializer {


    /**
     * 根据请求的Url判断是否被拦截
     * @return true 被拦截
     */
    fun isInterceptUrl(targetUrl: String): Boolean

    /**
     * 根据请求的Url判断是否显示ActionBar右侧更多
     * @return true 显示
     */
    fun isShowMoreMenu(targetUrl: String): Boolean


    /**
     * Sets whether the more menu is shown; isShowMoreMenu is the per-URL check.
     */
    fun setMoreMenuShow(isShow: Boolean)

    /**
     * 环境配置
     */
    fun getAppEnvironmentConfig(): AppEnvironmentConfigBean

    /**
     * 全局的配置
     */
    fun getAppGlobalConfig(): AppGlobalConfigBean

    /**
     * 首页的配置
     */
    fun getHomePageConfig(): HomePageConfigBean?

    /**
     * 拦截配置
     */
    fun getInterceptConfigBean(): BridgeInterceptConfigBean

    /**
     * 分享配置
     */
    fun getBridgeShareConfigBean(): BridgeShareConfigBean

    /**
     * 注入配置
     */
    fun getInjectList(): MutableList<BridgeInjectConfigBean?>


    /**
     * 导航连接配置列表
     */
    fun getBridgeNavBarConfig(): BridgeNavBarConfigBean

    /**
     * APP启动页配置
     */
    fun getLauncherConfigBean(): LauncherConfigBean

    /**
     *刷新所有的配置
     */
    fun refresh()

    /**
     * 根据类型刷新对应的配置
     */
    fun refresh(@IDGConfigService.Type type: String)


    /**
     * Marks the refresh parameter at runtime only; the compiler still accepts any string there.
     */
    @Retention(value = AnnotationRetention.RUNTIME)
    annotation class Type {

        companion object {

            /**
             * The one type value declared here, "auth", for refresh(type). It is a var, so it can
             * be reassigned at runtime.
             */
            var AUTH = "auth"

        }
    }
}
