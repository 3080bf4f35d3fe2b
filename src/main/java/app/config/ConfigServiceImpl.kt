package app.config

import android.content.Context
import app.bridge2.WebHelper
import app.logging.Logger
import app.storage.StorageManager
import com.google.gson.Gson
import com.zendemex.library.livebus.LiveEventBus
import com.zendemex.library.router.annotation.ServiceAnno
import com.zendemex.module.base.constant.StorageKey
import com.zendemex.module.base.service.IDGConfigService
import com.zendemex.module.model.config.AppEnvironmentConfigBean
import com.zendemex.module.model.config.AppGlobalConfigBean
import com.zendemex.module.model.config.BridgeInjectConfigBean
import com.zendemex.module.model.config.BridgeInterceptConfigBean
import com.zendemex.module.model.config.BridgeNavBarConfigBean
import com.zendemex.module.model.config.BridgeShareConfigBean
import com.zendemex.module.model.config.HomePageConfigBean
import com.zendemex.module.model.config.LauncherConfigBean
import com.zendemex.module.network.biz.BizCallback
import org.json.JSONObject
import java.net.URI

/**
 * The app's config: the environment (the developer's choice in storage, else the shipped one) and
 * the app config (the last one fetched, cached in storage, else the shipped default), refreshed from
 * the config server.
 */
@ServiceAnno(IDGConfigService::class)
class ConfigServiceImpl : IDGConfigService {

    companion object {
        private const val ASSET_ENVIRONMENT = "fwz/config/app_environment.json"
        private const val ASSET_GLOBAL_CONFIG = "fwz/config/app_global_config.json"
        private const val EVENT_HOME_PAGE_CONFIG = "bridge_home_page_config"
    }

    private val gson = Gson()
    private var context: Context? = null
    /**
     * Kept in memory only, so every new instance starts with the menu shown.
     */
    private var moreMenuShow = true
    /**
     * Created on the first refresh.
     */
    private val loader by lazy { GlobalConfigLoader() }

    override fun init(context: Context) {
        // The application context, so the service does not hold on to an Activity.
        this.context = context.applicationContext
    }

    /**
     * Before init, falls back to StorageManager's context.
     */
    private fun context(): Context = context ?: StorageManager.context

    /**
     * Each call reopens and rereads the asset; nothing is cached.
     */
    private fun readAsset(name: String): String = context().assets.open(name).bufferedReader().use { it.readText() }

    override fun getAppEnvironmentConfig(): AppEnvironmentConfigBean {
        // A stored developer choice wins over the shipped asset.
        val chosen = StorageManager.storage.getParcelable(
            StorageKey.APP_CURRENT_ENVIRONMENT, AppEnvironmentConfigBean::class.java, null
        )
        // Missing keys read as empty strings through optString.
        return chosen ?: JSONObject(readAsset(ASSET_ENVIRONMENT)).run {
            AppEnvironmentConfigBean(
                optString("name"), optString("key"), optString("secret"),
                withServerPort(optString("appBaseUrl")), optString("webEnv"), withServerPort(optString("webBaseUrl"))
            )
        }
    }

    /** The shipped servers' URL on the port of the setting app.server.port, when a run sets one. */
    private fun withServerPort(url: String): String {
        val port = System.getProperty("app.server.port")?.toIntOrNull() ?: return url
        val uri = URI(url)
        return URI(uri.scheme, uri.userInfo, uri.host, port, uri.path, uri.query, uri.fragment).toString()
    }

    override fun getAppGlobalConfig(): AppGlobalConfigBean {
        // Storage is read on every call, and every getter below goes through here, so a refreshed
        // config applies at once.
        return StorageManager.storage.getParcelable(StorageKey.APP_GLOBAL_CONFIG, AppGlobalConfigBean::class.java, null)
            ?: gson.fromJson(readAsset(ASSET_GLOBAL_CONFIG), AppGlobalConfigBean::class.java)
    }

    /**
     * Null when the config has no tab bar.
     */
    override fun getHomePageConfig(): HomePageConfigBean? = getAppGlobalConfig().tabbarConfig

    override fun getInterceptConfigBean(): BridgeInterceptConfigBean =
        getAppGlobalConfig().interceptList ?: BridgeInterceptConfigBean()

    override fun getBridgeShareConfigBean(): BridgeShareConfigBean =
        getAppGlobalConfig().shareConfig ?: BridgeShareConfigBean()

    /**
     * An empty list when none is configured; each call returns a new list.
     */
    override fun getInjectList(): MutableList<BridgeInjectConfigBean?> =
        getAppGlobalConfig().injectList.orEmpty().toMutableList()

    override fun getBridgeNavBarConfig(): BridgeNavBarConfigBean =
        getAppGlobalConfig().navbarConfig ?: gson.fromJson("{}", BridgeNavBarConfigBean::class.java)

    override fun getLauncherConfigBean(): LauncherConfigBean =
        getAppGlobalConfig().landingPage ?: LauncherConfigBean()

    /** A url on the blacklist, or off a whitelist in force, is intercepted. */
    override fun isInterceptUrl(targetUrl: String): Boolean {
        val rules = getInterceptConfigBean()
        // The blacklist is checked first and wins even if the whitelist also matches. With both
        // lists off, nothing is intercepted.
        if (rules.isBlackListEnable && WebHelper.matchesWhiteList(rules.blacklist, targetUrl)) return true
        return rules.isWhiteListEnable && !WebHelper.matchesWhiteList(rules.whitelist, targetUrl)
    }

    /** The site rule whose path the url matches decides, else the share config's own setting. */
    override fun isShowMoreMenu(targetUrl: String): Boolean {
        // setMoreMenuShow(false) hides the menu for every url, ahead of any site rule.
        if (!moreMenuShow) return false
        val share = getBridgeShareConfigBean()
        // The first matching site rule wins, so the order of siteConfigs matters.
        val site = share.siteConfigs?.firstOrNull { WebHelper.matchesRule(it.path, targetUrl) }
        // Only 1 shows the button. A site rule whose showMoreButton is null falls back to the
        // share config's value.
        return (site?.showMoreButton ?: share.showMoreButton) == 1
    }

    override fun setMoreMenuShow(isShow: Boolean) {
        moreMenuShow = isShow
    }

    /** Fetches the app config; a new one is cached and its home config goes to the home screen. */
    override fun refresh() {
        loader.fetchGlobalConfig(object : BizCallback<AppGlobalConfigBean>() {
            override fun onSuccess(data: AppGlobalConfigBean?) {
                // A null config leaves the cache and the home screen unchanged.
                if (data == null) return
                // Stored before posting, so listeners that read the config get the new one.
                StorageManager.storage.putParcelable(StorageKey.APP_GLOBAL_CONFIG, data)
                // The tab bar config is posted even when it is null.
                LiveEventBus.get<HomePageConfigBean?>(EVENT_HOME_PAGE_CONFIG).post(data.tabbarConfig)
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                // On failure, the cached or shipped config stays in use.
                Logger.info("---->config refresh failed: %s %s", errorCode, errorMsg)
            }
        })
    }

    /** Every type lives in the one app config, so any type refreshes it whole. */
    override fun refresh(@IDGConfigService.Type type: String) = refresh()
}
