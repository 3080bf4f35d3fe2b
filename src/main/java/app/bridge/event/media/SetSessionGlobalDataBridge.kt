/*
 * Writes session-level shared data from a bridge call. It checks the key first, then converts the
 * data to text with the converter the bridge config chooses. The value is saved as an open
 * key-only entry or scoped to the page address and scope.
 */
package app.bridge.event.media

import app.bridge.Bridge
import app.bridge.page.PageConfigHolder
import app.bridge2.ResultCode
import app.storage.StorageManager
import com.zendemex.module.bridge.bean.BridgeStorageReq
import app.api.BridgeCallback
import app.api.BridgeParamHandler
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread

/**
 * 设置会话级共享数据
 *
 */
class SetSessionGlobalDataBridge : BridgeParamHandler<BridgeStorageReq>() {
    override fun getName() = "setSessionGlobalData"

    override fun handle(source: BridgeSource, param: BridgeStorageReq): BridgeResponse {
        if (param.key.isNullOrEmpty()) {
            return BridgeResponse.fail(ResultCode.PARAMETER_RANGE_ERROR.errCode, "key 不可为空")
        }
        val value = Bridge.getConfig(source).findJsonConverter(param.data).convert(param.data) as String?
        if (param.open) {
            StorageManager.repository.setOpenSessionData(param.key!!, value)
        } else {
            // Unlike the local setter, no uid is passed here. The page address comes from
            // resolvePageAddress, which needs a PageConfigHolder source.
            StorageManager.repository.setSessionData(param.key!!, value, resolvePageAddress(source), param.scope)
        }
        return BridgeResponse.ok()
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: BridgeStorageReq, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }

    /**
     * Uses pageHost, falling back to pageUrl when the host is null or empty.
     */
    fun resolvePageAddress(source: BridgeSource): String {
        val pageInfoBean = (source as PageConfigHolder).pageConfig().pageInfoBean
        return if (pageInfoBean.pageHost.isNullOrEmpty()) pageInfoBean.pageUrl else pageInfoBean.pageHost
    }
}
