/*
 * Supplies bridge environment data: the web environment comes from the app config service, and the
 * launch source is read from and written to StatManager and mapped to a numeric code. The session
 * id stays fixed for the life of this instance, and the channel and first-launch queries return
 * constants.
 */
package com.zendemex.module.bridge.service.impl

import app.stat.StatManager
import app.bridge.callback.BridgeEnvironment
import com.zendemex.library.router.annotation.ServiceAnno
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGConfigService
import java.util.UUID

@ServiceAnno(BridgeEnvironment::class)
class BridgeSystemServiceImpl : BridgeEnvironment {
    /**
     * Generated once per instance, so every getSessionId call on that instance returns the same
     * UUID.
     */
    private val mSessionId = UUID.randomUUID().toString()
    //正式/测试环境
    override fun environment(): String {
        return DGServiceManager.get(IDGConfigService::class.java)!!.getAppEnvironmentConfig().webEnv
    }

    //启动来源
    fun getLaunchFrom(): String? {
        return StatManager.getInstance().recentRoot
    }

    //启动来源对应的编码
    override fun getLaunchFromCode(): Int {
        val launchFrom = getLaunchFrom()
        // For example, main gives 1, push gives 2, share_h5 gives 3, and null or any other source
        // gives 0.
        return when (launchFrom) {
            "push" -> {
                2
            }
            "main" -> {
                1
            }
            "share_h5" -> {
                3
            }
            else -> {
                0
            }
        }
    }

    override fun getSessionId(): String {
        return mSessionId
    }

    fun setLaunchFrom(from: String?) {
        StatManager.getInstance().recentRoot = from
    }

    //安装渠道号
    fun installChannel(): String? {
        return null
    }

    //是否第一次启动
    fun isFirstLaunch(): Boolean {
        return false
    }

    //推广渠道号
    fun promotionChannel(): String? {
        return null
    }


}
