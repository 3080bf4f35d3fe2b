/*
 * Splash activity that runs the launch flow. Once privacy consent is stored, or after the consent
 * dialog is clicked, it asks LaunchConfigViewModel for a launcher config and observes the result.
 * A null config routes on at once. Otherwise setupSplash shows a Lottie animation or an image
 * sized from the config, and only if something was shown does setupSkipButton place the skip
 * button and start the countdown. Skip, countdown end and an empty config all lead to
 * routeAfterLaunch, which opens the incoming URL or the bridge home page and reports startup.
 * countDownTimer is the only state kept across calls.
 */
package com.zendemex.module.launcher.view

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView.ScaleType
import androidx.activity.viewModels
import app.view.binding.SplashBinding
import app.privacy.PrivacyDialogs
import app.launcher.LaunchConfigViewModel
import app.logging.Logger
import app.stat.StatManager
import app.stat.StatEvent
import app.storage.StorageManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import f.f.threadpool.TaskExecutor
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.library.router.impl.Callback
import com.zendemex.library.router.impl.DGNavigator
import com.zendemex.library.router.impl.DGRouter
import com.zendemex.library.router.impl.RouterErrorResult
import com.zendemex.library.router.impl.RouterRequest
import com.zendemex.library.router.impl.RouterResult
import com.zendemex.library.router.status.ComponentActivityStack
import com.zendemex.library.router.support.Action
import com.zendemex.library.router.support.CallbackAdapter
import com.zendemex.library.uikit.DGUIKit
import com.zendemex.library.uikit.dialog.DGDialogConfig
import com.zendemex.library.uikit.dialog.DGDialogFragment
import com.zendemex.library.uikit.dialog.IDGDialogControlListener
import com.zendemex.library.uikit.utils.DGPageUtils
import com.zendemex.library.uikit.utils.DGResource
import com.zendemex.module.base.viewbinding.BaseBindingActivity
import com.zendemex.module.base.constant.PageKey
import com.zendemex.module.model.config.LauncherConfigBean
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * App启动时先进入的Activity，可以做闪屏/启动业务等工作
 */
class LauncherActivity : BaseBindingActivity<SplashBinding>() {

    companion object {
        /**
         * Extra key for the URL to open; it is read only when the intent carries no data URI.
         */
        private const val PARAM_PUSH_URL = "open_url"
        /**
         * Local storage key under which reportSkipEvent keeps a JSON array of report events.
         */
        private const val PARAM_APP_REPORT_DATA = "YSS_APP_REPORT_DATA"
    }

    /**
     * Created only when the config has a positive countdown, so it may stay null; onDestroy
     * cancels it.
     */
    private var countDownTimer: CountDownTimer? = null

    private val viewModel: LaunchConfigViewModel by viewModels()

    // ==================================================
    // Override functions
    // ==================================================

    override fun initData() {
        super.initData()

        // With consent already stored, the config check starts at once; otherwise it waits for a
        // click in the dialog.
        if (PrivacyDialogs.isPrivacyAccepted()) {
            viewModel.checkLauncherConfig()
        } else {
            PrivacyDialogs.showPrivacyDialog(supportFragmentManager, object : IDGDialogControlListener {
                override fun onClick(
                    index: Int,
                    button: DGDialogConfig.Button,
                    fragment: DGDialogFragment
                ) {
                    // The button index is not checked, so framework initialization and the config
                    // check run after whichever button is clicked.
                    FrameworkFacade.initOnce()

                    viewModel.checkLauncherConfig()
                }
            })
        }
    }

    override fun initListener() {
        super.initListener()

        // A null bean means there is no splash to show, so the app routes on without showing one.
        viewModel.configLiveData.observe(this) { configBean ->
            if (configBean == null) {
                routeAfterLaunch()
            } else {
                applyConfig(configBean)
            }
        }
    }

    override fun initView() {
        super.initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 删除 intent 中的组件和 selector
        intent?.component = null
        intent?.selector = null

        // open_url 可能在 data 或 extra 中，依次取值
        val scheme: String? = intent?.dataString ?: intent?.getStringExtra(PARAM_PUSH_URL)
        // 根据判断launcher中是否有带参是否为空和taskId，如果带参则不finish
        if (TextUtils.isEmpty(scheme) && !isTaskRoot) {
            // With no URL and an activity already below this one in the task, the launcher closes
            // instead of running the splash a second time.
            Logger.warn("Launcher Home键退出桌面重入启动页")
            finish()
        } else {
            Logger.warn("Launcher launcher onCreate: normal launcher")
        }

        // Any exception from hiding the status bar is swallowed, so it cannot stop the launch.
        try {
            DGPageUtils.hideSystemStatusBar(this)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling drops pending ticks and onFinish, so a destroyed launcher does not route
        // again from the timer.
        if (null != countDownTimer) {
            countDownTimer!!.cancel()
        }
    }

    // ==================================================
    // Private functions
    // ==================================================

    /** false when the config has nothing to show and the app went on at once */
    private fun setupSplash(configBean: LauncherConfigBean): Boolean {
        val splashIv = mBinding.splashAnimation

        // A Lottie URL takes priority over the image. Only when both are empty does the method
        // route on and return false, which also skips the skip button and countdown.
        if (!TextUtils.isEmpty(configBean.lottie)) {
            splashIv.visibility = View.VISIBLE

            // Loops without end; the splash ends through skip or countdown, not by the animation
            // finishing.
            splashIv.repeatCount = ValueAnimator.INFINITE
            splashIv.setAnimationFromUrl(configBean.lottie)
            splashIv.playAnimation()
        } else if (!TextUtils.isEmpty(configBean.image)) {
            val kitImageEngine = DGUIKit.getInstance().imageEngine
            kitImageEngine.loadImage(splashIv, configBean.image)
            splashIv.visibility = View.VISIBLE
        } else {
            splashIv.visibility = View.GONE

            routeAfterLaunch()

            return false
        }

        // Defaults are CENTER_CROP with WRAP_CONTENT in both directions. They are overridden below
        // from imageWidth and imageHeight, which are given in dp.
        var scaleType = ScaleType.CENTER_CROP
        var width = ViewGroup.LayoutParams.WRAP_CONTENT
        var height = ViewGroup.LayoutParams.WRAP_CONTENT

        val imageWidth = configBean.imageWidth
        val imageHeight = configBean.imageHeight
        // Null or non-positive sizes count as absent.
        val hasWidth = imageWidth != null && imageWidth > 0
        val hasHeight = imageHeight != null && imageHeight > 0
        var widthBeyondScreen = false
        var heightBeyondScreen = false
        if (hasWidth) {
            val screenWidth = ScreenUtils.getScreenWidth()
            val needWidthPx = ConvertUtils.dp2px(imageWidth!!.toFloat())
            // Example: imageWidth 500 dp at density 3 needs 1500 px; on a 1080 px wide screen that
            // is too wide, so width becomes MATCH_PARENT.
            widthBeyondScreen = needWidthPx > screenWidth
            width = if (widthBeyondScreen) ViewGroup.LayoutParams.MATCH_PARENT else needWidthPx
        }

        if (hasHeight) {
            val screenHeight = ScreenUtils.getScreenHeight()
            val needHeightPx = ConvertUtils.dp2px(imageHeight!!.toFloat())
            heightBeyondScreen = needHeightPx > screenHeight
            height = if (heightBeyondScreen) ViewGroup.LayoutParams.MATCH_PARENT else needHeightPx
        }
        // Only the height overflows and no width is set, so the width fills the parent. FIT_CENTER
        // then keeps the whole image visible inside the view.
        if (heightBeyondScreen && !hasWidth) {
            scaleType = ScaleType.FIT_CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Mirror case: the width overflows with no height set, so the height fills the parent and
        // the image is fitted.
        if (widthBeyondScreen && !hasHeight) {
            scaleType = ScaleType.FIT_CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // With neither size given, the view fills the container both ways and keeps CENTER_CROP.
        if (!hasWidth && !hasHeight) {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = height
        }

        // The existing params object is changed in place rather than replaced.
        val params = splashIv.layoutParams
        params.width = width
        params.height = height
        splashIv.scaleType = scaleType

        // Color.WHITE is passed to DGResource.getColor as the fallback for the configured
        // background color.
        mBinding.splashContainer.setBackgroundColor(
            DGResource.getColor(
                configBean.backgroundColor,
                Color.WHITE
            )
        )

        // The whole container becomes tappable only when the config has a URL. The incoming intent
        // extras are forwarded along with that URL.
        if (!TextUtils.isEmpty(configBean.url)) {
            mBinding.splashContainer.setOnClickListener {
                DGRouter.with(this)
                    .url(configBean.url)
                    .putAll(intent?.extras)
                    .forward()
            }
        }
        return true
    }

    private fun setupSkipButton(configBean: LauncherConfigBean) {
        // The default margin is the status bar height, but at least 16 dp. It is used for any
        // offset the config leaves null.
        var defaultMargin = BarUtils.getStatusBarHeight().coerceAtLeast(ConvertUtils.dp2px(16f))

        val xOffset = configBean.skippedBtnXOffset
        var xMargin = defaultMargin
        // A configured offset, in dp, replaces the default rather than adding to it.
        if (null != xOffset) {
            xMargin = ConvertUtils.dp2px(xOffset)
        }

        val yOffset = configBean.skippedBtnYOffset
        var yMargin = defaultMargin
        if (null != yOffset) {
            yMargin = ConvertUtils.dp2px(yOffset)
        }

        val container = mBinding.skippedContainer
        val param = container.layoutParams as FrameLayout.LayoutParams
        // Positions: 0 is top-start, 2 is bottom-end, 3 is bottom-start, and any other value is
        // top-end.
        when (configBean.skippedBtnPosition) {
            0 -> {
                param.gravity = Gravity.TOP or Gravity.START
                param.leftMargin = xMargin
                // Top placements add defaultMargin to the y offset; bottom placements use the y
                // offset alone. Example: a status bar of 72 px and a yOffset of 10 dp at density 3
                // give a topMargin of 72 + 30 = 102 px.
                param.topMargin = defaultMargin + yMargin
            }
            2 -> {
                param.gravity = Gravity.BOTTOM or Gravity.END
                param.rightMargin = xMargin
                param.bottomMargin = yMargin
            }
            3 -> {
                param.gravity = Gravity.BOTTOM or Gravity.START
                param.leftMargin = xMargin
                param.bottomMargin = yMargin
            }
            else -> {
                param.gravity = Gravity.TOP or Gravity.END
                param.rightMargin = xMargin
                param.topMargin = defaultMargin + yMargin
            }
        }

        val skippedTv = mBinding.skippedText
        // With no title the text is hidden, so there is nothing to tap to skip, but the countdown
        // below still runs.
        if (TextUtils.isEmpty(configBean.skippedBtnTitle)) {
            skippedTv.visibility = View.GONE
        } else {
            skippedTv.visibility = View.VISIBLE
            // 先透明度黑色，然后根据配置色值覆盖
            val defaultBgColor = DGResource.getColor("#80000000")
            // The configured color replaces the half-transparent black default, which is passed as
            // the fallback.
            val bgColor = DGResource.getColor(configBean.skippedBtnBackgroundColor, defaultBgColor)
            val bgDrawable = GradientDrawable()
            bgDrawable.setColor(bgColor)
            // 胶囊
            bgDrawable.cornerRadius = ConvertUtils.dp2px(100f).toFloat()

            container.background = bgDrawable

            skippedTv.text = configBean.skippedBtnTitle
            skippedTv.setTextColor(DGResource.getColor(configBean.skippedBtnTitleColor, Color.WHITE))
            // Records the skip locally before routing. The countdown keeps running, but its
            // onFinish routes again only if this activity is still on top.
            skippedTv.setOnClickListener {
                reportSkipEvent()
                routeAfterLaunch()
            }
        }

        // countdown is in seconds. Zero or less routes on immediately, so the splash shows only
        // until the next page opens.
        if (configBean.countdown > 0) {
            startCountdown(configBean.countdown, configBean.skippedBtnTitle)
        } else {
            routeAfterLaunch()
        }
    }

    private fun applyConfig(configBean: LauncherConfigBean) {
        // The skip button and countdown are set up only when a splash is shown; otherwise
        // setupSplash has already routed.
        if (setupSplash(configBean)) {
            setupSkipButton(configBean)
        }
    }

    private fun openBridgeActivity() {
        // Opens the bridge home page with a fade transition. Only onSuccess acts, finishing the
        // launcher 500 ms later; cancel and error leave the launcher open.
        val navigator: DGNavigator = DGRouter.with(this)
            .host(PageKey.Bridge.module)
            .path(PageKey.Bridge.ACTIVITY_BRIDGE_HOME)
            .afterStartAction(object : Action {
                override fun run() {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }

            })

        navigator.forward(object : Callback {
            override fun onSuccess(result: RouterResult) {
                TaskExecutor.executeDelayed(500) {
                    finish()
                }
            }

            override fun onCancel(request: RouterRequest?) {
            }

            override fun onError(errorResult: RouterErrorResult) {
            }

            override fun onEvent(result: RouterResult?, errorResult: RouterErrorResult?) {
            }
        })
    }

    private fun startCountdown(countdown: Int, title: String?) {
        // Pads to two digits, so 5 seconds shows as 05.
        val numFormat = DecimalFormat("00")
        val containsTitle = !TextUtils.isEmpty(title)
        // Runs for countdown seconds and ticks once a second.
        countDownTimer = object : CountDownTimer(countdown * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (containsTitle) {
                    // Rounds the remaining time up. Example: with countdown 3, the first tick near
                    // 3000 ms shows "title 03", and a tick at 400 ms left still shows 01.
                    val countdownSecond = Math.ceil(millisUntilFinished / 1000.0).toInt()
                    // Zero is never written to the label; onFinish takes over at that point.
                    if (countdownSecond > 0) {
                        mBinding.skippedText.text = title + " " + numFormat.format(countdownSecond)
                    }
                }
            }

            override fun onFinish() {
                // 仅当启动页仍在栈顶时才继续跳转
                val taskStack = ComponentActivityStack.getInstance()
                // If a URL tap or skip already opened another page, the finished timer does
                // nothing.
                if (taskStack.topActivity is LauncherActivity) {
                    routeAfterLaunch()
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * 没有 open_url 时进入主页，否则打开 open_url，失败或取消时再进入主页
     */
    private fun routeAfterLaunch() {
        // The data URI is read first, then the open_url extra. Unlike onCreate, an empty data
        // string also falls back to the extra.
        var scheme = intent?.dataString
        if (TextUtils.isEmpty(scheme)) {
            scheme = intent?.getStringExtra(PARAM_PUSH_URL)
        }

        if (scheme.isNullOrEmpty()) {
            // No URL: open the bridge home page and report the main scene with a null URL.
            openBridgeActivity()

            reportStartup("main", null)
        } else {
            // The report is sent before routing, so it goes out even if the URL then fails.
            reportStartup("share_h5", scheme)

            DGRouter.with(this)
                .url(scheme)
                .putAll(intent.extras)
                .forward(object : CallbackAdapter() {
                    // Only cancel and error are overridden here; both fall back to the bridge home
                    // page after the adapter's own handling.
                    override fun onCancel(request: RouterRequest?) {
                        super.onCancel(request)

                        openBridgeActivity()
                    }

                    override fun onError(errorResult: RouterErrorResult) {
                        super.onError(errorResult)

                        openBridgeActivity()
                    }
                })
        }
    }

    private fun reportSkipEvent() {
        StorageManager.apply {
            // Reads the stored array under the report key, or starts an empty one when no value is
            // stored. A stored value that is not a JSON array makes the JSONArray constructor
            // throw.
            val globalJson = repository.getOpenLocalData(PARAM_APP_REPORT_DATA)

            val dataArray = if (globalJson?.value == null) {
                JSONArray()
            } else {
                JSONArray(globalJson.value)
            }

            // The event is built as a JSON string stamped with the current time in milliseconds,
            // appended, and the whole array is written back.
            val skipEventJson = "{\"eid\":\"YSS_LAUNCHPAGE_SKIP\",\"exp2\":\"SKIP\",\"time\":${System.currentTimeMillis()}}"
            dataArray.put(JSONObject(skipEventJson))

            repository.setOpenLocalData(PARAM_APP_REPORT_DATA, dataArray.toString())
        }
    }

    private fun reportStartup(sceneName: String?, openUrl: String?) {
        // A null or empty scene name is reported as "other".
        var scenes = sceneName
        if (scenes.isNullOrEmpty()) {
            scenes = "other"
        }

        // 更新打点根目录，然后上报启动
        StatManager.getInstance().recentRoot = scenes
        // openUrl is null for the main scene and is passed to putExtra as is, after recentRoot has
        // been set to the same scene.
        StatEvent.create("evt_startup")
            .putExtra("scenes", scenes)
            .putExtra("open_url", openUrl)
            .uploadNow()
        Logger.info("------>launcher: 上报APP启动:$scenes openUrl:$openUrl")
    }
}
