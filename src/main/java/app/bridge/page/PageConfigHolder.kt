package app.bridge.page

/**
 * 页面配置数据提供接口
 */
interface PageConfigHolder {
    /**
     * The page's current configuration.
     */
    fun pageConfig(): PageConfig

    fun refresh(config: PageConfig?)
}
