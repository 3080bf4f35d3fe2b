package app.bridge.page

/**
 * 页面配置数据提供接口
 */
interface PageConfigHolder {
    /**
     * Null means no configuration is available yet.
     */
    fun pageConfig(): PageConfig?

    fun refresh(config: PageConfig?)
}
