/*
 * Answers a bridge read of session-level shared data. An open request reads a key-only entry, and
 * any other request reads one scoped to the calling page's address and the request's source, with
 * no uid. The raw text passes through any converter registered for Any before being returned with
 * its key.
 */
package app.bridge.event.media

import app.bridge.event.BaseBridgeHandler
import app.bridge.page.PageConfigHolder
import app.bridge2.ResultCode
import app.storage.StorageManager
import com.zendemex.module.bridge.bean.BridgeStorageReq
import com.zendemex.module.bridge.bean.BridgeStorageResp
import app.api.BridgeCallback
import app.api.BridgeResponse
import app.api.BridgeSource
import app.api.BridgeThread
import app.convert.ConverterRegistry

/**
 * 获取会话级共享数据
 *
 */
class GetSessionGlobalDataBridge : BaseBridgeHandler<BridgeStorageReq>() {
    override fun getName() = "getSessionGlobalData"

    override fun handle(source: BridgeSource, param: BridgeStorageReq): BridgeResponse {
        if (param.key.isNullOrEmpty()) {
            return BridgeResponse.fail(ResultCode.PARAMETER_RANGE_ERROR.errCode, "key 不可为空")
        }
        val store = if (param.open) {
            StorageManager.repository.getOpenSessionData(param.key!!)?.value
        } else {
            StorageManager.repository.getSessionData(param.key!!, resolvePageAddress(source), param.source)?.value
        }

        // Conversion happens before the emptiness test, which still checks the raw text, so a null
        // or empty entry is reported as DATA_DOES_NOT_EXIST regardless of the converted value.
        val value = ConverterRegistry.getInstance().getConverter(Any::class.java)?.convert(store) ?: store

        return if (store.isNullOrEmpty()) {
            BridgeResponse.fail(ResultCode.DATA_DOES_NOT_EXIST.errCode, ResultCode.DATA_DOES_NOT_EXIST.errMsg)
        } else {
            BridgeResponse.success(BridgeStorageResp(param.key, value))
        }
    }

    @BridgeThread(thread = 2)
    override fun handle(source: BridgeSource, param: BridgeStorageReq, callback: BridgeCallback) {
        super.handle(source, param, callback)
    }

    /**
     * Prefers pageHost and falls back to pageUrl when the host is null or empty. The cast requires
     * the source to be a PageConfigHolder.
     */
    fun resolvePageAddress(source: BridgeSource): String {
        val pageInfoBean = (source as PageConfigHolder).pageConfig().pageInfoBean
        return if (pageInfoBean.pageHost.isNullOrEmpty()) pageInfoBean.pageUrl else pageInfoBean.pageHost
    }
}
