/*
 * Hosts one full-screen page fragment and exposes it as the page model. The fragment comes from
 * the router via the "target_fragment" extra, or is a BridgeWebViewFragment. onCreate either
 * recovers the restored WebPageView or calls initView, which attaches the fragment and then
 * applies any fixed orientation from the extras. onNewIntent passes new extras to the existing
 * fragment. Every orientation change, whether from the extras or the device sensor, goes through
 * requestOrientation, which checks the page's supported bit mask and the fragment before changing
 * the requested orientation.
 */
package com.zendemex.module.bridge.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.OrientationEventListener
import androidx.fragment.app.Fragment
import app.api.BridgeSource
import app.bridge.BridgeFragment
import app.bridge2.WebPageView
import app.bridge2.WebHelper
import app.bridge.page.PageModelProvider
import app.lifecycle.BaseActivity
import com.zendemex.library.router.annotation.RouterAnno
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.library.router.impl.RouterRequest
import com.zendemex.library.router.support.ParameterSupport

@RouterAnno(
    path = "activity_bridge",
)
class BridgeContainerActivity : BaseActivity(), PageModelProvider {

    /**
     * Set by initView or recovered in onCreate after a restore.
     */
    var currentFragment: WebPageView? = null
    /**
     * Holds the last orientation requested here or reported by onConfigurationChanged;
     * requestOrientation skips a request equal to it.
     */
    var currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    // Bit mask of allowed orientations: 2 portrait, 8 landscape, 16 reverse landscape
    val supportedOrientation: Int by lazy {
        // Read once; a missing extra gives 2, so only portrait requests pass the mask, e.g. a
        // landscape request with bit 8 gives 8 and 2 = 0.
        intent?.extras?.getInt("page_supported_orientation", 2) ?: 2
    }
    var orientationEnabled = true
    /**
     * Lazy, so the listener is built on first enable in onResume.
     */
    val orientationListener: OrientationEventListener by lazy {
        object: OrientationEventListener(this) {
            override fun onOrientationChanged(rotation: Int) {
                if (!orientationEnabled) return
                // rotation is in degrees. Bands of 40 degrees around 90 and 270, and 20 degrees
                // either side of 0, pick a target. Angles between the bands change nothing, so the
                // screen keeps its last orientation near band edges; e.g. 100 requests reverse
                // landscape with bit 16.
                if (rotation > 70 && rotation < 110) {
                    requestOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 16)
                } else if (rotation > 250 && rotation < 290) {
                    requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 8)
                } else if ((rotation in 0..20) || (rotation in 340..360)) {
                    requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 2)
                }
            }
        }
    }

    /**
     * Null when the current fragment is not a BridgeFragment.
     */
    override val pageModel: BridgeSource?
        get() = (currentFragment as? BridgeFragment<*>)

    fun initView() {
        // This extra is a route path. If it is absent or the router yields no fragment, the
        // default web fragment is used and gets all the extras.
        val targetRouteEntry = ParameterSupport.getString(intent, "target_fragment")
        var fragment = if (targetRouteEntry != null) {
            DGRouter.with(targetRouteEntry)
                .putAll(intent.extras)
                .navigate()
        } else {
            null
        }
        if (fragment == null) {
            fragment = BridgeWebViewFragment()
            fragment.arguments = intent?.extras
        }
        // Back handling and orientation checks call into WebPageView, so any other fragment
        // type is rejected here.
        if (fragment !is WebPageView) throw RuntimeException("Fragment need impl IDGBridgeFragment")

        currentFragment = fragment
        // Retained, so the instance outlives configuration changes such as the rotations this
        // activity requests.
        fragment.retainInstance = true
        attachFragment(fragment, intent.extras)
        applyPageOrientation()
    }

    fun attachFragment(fragment: Fragment, bundle: Bundle?) {
        fragment.arguments = bundle
        val trans = supportFragmentManager.beginTransaction()
        trans.add(android.R.id.content, fragment)
        // commit throws once state is saved, for example when reached from onNewIntent late in the
        // lifecycle, and the failed transaction counts as committed; the fallback attaches the
        // fragment in a new one, accepting that it may be lost on restore.
        try {
            trans.commit()
        } catch (e: Exception) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // A page that blocks back consumes the press. Otherwise goBack lets the page step back in
        // its own history, and the activity's default back runs only when it can't.
        if (currentFragment != null && !currentFragment!!.isAllowBackPressed) {
            return
        }
        if (currentFragment != null && !currentFragment!!.goBack()) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        currentOrientation = newConfig.orientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the fragment manager has already re-added the fragment, so it is found
        // again instead of a second one being attached; the last WebPageView in the list wins.
        if (currentFragment == null && savedInstanceState != null) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is WebPageView) {
                    currentFragment = fragment
                }
            }
        }
        if (currentFragment == null) {
            initView()
        }
    }



    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // An existing fragment takes the new extras, or an empty Bundle when there are none; with
        // no fragment, initView builds one from the new intent.
        currentFragment?.updateArguments(intent?.extras ?: Bundle()) ?: initView()
    }

    override fun onResume() {
        super.onResume()
        // Paired with disable in onStop, so sensor updates stop once the activity is no longer
        // visible.
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()
        orientationListener.disable()
    }

    fun applyPageOrientation() {
        val screenOrientation = intent?.extras?.getString("page_orientation")
        // Absent or empty means no fixed orientation; any value other than the two landscape names
        // falls to portrait.
        if (screenOrientation.isNullOrEmpty()) return
        when(screenOrientation) {
            "landscape-left" -> requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 8)
            "landscape-right" -> requestOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 16)
            else -> requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 2)
        }
    }

    private fun requestOrientation(screenOrientation: Int, webOrientation: Int) {
        // A request passes only when it differs from currentOrientation, the fragment allows
        // orientation changes (or none exists yet), and its bit is in supportedOrientation; e.g.
        // bit 8 against mask 10 passes, against mask 2 it is ignored.
        if (currentOrientation != screenOrientation && (currentFragment == null || currentFragment!!.isScreenOrientationState)) {
            if ((webOrientation and supportedOrientation) != 0) {
                setRequestedOrientation(screenOrientation)
                currentOrientation = screenOrientation
            }
        }
    }

    companion object BridgeContainerRouter {

        @RouterAnno(
            path = "fragment_web_view"
        )
        /**
         * Opens this activity with the router's web view fragment name as the target, so initView
         * builds that fragment.
         */
        fun createWebViewIntent(request: RouterRequest): Intent {
            val intent = Intent(request.rawContext, BridgeContainerActivity::class.java)
            intent.putExtra("target_fragment", WebHelper.getWebViewFragmentName())
            return intent
        }
    }
}
