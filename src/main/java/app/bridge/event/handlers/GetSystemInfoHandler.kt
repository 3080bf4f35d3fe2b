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
import common.net.stat.DGBizLog
import app.storage.MemoryUsage
import f.b.a.d.d_2
import f.b.a.d.r
import f.b.a.d.t
import f.b.a.d.u
import f.b.a.d.x
import f.b.a.d.z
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
     * Static values are filled once per handler instance. Every call writes into this same map, so
     * keys skipped in a call keep the values from an earlier call.
     */
    @JvmField
    val infoMap = mutableMapOf<String, Any?>().apply {
        put("brand", Build.BRAND) // 手机制造商
        put("rom", x.c().d()) // ROM 信息
        put("model", Build.MODEL) //手机型号
        put("clientVersion", d_2.h())
        // z.d() is divided by pixelRatio z.c() and truncated, e.g. 2400 / 2.75 = 872.7 gives 872.
        put("screenHeight", (z.d().div(z.c())).toInt())
        put("screenWidth", (z.e().div(z.c())).toInt())
        put("pixelRatio", z.c())
        put("language", r.b()?.toLanguageTag())
        put("system", "Android ${Build.VERSION.RELEASE}") // 系统版本
    }

    override fun handle(source: BridgeSource, param: JSONObject): BridgeResponse {
        val bridgeEnv = DGServiceManager.get(BridgeEnvironment::class.java)
        // Launch, channel and permission keys are written only when BridgeEnvironment is
        // registered.
        if (bridgeEnv != null) {
            infoMap["launchFrom"] = bridgeEnv.launchFromCode

            infoMap["isFirstLaunch"] = ChannelManager.instance.isFirstLaunch()
            infoMap["environment"] = bridgeEnv.environment()
            infoMap["sessionId"] = bridgeEnv.getSessionId()
            infoMap["channel"] = ChannelManager.instance.getChannel()
            infoMap["installChannel"] = ChannelManager.instance.getChannel()
            infoMap["promotionChannel"] = ChannelManager.instance.getFirstInstallChannel()

            infoMap["microphoneAuthorized"] = u.t(
                    android.Manifest.permission.RECORD_AUDIO
            )
            infoMap["locationAuthorized"] = u.t(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            infoMap["storageAuthorized"] = u.t(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            infoMap["cameraAuthorized"] = u.t(
                    android.Manifest.permission.CAMERA
            )
        }
        // A null source view reports 0 for both window dimensions.
        infoMap["windowHeight"] = ((source.uiController().sourceView()?.height ?: 0)
                .div(z.c())).toInt()
        infoMap["windowWidth"] = ((source.uiController().sourceView()?.width ?: 0)
                .div(z.c())).toInt()
        infoMap["notificationAuthorized"] = t.a()

        val authSvc =
                DGServiceManager.get(IDGAuthService::class.java)
        infoMap["uid"] = authSvc?.getUid()

        infoMap["deviceId"] = DeviceIdUtils.getDeviceId()
        infoMap["mem"] = MemoryUsage.getTotalPssMb().toInt()

        infoMap["ip"] = DGBizLog.getInstance().getIpv4()
        infoMap["ipv6"] = DGBizLog.getInstance().getIpv6()
        infoMap["carrier"] = IpUtils.getCarrierName()
        infoMap["jsVersion"] = param.optString("jsVersion")
        infoMap["mem"] = SystemUtils.getPssMemoryMb()
        infoMap["freeMemory"] = SystemUtils.getAvailableMemoryMb()
        infoMap["totalMemory"] = SystemUtils.getTotalMemoryMb()

        // lbs is written as null on every call.
        infoMap["lbs"] = null
        return BridgeResponse.success(infoMap)

    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: JSONObject, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }
}
