package org.lorlazo.tablemodel;

import java.awt.Color;

/**
 * This interface offer pluggable way to set dynamic color of cell.
 * Implement it to really customize JTable's cell rendering.
 */
public interface CellColorProvider
{

   /**
    * Returns a foreground color for given cell and row.
    * A column is given as physical index inside the view.
    * A row is given as physical index inside the view.
    *
    * @param rowIndex  a row index of cell.
    * @param colIndex   a cell's column index.
    * @return a foreground color
    */
   Color getForeground(int rowIndex, int colIndex);

   /**
    * Return a background color for given cell and row.
    * A column is given as physical index inside the view.
    * A row is given as physical index inside the view.
    *
    * @param rowIndex a row's index of cell.
    * @param colIndex   a cell's column index.
    * @return a background color.
    */
   Color getBackground(int rowIndex, int colIndex);
}
