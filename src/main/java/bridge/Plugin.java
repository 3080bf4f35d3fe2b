/*
 * Declares a plugin that exposes its Bridge and its name, and can release the resources it holds.
 */
package bridge;

public interface Plugin {

    /**
     * 对应的Bridge
     */
    Bridge getBridge();

    /**
     * 释放plugin持有的资源
     */
    void release();

    /**
     * 返回当前插件名称
     */
    String getName();
}
