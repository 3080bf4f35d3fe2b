/*
 * Shows a tabbed home screen whose tabs are web page fragments in a ViewPager2 with swiping turned
 * off. Tabs change only through the tab menu, the switch-tab bus event, a "tab_tag" extra or the
 * initial selection. HomeViewModel supplies the page infos and the menu; when the menu arrives,
 * the pager gets its adapter and a tab is selected. The adapter finds or builds each position's
 * fragment and keeps it weakly in fragmentRefs, which the page model and back handling read. Bus
 * events set tab tips, switch tabs and pass new page config to the view model, which is refreshed
 * on each resume.
 */
package com.zendemex.module.bridge.view

import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.api.BridgeSource
import app.bridge2.WebPageView
import app.bridge2.WebHelper
import f.f.resources.binding.TabBarLayoutBinding
import app.bridge.home.HomeViewModel
import app.device.AppViewModel
import app.bridge.page.PageConfigHolder
import app.bridge.page.PageModelProvider
import com.zendemex.library.livebus.LiveEventBus
import com.zendemex.library.router.annotation.RouterAnno
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.library.router.support.ParameterSupport
import com.zendemex.library.uikit.tabbar.DGTabBarMenuItemData
import com.zendemex.library.uikit.tabbar.DGTabBarMenuItemView
import com.zendemex.library.uikit.tabbar.DGTabBarMenuView
import com.zendemex.module.base.viewbinding.BaseBindingActivity
import com.zendemex.module.base.constant.PageKey
import com.zendemex.module.base.service.IDGFeedbackService
import com.zendemex.module.model.bridge.BridgeHomeBubbleBean
import com.zendemex.module.model.config.HomePageConfigBean
import java.lang.ref.WeakReference
import kotlin.math.max

@RouterAnno(path = "activity_bridge_main")
class BridgeHomePageActivity : BaseBindingActivity<TabBarLayoutBinding>(), PageModelProvider {

    private val viewModel by viewModels<HomeViewModel>()

    /**
     * Maps position to fragment through weak references, so this map never keeps alive a fragment
     * the pager has dropped; an entry may then read null.
     */
    private val fragmentRefs = SparseArray<WeakReference<Fragment>>()

    private val pagerAdapter by lazy {
        object : FragmentStateAdapter(this) {
            /**
             * Also called directly by onPageSelected and currentPagePath. The tag lookup returns
             * the fragment the pager already added, so a new one, with lazy loading and its page
             * info from the view model, is built only when none exists for that position.
             */
            override fun createFragment(position: Int): Fragment {
                // ViewPager2 tags the fragments it restores with "f" + item id
                val fragment = supportFragmentManager
                        .findFragmentByTag("f$position")
                        ?: DGRouter.with(WebHelper.getWebViewFragmentName())
                                .putParcelable("bridge_page_info", viewModel.getPageInfo(position))
                                .putBoolean("bridge_page_lazy_load", true)
                                .navigate()!!
                // Replaced only when the stored fragment differs, so repeated calls for the same
                // position keep the existing reference.
                val ref = fragmentRefs[position]
                if (ref?.get() != fragment) {
                    fragmentRefs.put(position, WeakReference(fragment))
                }
                return fragment
            }

            override fun getItemCount(): Int {
                return viewModel.pageInfos.size
            }
        }
    }

    override val pageModel: BridgeSource?
        get() = fragmentRefs[mBinding.viewPager.currentItem]?.get() as? BridgeSource

    override fun initData() {
        super.initData()
        viewModel.menuBuilderLiveData.observe(this, Observer {
            // Nothing is set up until both the menu and the page infos exist.
            if (it == null || viewModel.pageInfos.isEmpty()) return@Observer
            // A restored index is clamped to the last menu index, e.g. 5 with three items becomes
            // 2; a negative value is left for the tab_tag lookup below.
            var selectedIndex = mBinding.tabMenu.restoredCurItem
            if (selectedIndex >= it.size()) {
                selectedIndex = it.size() - 1
            }
            mBinding.tabMenu.initialize(it)
            val showMenu = it.size() > 1
            mBinding.tabMenu.visibility = if (showMenu) View.VISIBLE else View.GONE
            val pagerLp = mBinding.viewPager.layoutParams as? ViewGroup.MarginLayoutParams
            if (pagerLp != null) {
                pagerLp.bottomMargin = if(showMenu) mBinding.tabMenu.menuHeight else 0
            }
            // Keeps every page alive off screen, so switching tabs doesn't recreate fragments.
            mBinding.viewPager.offscreenPageLimit = viewModel.pageInfos.size
            // Set before the adapter, so the first page shown is the clamped index, or 0 when that
            // is negative.
            mBinding.viewPager.currentItem = max(0, selectedIndex)
            mBinding.viewPager.isUserInputEnabled = false
            mBinding.viewPager.adapter = pagerAdapter
            // Only without a restored index does the intent's tab_tag choose the tab; a negative
            // result leaves the pager on the item set above.
            if (selectedIndex < 0) {
                selectedIndex = mBinding.tabMenu.indexOfTag(ParameterSupport.getString(intent, "tab_tag"))
            }
            if (selectedIndex >= 0) {
                mBinding.tabMenu.setChecked(selectedIndex, true)
                mBinding.viewPager.setCurrentItem(selectedIndex, false)
            }
        })
    }

    override fun initListener() {
        super.initListener()
        mBinding.tabMenu.setOnMenuItemClickListener(object: DGTabBarMenuView.OnMenuItemClickListener{
            override fun onMenuClick(view: DGTabBarMenuItemView) {
                val menuItemData = view.itemData
                when(menuItemData.action) {
                    // PUSH and PRESENT open the tab's page in a separate container screen instead
                    // of switching the pager; any other action selects the tab in place.
                    DGTabBarMenuItemData.Action.PUSH, DGTabBarMenuItemData.Action.PRESENT -> {
                        DGRouter.with(this@BridgeHomePageActivity)
                                .host(PageKey.Bridge.module)
                                .path(PageKey.Bridge.FRAGMENT_WEB_VIEW)
                                .putParcelable("bridge_page_info", viewModel.getPageInfo(view.itemData.itemPosition))
                                .forward()
                    }
                    else -> {
                        mBinding.tabMenu.setChecked(view)
                        mBinding.viewPager.setCurrentItem(view.itemData.itemPosition, false)
                    }
                }
            }
        })
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // createFragment returns the fragment already held for this position. A config
                // holder that is not detached is refreshed with its own config on every selection,
                // and the feedback service, if registered, gets the new page's path.
                val fragment = pagerAdapter.createFragment(position)
                if (fragment is PageConfigHolder && !fragment.isDetached) {
                    fragment.refresh(fragment.pageConfig())
                }
                DGServiceManager.get(IDGFeedbackService::class.java)?.handleFeedbackFunction(this@BridgeHomePageActivity, currentPagePath().orEmpty())
            }
        })

        LiveEventBus.get<BridgeHomeBubbleBean>("bridge_home_bubble").observe(this, Observer {
            // A null event hides the tip instead of setting one.
            if (it != null) {
                mBinding.tabMenu.setItemTip(it.tag, it.text, it.isShowRedPoint)
            } else {
                mBinding.tabMenu.hideTip()
            }
        })

        // switchTab: the page's tab tag selects that tab.
        LiveEventBus.get<Pair<String, Any?>>("bridge_home_switch_tab").observe(this, Observer {
            // The Pair's second value is not read here; only a non-negative index switches the
            // tab.
            val position = mBinding.tabMenu.indexOfTag(it?.first)
            if (position >= 0) {
                mBinding.tabMenu.setChecked(position, true)
                mBinding.viewPager.setCurrentItem(position, false)
            }
        })

        LiveEventBus.get<HomePageConfigBean>("bridge_home_page_config").observe(this, Observer {
            viewModel.updateConfig(it)
        })
    }

    override fun onBackPressed() {
        // touching the lazy adapter makes sure it has been created
        pagerAdapter
        // Only the visible page gets to go back in its own history; if it can't, or is not a
        // WebPageView, the default back runs.
        val fragment = fragmentRefs[mBinding.viewPager.currentItem]?.get()
        if (fragment is WebPageView && fragment.goBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 处理需要定制Tab的情况
        if (intent != null) {
            // Replacing the intent lets later reads of tab_tag, such as the menu observer's, see
            // the new value.
            setIntent(intent)
            val tabTag = ParameterSupport.getString(intent, "tab_tag")
            val position = mBinding.tabMenu.indexOfTag(tabTag)
            if (position >= 0) {
                mBinding.tabMenu.setChecked(position, true)
                mBinding.viewPager.setCurrentItem(position, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshConfig()
        // A page link copied elsewhere (88yytxdata://<base64 {openUrl}>) opens when the app comes back.
        AppViewModel.handleClipboardJump()
    }

    fun currentPagePath(): String? {
        // Goes through createFragment rather than fragmentRefs, so a path is found even when the
        // weak reference has been cleared; fragments other than WebPageView give null.
        val fragment = pagerAdapter.createFragment(mBinding.viewPager.currentItem)
        return if (fragment is WebPageView) {
            fragment.pagePath()
        } else {
            null
        }
    }
}
