package org.lorlazo.tablemodel.impl.blinking;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.lorlazo.tablemodel.blinking.CellFlashProvider;

/**
 * This class provide a Table cell's renderer highlighting flashing cell by drawing rectangle border over it.
 * <p/>
 * This class delegates rendering to another cell renderer, which draw the content of cell.
 * {@link CellFlashBorderRenderer} implements a this pseudo decorator (a delegate) pattern to provide cell's
 * highlighting on <tt>JTable</tt>
 */
public class CellFlashBorderRenderer
   extends AbstractCellFlashRenderer
   implements TableCellRenderer
{

   /**
    * Line border in the flash color, built once per renderer and shared by every flashing cell.
    */
   protected final Border raised;
   protected final static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
   /**
    * Read from the look and feel once when the class loads, so a later look and feel change is not
    * picked up.
    */
   protected final static Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

   /**
    * Build renderer by providing cell content renderer, cols & rows to be highlighted, and border color used for cell highlighting.
    *
    * @param aDelegate    delegate cell renderer, may be not null
    * @param aProvider provider of flashing cell state, may be not null
    * @param aBorderColor color to use for cell border.
    */
   public CellFlashBorderRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider, Color aBorderColor)
   {
      super(aDelegate, aProvider);

      raised = BorderFactory.createLineBorder(aBorderColor);
   }

   /**
    * Use (#FF9999, pastel red) as default border color.
    *
    * @param aDelegate Cell renderer to delegate cell content rendering task.
    * @param aProvider provider of flashing cell state, may be not null
    * @see CellFlashBorderRenderer#CellFlashBorderRenderer(javax.swing.table.TableCellRenderer, org.lorlazo.tablemodel.blinking.CellFlashProvider, java.awt.Color)
    */
   public CellFlashBorderRenderer(TableCellRenderer aDelegate, CellFlashProvider aProvider)
   {
      this(aDelegate, aProvider, Color.decode("#FF9999"));
   }

   /**
    * Render a new border around cell.<br/>
    * If the cell at <tt>row</tt> and <tt>column</tt> is flashing, then border will be <tt>raised</tt>, else the focus
    * border or an empty border is used.
    *
    * @param aTable        table including given peace of data
    * @param value      Value displayed in given cell of table
    * @param isSelected value of isSelected from {@link TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, Object, boolean, boolean, int, int)}
    * @param hasFocus   value of hasFocus from {@link TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, Object, boolean, boolean, int, int)}
    * @param row    view row index of cell
    * @param column view column index of cell
    * @return the rendering component
    */
   public Component getTableCellRendererComponent(JTable aTable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      Component c = delegate.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);
      int mCol = aTable.convertColumnIndexToModel(column);
      int mRow = aTable.convertRowIndexToModel(row);
      // Assumes the delegate returns a JComponent; otherwise this throws ClassCastException.
      JComponent jc = (JComponent) c;
      // Buttons only paint a border when told to, so this keeps the flash border visible.
      if (jc instanceof AbstractButton)
      {
         ((AbstractButton) jc).setBorderPainted(true);
      }
      // Flashing takes precedence over focus, so a focused flashing cell shows the flash border.
      if (this.provider.isFlashOn(mRow, mCol))
      {
         jc.setBorder(raised);
      }
      else if (hasFocus)
      {

         jc.setBorder(CellFlashBorderRenderer.focusBorder);
      }
      else
      {
         // A one-pixel empty border keeps content aligned with cells that show a one-pixel line
         // border.
         jc.setBorder(CellFlashBorderRenderer.noFocusBorder);
      }

      return c;
   }
}
