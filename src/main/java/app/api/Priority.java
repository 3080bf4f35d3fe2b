package app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Order of an {@link OverrideFunction} among the functions of one name, 0..100, highest first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Priority {
    /**
     * Unannotated overrides get 0, the lowest value in the range.
     */
    int priority() default 0;
}
