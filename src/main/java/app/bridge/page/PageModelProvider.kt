package app.bridge.page

import app.api.BridgeSource

/**
 * 实现[PageModelProvider]的类可以提供当前页面模型
 */
interface PageModelProvider {
    /**
     * 获取当前页面模型
     *
     * @return 当前页面模型
     */
    val pageModel: BridgeSource?
}
