package org.lorlazo.tablemodel.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell with a base renderer, then passes the component through each stage in order.
 */
public class PipelineTableCellRenderer implements TableCellRenderer {

    private final TableCellRenderer renderer;

    private final IRendererStage[] stages;

    /**
     * @param aRenderer
     *            , the base renderer
     * @param aStages
     *            , the stages, run in array order
     */
    public PipelineTableCellRenderer(final TableCellRenderer aRenderer,
            final IRendererStage[] aStages) {
        renderer = aRenderer;
        stages = aStages;
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(final JTable aTable, final Object aValue,
            final boolean aIsSelected, final boolean aHasFocus, final int aRow, final int aColumn) {
        // The base renderer runs first, so every stage sees its component and may change it.
        Component component = renderer.getTableCellRendererComponent(aTable, aValue, aIsSelected,
                aHasFocus, aRow, aColumn);
        for (final IRendererStage stage : stages)
        {
            // Each stage gets the previous result and may return another component, and the last
            // one is shown. With no stages, the base component is shown as it is.
            component = stage.render(component, aTable, aValue, aIsSelected, aHasFocus, aRow,
                    aColumn);
        }
        return component;
    }
}
