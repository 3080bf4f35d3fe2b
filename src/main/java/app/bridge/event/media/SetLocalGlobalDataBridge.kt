/*
 * Writes locally stored shared data from a bridge call. The request data is converted to text with
 * the JSON converter the bridge config picks for it. It is then saved either as an open, key-only
 * entry or scoped to the page address, uid and scope.
 */
package app.bridge.event.media

import app.bridge.Bridge
import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import app.bridge2.ResultCode
import app.storage.StorageManager
import com.zendemex.module.bridge.bean.BridgeStorageReq
import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread

/**
 * 设置用户本地共享数据
 */
class SetLocalGlobalDataBridge : BaseBridgeHandler<BridgeStorageReq>() {
    override fun getName() = "setLocalGlobalData"

    override fun handle(source: BridgeSource, param: BridgeStorageReq): BridgeResponse {
        // Runs before the key check, so conversion happens even for a request that is then
        // rejected. The result is cast to String?, and any other result type fails the cast here.
        val value = Bridge.getConfig(source).findJsonConverter(param.data).convert(param.data) as String?
        if (param.key.isNullOrEmpty()) {
            return BridgeResponse.fail(ResultCode.PARAMETER_RANGE_ERROR.errCode, "key 不可为空")
        }
        if (param.open) {
            StorageManager.repository.setOpenLocalData(param.key!!, value)
        } else {
            StorageManager.repository.setLocalData(param.key!!, value, resolvePageAddress(source), param.uid, param.scope)
        }
        return BridgeResponse.ok()
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: BridgeStorageReq, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }

    /**
     * Same rule as the readers: pageHost, else pageUrl when the host is null or empty, with the
     * source cast to PageConfigHolder.
     */
    fun resolvePageAddress(source: BridgeSource): String {
        val pageInfoBean = (source as PageConfigHolder).pageConfig().pageInfoBean
        return if (pageInfoBean.pageHost.isNullOrEmpty()) pageInfoBean.pageUrl else pageInfoBean.pageHost
    }
}
