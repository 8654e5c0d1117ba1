package org.lorlazo.tablemodel.impl.blinking;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.lorlazo.tablemodel.blinking.CellFlashProvider;

/**
 * This class provide a Table cell's renderer highlighting flashing cell by modify its background (and/or foreground) color.
 * <p/>
 * This class delegates rendering to another cell renderer, which draw the content of cell.
 * {@link CellFlashAnimatedColorRenderer} implements a this pseudo decorator (a delegate) pattern to provide cell's
 * highlighting on <tt>JTable</tt>
 * <p/>
 * Background color is updated depending of <tt>aBackground</tt> parameter. It provide primitive color support.<p/>
 *
 */
public class CellFlashAnimatedColorRenderer
    extends AbstractCellFlashRenderer
{
   final Color bgrd;
   final Color fgrd;

   /**
    * Build renderer by providing cell content renderer, cols & rows to be highlighted, and background color of cell.
    *
    * @param aDelegate   delegate cell renderer, may be not null
    * @param aProvider  provider of flashing cell state, may be not null
    * @param aBackground color to apply as JTable's cell background
    * @param aForeground  color to apply as JTable's cell foreground
    */
   public CellFlashAnimatedColorRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider, Color aBackground, Color aForeground)
   {
      super(aDelegate, aProvider);
      fgrd = aForeground;
      bgrd = aBackground;
   }

   /**
    * @see #CellFlashAnimatedColorRenderer(TableCellRenderer, CellFlashProvider, Color, Color)
    */
   public CellFlashAnimatedColorRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider, Color aBackground)
   {
      this(aDelegate, aProvider, aBackground, null);
   }

   /**
    * Builds renderer using {@link Color#RED} as default background color.
    *
    * @param aDelegate delegate cell renderer, may be not null
    * @param aProvider provider of flashing cell state, may be not null
    */
   public CellFlashAnimatedColorRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider)
   {
      this(aDelegate, aProvider, Color.RED);
   }

   /**
    * Set new foreground and background color to a cell.
    * <p/>
    * <tt>aCol</tt> and <tt>aRow</tt> view indexes are converted to model indexes before querying the provider.
    *
    * @see TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, Object, boolean, boolean, int, int)
    */
   public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aCol)
   {
      // Clears colors left from a previous flash, since a DefaultTableCellRenderer reuses one
      // component and would otherwise keep them.
      if (delegate instanceof DefaultTableCellRenderer)
      {
         ((DefaultTableCellRenderer) delegate).setBackground(null);
         ((DefaultTableCellRenderer) delegate).setForeground(null);
      }

      Component c = delegate.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aCol);
      // The provider works in model coordinates, so sorting or moved columns must be undone first.
      int mCol = aTable.convertColumnIndexToModel(aCol);
      int mRow = aTable.convertRowIndexToModel(aRow);

      // Assumes the provider returns AnimatedCellFlasher instances; any other type throws
      // ClassCastException.
      AnimatedCellFlasher cell = (AnimatedCellFlasher) provider.getFlashOn(mRow, mCol);
      if (cell != null)
      {
         if (bgrd != null)
         {
            // Blends the delegate's own background toward bgrd according to the flash state.
            c.setBackground(cell.getGradient(c.getBackground(), bgrd));
         }
         // A null foreground leaves the delegate's foreground untouched.
         if (fgrd != null)
         {
            c.setForeground(fgrd);
         }
      }

      return c;
   }
}
