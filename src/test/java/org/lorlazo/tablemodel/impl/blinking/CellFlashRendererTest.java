/*
 * Tests four flash renderers that wrap a DefaultTableCellRenderer and decorate only cells the
 * CellFlashProvider reports as flashing. Each test renders the flashing and the quiet cell through
 * render and checks colours, borders or font style. The provider answers in model coordinates
 * while render passes view coordinates, so every assertion also depends on the renderer mapping
 * through the sorter and the column move.
 */
package org.lorlazo.tablemodel.impl.blinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.junit.Before;
import org.junit.Test;
import org.lorlazo.tablemodel.blinking.CellFlashProvider;

/**
 * The cell at model row 0, column 1 flashes. The table is sorted in reverse and its columns are
 * swapped, so that cell is shown at view row 1, column 0; view row 0, column 0 is a quiet cell.
 */
public class CellFlashRendererTest {

    private JTable table;

    /**
     * The provider returns this object for the flashing cell, and the animated test replaces it
     * between renders.
     */
    private Object flash = Boolean.TRUE;

    private final CellFlashProvider provider = new CellFlashProvider() {
        public boolean isFlashOn(final int aRow, final int aCol) {
            return aRow == 0 && aCol == 1;
        }

        public Object getFlashOn(final int aRow, final int aCol) {
            return isFlashOn(aRow, aCol) ? flash : null;
        }
    };

    @Before
    public void setUp() {
        table = new JTable(new Object[][] { { "a", "flashing" }, { "b", "quiet" } },
                new Object[] { "key", "value" });
        final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(0,
                SortOrder.DESCENDING)));
        table.setRowSorter(sorter);
        table.moveColumn(1, 0);
    }

    /**
     * Renders view column 0 of the given view row as unselected. The text check confirms that view
     * row 1 holds the flashing cell, so a sorting or column mix-up fails here and not as a wrong
     * style.
     */
    private JComponent render(final TableCellRenderer aRenderer, final int aRow,
            final boolean aHasFocus) {
        final Component c = aRenderer.getTableCellRendererComponent(table, table
                .getValueAt(aRow, 0), false, aHasFocus, aRow, 0);
        assertEquals(aRow == 1 ? "flashing" : "quiet", ((JLabel) c).getText());
        return (JComponent) c;
    }

    @Test
    public void colorRendererColoursOnlyTheFlashingCell() {
        final TableCellRenderer renderer = new CellFlashColorRenderer(
                new DefaultTableCellRenderer(), provider, Color.RED, Color.WHITE);
        JComponent c = render(renderer, 1, false);
        assertEquals(Color.RED, c.getBackground());
        assertEquals(Color.WHITE, c.getForeground());
        // The same renderer instance draws the quiet cell right after the flashing one, so this
        // also catches red or white carried over on the reused component.
        c = render(renderer, 0, false);
        assertEquals(table.getBackground(), c.getBackground());
        assertEquals(table.getForeground(), c.getForeground());
    }

    @Test
    public void borderRendererFramesTheFlashingCell() {
        final TableCellRenderer renderer = new CellFlashBorderRenderer(
                new DefaultTableCellRenderer(), provider, Color.BLUE);
        assertEquals(Color.BLUE, ((LineBorder) render(renderer, 1, true).getBorder())
                .getLineColor());
        // With focus, the quiet cell keeps the look-and-feel focus border, while the flashing
        // cell's blue line border replaces it. Without focus, the default empty border is
        // expected.
        assertSame(UIManager.getBorder("Table.focusCellHighlightBorder"), render(renderer, 0,
                true).getBorder());
        assertTrue(render(renderer, 0, false).getBorder() instanceof EmptyBorder);
    }

    @Test
    public void fontRendererWritesTheFlashingCellInBoldItalicAndItsColour() {
        final TableCellRenderer renderer = new CellFlashFontRenderer(
                new DefaultTableCellRenderer(), provider, Color.GREEN);
        JComponent c = render(renderer, 1, false);
        assertEquals(Font.BOLD | Font.ITALIC, c.getFont().getStyle());
        assertEquals(Color.GREEN, c.getForeground());
        c = render(renderer, 0, false);
        assertEquals(Font.PLAIN, c.getFont().getStyle());
        assertEquals(table.getForeground(), c.getForeground());
    }

    @Test
    public void animatedRendererFadesFromTheFlashColourToTheCellsOwn() throws Exception {
        final TableCellRenderer renderer = new CellFlashAnimatedColorRenderer(
                new DefaultTableCellRenderer(), provider);
        // The test treats the argument as a fade time in milliseconds: after an hour's setting,
        // the cell still shows the full red start colour.
        flash = new AnimatedCellFlasher(3600 * 1000);
        assertEquals(Color.RED, render(renderer, 1, false).getBackground());
        assertEquals(table.getBackground(), render(renderer, 0, false).getBackground());

        flash = new AnimatedCellFlasher(2000);
        Thread.sleep(100);
        final Color own = table.getBackground();
        // Red has a green component of 0, so a value strictly between 0 and the cell's own green
        // shows a partial blend after 100 of 2000 ms.
        final int green = render(renderer, 1, false).getBackground().getGreen();
        assertTrue(green + " between 0 and " + own.getGreen(), green > 0 && green < own.getGreen());

        // Sleeping for twice the 20 ms fade means the fade has ended, leaving the cell's own
        // background.
        flash = new AnimatedCellFlasher(20);
        Thread.sleep(40);
        assertEquals(own, render(renderer, 1, false).getBackground());
    }
}
