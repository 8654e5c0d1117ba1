package org.lorlazo.tablemodel.impl.blinking;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.lorlazo.tablemodel.blinking.CellFlashProvider;

/**
 * This class provide a Table cell's renderer highlighting flashing cell by modify its font style.
 * <br/>
 * Flashing cells are drawn in bold italic, and in the foreground colour when one is given; other
 * cells in plain style.
 * This class can be used with cell renderers returning <tt>JComponent</tt>s, such like <tt>AbstractButton</tt>s.
 * <p/>
 */
public class CellFlashFontRenderer
   extends AbstractCellFlashRenderer
{

   /** Font style applied to a flashing cell */
   final static int style = Font.BOLD | Font.ITALIC;
   /**
    * Foreground colour of a flashing cell; null leaves the delegate's.
    */
   final Color fgrd;

   /**
    * Build renderer by providing cell content renderer.
    *
    * @param aDelegate   delegate cell renderer, may not be null
    * @param aProvider  provider of flashing cell state, may not be null
    * @param aFgColor  foreground color of a flashing cell, may be null
    */
   public CellFlashFontRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider, Color aFgColor)
   {
      super(aDelegate, aProvider);
      fgrd = aFgColor;
   }

   /**
    * Set new Font style to a cell.
    * <p/>
    * <tt>aColumn</tt> and <tt>aRow</tt> view indexes are converted to model indexes before querying the provider.
    *
    * @see TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, Object, boolean, boolean, int, int)
    * @see Font#deriveFont(int)
    * @see Font#BOLD
    * @see java.awt.Font#ITALIC
    * @see java.awt.Font#PLAIN
    */
   @Override
   public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn)
   {
      // Resets any foreground kept by a reused DefaultTableCellRenderer component.
      if (delegate instanceof DefaultTableCellRenderer)
      {
         ((DefaultTableCellRenderer) delegate).setForeground(null);
      }
      Component c = delegate.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);
      int mCol = aTable.convertColumnIndexToModel(aColumn);
      int mRow = aTable.convertRowIndexToModel(aRow);

      // Assumes the delegate returns a JComponent; otherwise this throws ClassCastException.
      JComponent jc = (JComponent) c;
      Font f = jc.getFont();

      if (provider.isFlashOn(mRow, mCol))
      {
         jc.setFont(f.deriveFont(style));
         if (fgrd != null)
         {
            jc.setForeground(fgrd);
         }
      }
      else
      {
         // The style is set explicitly on every call because the delegate may reuse one component
         // whose font is still bold italic from a flashing cell.
         jc.setFont(f.deriveFont(Font.PLAIN));
      }

      return c;
   }
}
