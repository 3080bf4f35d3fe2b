package app.bridge.page;

import app.api.BridgeSource;

/**
 * 实现{@link PageModelProvider}的类可以提供当前页面模型
 */
public interface PageModelProvider {
    /**
     * 获取当前页面模型
     *
     * @return 当前页面模型
     */
    BridgeSource getPageModel();
}
