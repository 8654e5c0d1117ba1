package org.lorlazo.tablemodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a column of a {@link org.lorlazo.tablemodel.impl.BeanTableModel}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ABeanTableModelProperty {
    /**
     * @return the column name; empty means the getter's bean name
     */
    String name() default "";

    /**
     * @return true when the column is edited through the bean's setter
     */
    boolean isEditable() default false;

    /**
     * @return the key that orders the columns
     */
    String orderKey() default "";
}
