package org.lorlazo.tablemodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Options of a bean class shown by a {@link org.lorlazo.tablemodel.impl.BeanTableModel}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ABeanTableModel {
    /**
     * @return true to add every public getter as a read-only column
     */
    boolean autoAddAllGetters() default true;

    /**
     * @return comma-separated names of the getters left out of auto-discovery
     */
    String excludeGetters() default "";

    /**
     * @return true to guard every read and write of the model with a read-write lock
     */
    boolean isTreadSafe() default false;
}
