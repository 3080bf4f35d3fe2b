package app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The thread a handler's async method runs on: 0 main, 1 serial queue, 2 thread pool.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeThread {
    /**
     * Unannotated methods, like the default, run on the main thread (0).
     */
    int thread() default 0;
}
