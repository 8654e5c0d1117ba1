package org.lorlazo.tablemodel.impl.blinking;

import javax.swing.table.TableCellRenderer;

import org.lorlazo.tablemodel.blinking.CellFlashProvider;

/**
 * Abstract cell renderer for flashing cell. This renderer delegate main rendering to a {@link TableCellRenderer}.
 */
public abstract class AbstractCellFlashRenderer
   implements TableCellRenderer
{

   /**
    * Draws the cell content; subclasses decorate the component it returns and never build their
    * own.
    */
   protected final TableCellRenderer delegate;
   /**
    * Queried with model indexes, not view indexes.
    */
   protected final CellFlashProvider provider;

   /**
    * Build a instance of abstract flashing cell renderer.
    *
    * @param aDelegate delegate cell renderer, may be not null
    * @param aProvider provider of flashing cell state, may be not null
    */
   public AbstractCellFlashRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider)
   {
      delegate = aDelegate;
      provider = aProvider;
   }

}
