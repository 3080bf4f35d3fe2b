/*
 * Turns the home page configuration into a bottom tab bar and a matching list of page descriptions
 * for the bridge page behind each tab. On creation it reads any existing config from the config
 * service, and updateConfig later swaps in a new config when it differs and has content. buildTabs
 * rebuilds the menu builder and pageInfos in the same order, so a tab's position is also its index
 * for getPageInfo. The finished builder is published through LiveData for the UI to observe.
 */
package app.bridge.home

import android.graphics.Color
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.lifecycle.AppViewModel
import app.logging.Logger
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.library.uikit.tabbar.DGTabBarMenuBuilder
import com.zendemex.library.uikit.tabbar.DGTabBarMenuItemData
import com.zendemex.library.uikit.utils.DGResource
import com.zendemex.module.base.service.IDGConfigService
import com.zendemex.module.model.bridge.BridgePageInfoBean
import com.zendemex.module.model.config.HomePageConfigBean
import com.zendemex.module.model.config.HomeTabMenuItemConfigBean

class HomeViewModel : AppViewModel() {
    // 底部菜单
    private val _menuBuilderLiveData = MutableLiveData<DGTabBarMenuBuilder?>()
    val menuBuilderLiveData: MutableLiveData<DGTabBarMenuBuilder?> // menuBuilder
        get() = _menuBuilderLiveData
    // 每个tab的pageInfoBean
    val pageInfos: ArrayList<BridgePageInfoBean> = ArrayList()
    // 当前配置数据
    private var homeConfig: HomePageConfigBean? = null

    /**
     * Builds only when the service exists and already holds a config; otherwise no menu is posted
     * until updateConfig supplies one.
     */
    init {
        // 首次进入读取已有配置
        val service = DGServiceManager.get<IDGConfigService>(IDGConfigService::class.java)
        if (service != null) {
            val config = service.getHomePageConfig()
            if (config != null) {
                homeConfig = config
                buildTabs(config)
            }
        }
    }

    private fun buildTabs(homeConfig: HomePageConfigBean) {
        val builder = DGTabBarMenuBuilder()
        // Cleared first so pageInfos stays index-aligned with the new builder and keeps nothing
        // from an earlier config.
        pageInfos.clear()
        // Colours used when there is no tab bar style; each style colour is resolved with the
        // current value passed as the default argument.
        var titleColor = Color.GRAY
        var titleSelectedColor = Color.BLACK
        var iconColor = Color.GRAY
        var iconSelectedColor = Color.BLACK

        val tabBarStyle = homeConfig.tabBarStyle
        if (tabBarStyle != null) { // 样式
            builder.menuViewBackgroundColor = DGResource.getColor(tabBarStyle.getBackgroundColor(), Color.WHITE)
            builder.topLineColor = DGResource.getColor(tabBarStyle.getShadowColor(), Color.TRANSPARENT)
            builder.setTopLineImage(tabBarStyle.getShadowImage())
            // 子项
            titleColor = DGResource.getColor(tabBarStyle.getTitleColor(), titleColor)
            titleSelectedColor = DGResource.getColor(tabBarStyle.getTitleSelectedColor(), titleSelectedColor)
            iconColor = DGResource.getColor(tabBarStyle.getIconColor(), iconColor)
            iconSelectedColor = DGResource.getColor(tabBarStyle.getIconSelectedColor(), iconSelectedColor)
        }

        // tabBar菜单
        val tabs = homeConfig.basicTabs
        if (tabs != null) { // 底部菜单
            var i = 0
            for (bean in tabs) {
                // tab项
                val item = toTabItemData(bean, i)
                item.titleColor = titleColor
                item.titleSelectedColor = titleSelectedColor
                item.iconColor = iconColor
                item.iconSelectedColor = iconSelectedColor
                builder.addItem(item)
                // pageInfo
                pageInfos.add(toPageInfo(bean))
                i++
            }
        }

        // 特殊按键
        if (homeConfig.isCenterPlusButtonEnable) {
            val cpBean = homeConfig.centerPlusButton
            if (cpBean != null) {
                // Puts the centre button in the middle of the regular tabs: with 4 tabs, 4/2 = 2,
                // so it becomes the third item. With no regular tabs it lands at 0 and is the
                // checked item.
                val cpIndex = builder.size() / 2
                // tab项
                val item = toTabItemData(cpBean, cpIndex)
                item.titleColor = titleColor
                item.titleSelectedColor = titleSelectedColor
                item.iconColor = iconColor
                item.iconSelectedColor = iconSelectedColor
                builder.addItem(cpIndex, item)
                // pageInfo
                pageInfos.add(cpIndex, toPageInfo(cpBean))
            }
        }

        // 抛出去
        _menuBuilderLiveData.postValue(builder)
    }

    /**
     * 获取pageInfo
     * @param index tabBar索引
     */
    fun getPageInfo(index: Int): BridgePageInfoBean? {
        // Out-of-range indexes, including any index before a config has been built, give null
        // instead of throwing.
        if (index >= 0 && index < pageInfos.size) {
            return pageInfos[index]
        }
        return null
    }

    fun refreshConfig() {
        val service = DGServiceManager.get<IDGConfigService>(IDGConfigService::class.java)
        service?.refresh()
    }

    /**
     * 更新配置
     */
    fun updateConfig(newHomePageConfig: HomePageConfigBean?) {
        if (newHomePageConfig != null) {
            // Relies on the config bean's equality; an equal config leaves the current tabs
            // untouched.
            if (homeConfig != null && newHomePageConfig == homeConfig) {
                Logger.info("----->首页配置信息未变化")
                return
            }
            val tabItems = newHomePageConfig.basicTabs
            val cpBean = newHomePageConfig.centerPlusButton
            // Rejected only when there are no regular tabs and the centre button has no url; a
            // null config is ignored silently.
            if ((tabItems == null || tabItems.isEmpty())) {
                if (TextUtils.isEmpty(cpBean?.getUrl())) {
                    Logger.info("----->首页没有配置数据")
                    return
                }
            }
            Logger.info("----->首页配置信息变更")
            homeConfig = newHomePageConfig
            buildTabs(newHomePageConfig)
        }
    }

    /**
     * 根据配置数据构造bridge所需的pageInfo model
     */
    private fun toPageInfo(item: HomeTabMenuItemConfigBean): BridgePageInfoBean {
        val pageInfo = BridgePageInfoBean()
        pageInfo.setPageUrl(item.getUrl())
        pageInfo.setPageId(item.getPageId())
        pageInfo.setFirstPageUrl(item.getUrl())
        // Only a value of exactly 1 hides the nav bar; any other value, null included, shows it.
        pageInfo.setNavBarHidden((item.getHideTopBar() == 1))
        pageInfo.setStatusBarBgColor(DGResource.getColor(item.getStatusColor(), Color.WHITE))
        pageInfo.setStatusBarTintColor(DGResource.getColor(item.getStatusBarStyle(), Color.BLACK))
        // The nav bar colour falls back to the status colour when its own value is empty, so a
        // config with only a status colour gives both bars that colour.
        pageInfo.setNavBarBgColor(DGResource.getColor(
            if (TextUtils.isEmpty(item.getNavBarBgColor())) item.getStatusColor() else item.getNavBarBgColor()
            , Color.WHITE))
        return pageInfo
    }

    /**
     * 根据配置数据构造tab项数据
     */
    private fun toTabItemData(item: HomeTabMenuItemConfigBean, index: Int): DGTabBarMenuItemData {
        val tabItem = DGTabBarMenuItemData()
        tabItem.animationFromUrl = item.getLottie()
        tabItem.title = item.getTitle()
        tabItem.icon = item.getIcon()
        tabItem.selectedIcon = item.getSelectedIcon()
        tabItem.renderingMode = item.getRenderingMode()
        tabItem.action = item.getAction()
        tabItem.tag = item.getPageId() // 页面标识
        // Sizes are given in dp and converted to px with the app context; unset sizes are not set
        // on the item.
        if (item.getIconWidth() != null) {
            tabItem.setIconWidth(DGResource.dip2pxFloat(FrameworkFacade.environment.app, item.getIconWidth()))
        }
        if (item.getIconHeight() != null) {
            tabItem.setIconHeight(DGResource.dip2pxFloat(FrameworkFacade.environment.app, item.getIconHeight()))
        }
        if (item.getTopLineOffset() != null) {
            tabItem.setTopLineOffset(DGResource.dip2pxFloat(FrameworkFacade.environment.app, item.getTopLineOffset()))
        }
        if (item.getTitleSpacing() != null) {
            tabItem.setTitleSpacing(DGResource.dip2pxFloat(FrameworkFacade.environment.app, item.getTitleSpacing()))
        }
        tabItem.setChecked(index == 0) // 默认选中index0
        return tabItem
    }

    override fun onCleared() {
        super.onCleared()
    }
}
