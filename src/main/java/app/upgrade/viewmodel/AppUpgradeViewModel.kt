/*
 * Decides whether to show an upgrade dialog when the bridge home page resumes, and shows it.
 * checkOnResume throttles checks, loads the cached version bean and asks UpgradeChecker for the
 * server's one. A new or changed bean replaces the cache and resets the tip counters.
 * evaluateUpgrade then applies the reminder time, the force flag, the version comparison and
 * frequency control. showUpdateDialog checks that the app is in the foreground and that a target
 * exists, shows the dialog and records the tip. Tapping update tries an app market first when the
 * server asks for one, and otherwise opens the update URL.
 */
package app.upgrade.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.logging.Logger
import app.storage.StorageManager
import app.upgrade.PreferredMarket
import app.upgrade.UpgradeChecker
import app.upgrade.dialog.UpdateDialogFragment
import app.util.AppInfo
import com.blankj.utilcode.util.ToastUtils
import com.zendemex.library.base.FrameworkFacade
import com.zendemex.module.bridge.view.BridgeHomePageActivity
import com.zendemex.module.network.biz.BizCallback
import com.zendemex.module.upgrade.bean.AppVersionBean

class AppUpgradeViewModel {

    companion object {
        /**
         * Compares dot-separated numeric segments from left to right, padding the shorter version
         * with zeros. For example, "1.10" vs "1.9" gives 10 > 9, so true. "1.0" vs "1" are equal,
         * so false. Null or empty input gives false, and so does a non-numeric segment, whose
         * NumberFormatException is caught.
         */
        private fun isNewerThan(versionNewer: String?, versionOlder: String?): Boolean {
            try {
                if (versionNewer.isNullOrEmpty() || versionOlder.isNullOrEmpty()) {
                    return false
                }
                val newerSplits = versionNewer?.split("\\.".toRegex())?.toTypedArray() ?: emptyArray()
                val olderSplits = versionOlder?.split("\\.".toRegex())?.toTypedArray() ?: emptyArray()
                val lengthNew = newerSplits.size
                val lengthOld = olderSplits.size
                for (i in 0 until lengthNew.coerceAtLeast(lengthOld)) {
                    val old = if (i < lengthOld) olderSplits[i].toInt() else 0
                    val new = if (i < lengthNew) newerSplits[i].toInt() else 0
                    if (new != old) {
                        return new > old
                    }
                }
            } catch (ignored: Exception) {
            }
            return false
        }
    }

    val upgradeChecker: UpgradeChecker by lazy {
        UpgradeChecker()
    }
    /**
     * Set only after a successful response. While it is null, no throttling applies.
     */
    private var lastCheckTime: Long? = null
    /**
     * Holds the version last cached or shown. It is lazily loaded from storage, compared with each
     * response to detect changes, and compared again to avoid showing the same dialog twice.
     */
    private var currentVersion: AppVersionBean? = null

    fun checkOnResume(activity: Activity) {
        val tempTime = lastCheckTime
        var sinceLastCheck = -1L
        if (tempTime != null) {
            sinceLastCheck = System.currentTimeMillis() - tempTime
            // 2 * 60 * 1000 = 120000 ms, so a resume within two minutes of the last successful
            // check does nothing.
            if (sinceLastCheck < 2 * 60 * 1000) {
                return
            }
        }

        // Only BridgeHomePageActivity triggers a check. The smart cast from this check is what
        // lets activity be passed on as a FragmentActivity.
        if (activity !is BridgeHomePageActivity) {
            return
        }
        if (currentVersion == null) {
            currentVersion = StorageManager.storage.getObject("upgrade_app_version_info",
                    AppVersionBean::class.java)
        }
        upgradeChecker.checkUpgrade(object : BizCallback<AppVersionBean>() {
            override fun onSuccess(versionBean: AppVersionBean?) {
                // Recorded even when the response body is null, so that case is throttled too.
                lastCheckTime = System.currentTimeMillis()
                // A new or changed version replaces the cache and resets the tip count and tip
                // time, restarting frequency control for it (before a dialog below counts).
                if (currentVersion == null || versionBean != currentVersion) {
                    // A null response leaves the cache and counters untouched and skips
                    // evaluation.
                    versionBean?.let {
                        StorageManager.apply {
                            storage.putObject("upgrade_app_version_info", versionBean)
                            storage.removeValues("upgrade_app_version_tip_count",
                                    "upgrade_app_version_tip_time")
                        }
                    }
                }
                versionBean?.let {
                    evaluateUpgrade(it, activity)
                }
            }
        })
    }

    private fun evaluateUpgrade(versionInfo: AppVersionBean, activity: FragmentActivity) {
        val nowTime = System.currentTimeMillis()

        // 指定了下次提醒时间，当前时间不得小于它
        versionInfo.updateTime.let {
            // updateTime is compared in seconds, not milliseconds. A value of 0 or less means no
            // reminder time is set.
            if (it > 0L) {
                val updateTime = versionInfo.updateTime
                val nowTimeSeconds = System.currentTimeMillis() / 1000
                if (updateTime > nowTimeSeconds) {
                    Logger.info("AppUpgradeViewModel 还未到提醒升级的时间")
                    return
                }
            }
        }

        // A forced upgrade skips the isNoneUpgrade flag, the version comparison and frequency
        // control.
        if (versionInfo.isForceUpgrade) { // 与版本高低无关
            Logger.info("AppUpgradeViewModel 强制升级")
            showUpdateDialog(versionInfo, activity)
        } else if (!isNewerThan(versionInfo.version, AppInfo.getVersionName()) ||
                versionInfo.isNoneUpgrade) { // 当前版本不低于服务端的版本
            Logger.info("AppUpgradeViewModel APP不需要提示升级")
            return
        } else { // 当前版本低于服务端的版本
            // 频率控制
            // interval秒内只提示一次；times大于0时最多提示times次
            val interval = versionInfo.interval
            val storage = StorageManager.storage
            val tipCount = storage.getInt("upgrade_app_version_tip_count")
            val tipTime = storage.getLong("upgrade_app_version_tip_time")
            val times = versionInfo.times
            // For example, with interval 3600 and the last tip 10 minutes ago, 600000 < 3600000,
            // so the dialog is skipped. With times 3 and tipCount 3, it is skipped as well. A
            // times value below 1 removes the count limit, and a tipTime of 0 or less disables the
            // interval check.
            if ((tipTime > 0 && nowTime - tipTime < interval * 1000L) || (times >= 1 && tipCount >= times)) {
                Logger.info("AppUpgradeViewModel APP频率控制不需要提示升级")
                return // 规定时间内已提醒过了
            }

            showUpdateDialog(versionInfo, activity)
        }
    }

    private fun showUpdateDialog(versionInfo: AppVersionBean, activity: FragmentActivity) {
        // 如果APP在后台，无需提醒
        if (!FrameworkFacade.appStatus.isForeground) {
            Logger.info("AppUpgradeViewModel app在后台，不提示")
            return
        }
        // 更新没有跳转路径，则不提示
        val updateUrl = versionInfo.updateUrl
        // The dialog needs somewhere to go: either an update URL, or a market route with a
        // non-empty market list.
        if (updateUrl.isNullOrEmpty() && !versionInfo.isUpdateInMarket) {
            Logger.info("AppUpgradeViewModel 无跳转路径, 不提示")
            return
        } else if (updateUrl.isNullOrEmpty() && versionInfo.isUpdateInMarket && (versionInfo.marketList.isNullOrEmpty())) {
            Logger.info("AppUpgradeViewModel 无跳转路径, 无可用市场，不跳转")
            return
        }

        // APP信息一致，无需重复提醒。
        var fragment = activity.supportFragmentManager.findFragmentByTag("UpdateDialogFragment") as UpdateDialogFragment?
        fragment?.let {
            // An added dialog for an equal version is left as it is. A different version falls
            // through and refills and shows the same fragment.
            if (it.isAdded && currentVersion == versionInfo) {
                Logger.info("AppUpgradeViewModel app信息一致，不重复提示")
                return
            }
        }
        // 获取或创建弹框
        if (fragment == null || activity != fragment.context) {
            fragment = UpdateDialogFragment()
        }
        val url = versionInfo.updateUrl
        // Assigned before showing, so the duplicate check above matches on the next resume.
        currentVersion = versionInfo

        fragment.setAppName(AppInfo.getAppName())
        fragment.setTitle(versionInfo.title)
        fragment.setChangelog(versionInfo.changelog)
        fragment.setForceUpgrade(versionInfo.isForceUpgrade)
        fragment.setOnUpdateClickListener(View.OnClickListener {
            // 如果需要通过市场升级，则跟进情况尝试打开市场，若打开失败则跳转手机系统默认浏览器
            if (!versionInfo.isUpdateInMarket || !openMarket(activity, versionInfo.marketList)) {
                openUrl(activity, url)
            }
        })
        fragment.showDialog(activity.supportFragmentManager, "UpdateDialogFragment")

        // Runs after every dialog shown, forced ones included, so forced prompts also use up the
        // times quota and restart the interval.
        val storage = StorageManager.storage
        val tipCount = storage.getInt("upgrade_app_version_tip_count")
        StorageManager.apply {
            storage.putInt("upgrade_app_version_tip_count",
                    tipCount + 1)
            storage.putLong("upgrade_app_version_tip_time",
                    System.currentTimeMillis())
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun openUrl(activity: Activity, updateUrl: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(updateUrl)
            // Launches the browser in its own task, kept out of the recents list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, including no handler for the URI, ends in a short toast instead of a
            // crash.
            ToastUtils.showShort("无法打开链接")
        }

    }

    private fun openMarket(activity: Activity, marketList: List<String>?): Boolean {
        if (marketList.isNullOrEmpty()) {
            return false
        }
        // 选择应用市场
        // 首选市场可用则用它，否则用最靠前的可用市场
        var targetMarket: String? = null
        val lastMarket = PreferredMarket.get()
        // The preferred market is used only if its package is installed and it is in the server's
        // list.
        if (AppInfo.getPackageInfo(lastMarket) != null && marketList.contains(lastMarket)) {
            targetMarket = lastMarket
        }
        // Otherwise the first installed market in list order wins. Later matches never replace it.
        for (market in marketList) {
            if (targetMarket == null && AppInfo.getPackageInfo(market) != null) {
                targetMarket = market
            }
        }

        if (TextUtils.isEmpty(targetMarket)) {
            Logger.info("AppUpgradeViewModel 没有可用的应用市场")
            return false
        }

        // A market details URI for this app's own package, limited to targetMarket through
        // setPackage.
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(targetMarket)
            // If no activity in the chosen market handles the URI, false is returned so the caller
            // falls back to the URL.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                return false
            }
        } catch (e: ActivityNotFoundException) {
            Logger.info("AppUpgradeViewModel 打开市场失败，未找到入口")
            return false
        } catch (e: Exception) {
            Logger.info("AppUpgradeViewModel 打开市场失败:%s", e.message)
            return false
        }
        // Reached only after startActivity returned without throwing.
        return true

    }

}
