package org.lorlazo.tablemodel.renderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * One step of a cell's rendering in a {@link PipelineTableCellRenderer}. An implementation has a
 * public constructor taking one String, its parameter from {@link ARendererStages}.
 */
public interface IRendererStage {

    /**
     * @param aComponent
     *            , the component produced so far
     * @param aTable
     *            , the table
     * @param aValue
     *            , the cell value
     * @param aIsSelected
     *            , true when the cell is selected
     * @param aHasFocus
     *            , true when the cell has the focus
     * @param aRow
     *            , view row index
     * @param aColumn
     *            , view column index
     * @return the component to show
     */
    Component render(Component aComponent, JTable aTable, Object aValue, boolean aIsSelected,
            boolean aHasFocus, int aRow, int aColumn);
}
