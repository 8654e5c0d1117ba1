package org.lorlazo.tablemodel.blinking;

/**
 * Tells the flashing cell renderers which cells are flashing. Rows and columns are model indexes.
 */
public interface CellFlashProvider
{

   /**
    * @param row model row index
    * @param col model column index
    * @return true when the cell is flashing now
    */
   boolean isFlashOn(int row, int col);

   /**
    * @param row model row index
    * @param col model column index
    * @return the flash state of the cell, or null when it is not flashing
    */
   Object getFlashOn(int row, int col);
}
