/*
 * Answers the "getSystemInfo" bridge call with one map of device, app, channel, permission,
 * network and memory values. Values that do not change at runtime are put in once, when the
 * handler is created. handle writes the per-call values into that same map and returns it, so each
 * reply also holds every key written by any earlier call. The callback overload only passes
 * through to the base implementation and carries the BridgeThread annotation with thread = 2.
 */
package app.bridge.event.handlers

import android.os.Build
import app.bridge.callback.BridgeEnvironment
import app.bridge.event.BaseBridgeHandler
import app.channel.ChannelManager
import app.device.SystemUtils
import app.device.id.DeviceIdUtils
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGAuthService
import app.network.ip.IpUtils
import app.stat.StatManager
import app.storage.MemoryUsage
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ScreenUtils
import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread
import org.json.JSONObject

/**
 * Bridge handler 获取系统参数
 */
class GetSystemInfoHandler : BaseBridgeHandler<JSONObject>() {

    override fun getName() = "getSystemInfo"

    /**
     * Public, mutable and shared by all calls to this handler instance; it is passed to
     * BridgeResponse.success on each call.
     */
    @JvmField
    val infoMap = mutableMapOf<String, Any?>().apply {
        put("brand", Build.BRAND) // 手机制造商
        put("rom", RomUtils.getRomInfo().name) // ROM 信息
        put("model", Build.MODEL) //手机型号
        put("clientVersion", AppUtils.getAppVersionName())
        // The screen height is divided by pixelRatio (the density) and truncated, e.g. 2400 / 2.75 = 872.7 gives 872.
        put("screenHeight", (ScreenUtils.getScreenHeight().div(ScreenUtils.getScreenDensity())).toInt())
        // Width uses the same division, e.g. 1080 / 2.75 = 392.7 gives 392.
        put("screenWidth", (ScreenUtils.getScreenWidth().div(ScreenUtils.getScreenDensity())).toInt())
        // pixelRatio is the raw density float, not rounded.
        put("pixelRatio", ScreenUtils.getScreenDensity())
        put("language", LanguageUtils.getSystemLanguage()?.toLanguageTag())
        put("system", "Android ${Build.VERSION.RELEASE}") // 系统版本
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val bridgeEnv = DGServiceManager.get(BridgeEnvironment::class.java)
        // Without a BridgeEnvironment, the launch, channel and permission keys are not written on
        // this call, and any values from an earlier call stay in the map.
        if (bridgeEnv != null) {
            infoMap["launchFrom"] = bridgeEnv.getLaunchFromCode()

            infoMap["isFirstLaunch"] = ChannelManager.isFirstLaunch()
            infoMap["environment"] = bridgeEnv.environment()
            infoMap["sessionId"] = bridgeEnv.getSessionId()
            infoMap["channel"] = ChannelManager.getChannel()
            // installChannel repeats channel, while promotionChannel comes from the first-install
            // channel.
            infoMap["installChannel"] = ChannelManager.getChannel()
            infoMap["promotionChannel"] = ChannelManager.getFirstInstallChannel()

            infoMap["microphoneAuthorized"] = PermissionUtils.isGranted(
                    android.Manifest.permission.RECORD_AUDIO
            )
            // PermissionUtils.isGranted is true only when every listed permission is granted, so
            // one denied location permission gives false.
            infoMap["locationAuthorized"] = PermissionUtils.isGranted(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            infoMap["storageAuthorized"] = PermissionUtils.isGranted(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            infoMap["cameraAuthorized"] = PermissionUtils.isGranted(
                    android.Manifest.permission.CAMERA
            )
        }
        // Window size is the source view's pixel size divided by density and truncated, e.g. 1080
        // / 3.0 = 360; with no view it is 0.
        infoMap["windowHeight"] = ((source.uiController().sourceView()?.height ?: 0)
                .div(ScreenUtils.getScreenDensity())).toInt()
        infoMap["windowWidth"] = ((source.uiController().sourceView()?.width ?: 0)
                .div(ScreenUtils.getScreenDensity())).toInt()
        infoMap["notificationAuthorized"] = NotificationUtils.areNotificationsEnabled()

        val authSvc =
                DGServiceManager.get(IDGAuthService::class.java)
        // uid is null when no auth service is registered.
        infoMap["uid"] = authSvc?.uid

        infoMap["deviceId"] = DeviceIdUtils.getDeviceId()
        infoMap["mem"] = MemoryUsage.getTotalPssMb().toInt()

        infoMap["ip"] = StatManager.getInstance().getIpv4()
        infoMap["ipv6"] = StatManager.getInstance().getIpv6()
        infoMap["carrier"] = IpUtils.getCarrierName()
        infoMap["jsVersion"] = param.optString("jsVersion")
        infoMap["mem"] = SystemUtils.getPssMemoryMb()
        infoMap["freeMemory"] = SystemUtils.getAvailableMemoryMb()
        infoMap["totalMemory"] = SystemUtils.getTotalMemoryMb()

        // The lbs key is always present with a null value.
        infoMap["lbs"] = null
        return BridgeResponse.success(infoMap)

    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }
}
