package org.lorlazo.tablemodel.renderer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.table.TableCellRenderer;

/**
 * Renderer stages of a column when set on a getter, or of every column when set on the bean class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE, ElementType.METHOD })
public @interface ARendererStages {
    /**
     * @return the stages, run in this order; each needs a public constructor taking a String
     */
    Class<? extends IRendererStage>[] stages() default {};

    /**
     * @return the constructor argument of the stage at the same index
     */
    String[] stagesParameters() default {};

    /**
     * @return the base renderer of the column; <code>TableCellRenderer.class</code> means the
     *         table's own
     */
    Class<? extends TableCellRenderer> tableCellRenderer() default TableCellRenderer.class;
}
