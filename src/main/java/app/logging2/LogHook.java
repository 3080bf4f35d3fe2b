package app.logging2;

/**
 * 日志钩子。
 */
public interface LogHook {
}
