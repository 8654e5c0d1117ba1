/*
 * Shows a Swing window with a quote table built from the annotations on Quote, where a timer
 * changes one random price every half second and the price cell flashes, then fades back over one
 * second. The model holds the rows, and a CellFlashProvider tells the price column's renderer
 * which row is flashing. Two arrays indexed by model row hold each row's last update time and its
 * AnimatedCellFlasher; the timer writes them and the renderer reads them, both on the event
 * thread.
 */
package org.lorlazo.tablemodel.example;

import java.awt.Color;
import java.awt.Component;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;

import org.lorlazo.tablemodel.ABeanTableModelProperty;
import org.lorlazo.tablemodel.blinking.CellFlashProvider;
import org.lorlazo.tablemodel.impl.BeanTableModel;
import org.lorlazo.tablemodel.impl.blinking.AnimatedCellFlasher;
import org.lorlazo.tablemodel.impl.blinking.CellFlashAnimatedColorRenderer;
import org.lorlazo.tablemodel.renderer.ARendererStages;
import org.lorlazo.tablemodel.renderer.IRendererStage;

/**
 * Example: quotes whose price changes every half second and flashes red, then fades.
 */
public class QuotesExample {

    /**
     * Model index of the price column: orderKey "2" places Price after Symbol ("1") and before
     * Note ("3").
     */
    private static final int PRICE = 1;

    /** A stage of the example: writes unselected cells in the colour given as its parameter. */
    public static class Colour implements IRendererStage {
        private final Color colour;

        public Colour(final String aColour) {
            // Color.decode reads the stage parameter, such as "#0000C0" from the Symbol getter,
            // and throws NumberFormatException on text it cannot parse.
            colour = Color.decode(aColour);
        }

        public Component render(final Component aComponent, final JTable aTable,
                final Object aValue, final boolean aIsSelected, final boolean aHasFocus,
                final int aRow, final int aColumn) {
            if (!aIsSelected)
            {
                aComponent.setForeground(colour);
            }
            return aComponent;
        }
    }

    public static class Quote {
        private final String symbol;
        private double price;
        private String note = "";

        public Quote(final String aSymbol, final double aPrice) {
            symbol = aSymbol;
            price = aPrice;
        }

        @ABeanTableModelProperty(name = "Symbol", orderKey = "1")
        @ARendererStages(stages = Colour.class, stagesParameters = "#0000C0")
        public String getSymbol() {
            return symbol;
        }

        @ABeanTableModelProperty(name = "Price", orderKey = "2")
        public double getPrice() {
            return price;
        }

        /**
         * Price is not editable in the table, but the timer's updateRow writes through this
         * setter.
         */
        public void setPrice(final double aPrice) {
            price = aPrice;
        }

        @ABeanTableModelProperty(name = "Note", isEditable = true, orderKey = "3")
        public String getNote() {
            return note;
        }

        public void setNote(final String aNote) {
            note = aNote;
        }
    }

    public static void main(final String[] aArgs) {
        SwingUtilities.invokeLater(QuotesExample::show);
    }

    private static void show() {
        final BeanTableModel<Quote> model = new BeanTableModel<Quote>(Quote.class);
        model.parseAnnotation();
        for (final String symbol : new String[] { "ACME", "GLOBEX", "INITECH", "UMBRELLA" })
        {
            model.add(new Quote(symbol, 100));
        }
        final JTable table = new JTable(model);
        model.installRenderer(table);

        // A time of zero keeps a row from flashing until its first change.
        final long[] updated = new long[model.getRowCount()];
        final AnimatedCellFlasher[] flashers = new AnimatedCellFlasher[updated.length];
        final CellFlashProvider provider = new CellFlashProvider() {
            public boolean isFlashOn(final int aRow, final int aCol) {
                // A row flashes for 1000 ms after its last change, the same as its flasher's life,
                // so the flash ends as the fade does.
                return aCol == PRICE && System.currentTimeMillis() - updated[aRow] < 1000;
            }

            public Object getFlashOn(final int aRow, final int aCol) {
                // Hands the renderer the row's flasher while the flash lasts, and null otherwise.
                return isFlashOn(aRow, aCol) ? flashers[aRow] : null;
            }
        };
        table.getColumnModel().getColumn(PRICE).setCellRenderer(
                new CellFlashAnimatedColorRenderer(new DefaultTableCellRenderer(), provider));

        final Random random = new Random();
        final int[] ticks = new int[1];
        // Repaints every 50 ms for the fade; changes one price every tenth tick.
        new Timer(50, event -> {
            // Ticks 0, 10, 20 and so on change a price, one every 500 ms at 50 ms a tick; the
            // one-element array lets the lambda count.
            if (ticks[0]++ % 10 == 0)
            {
                final int row = random.nextInt(updated.length);
                // The new price is the old one plus a whole step from -10 to +10, since
                // nextInt(21) gives 0 to 20.
                final double price = model.getValueAt(row).getPrice() + random.nextInt(21) - 10;
                model.updateRow(Double.valueOf(price), row, PRICE);
                updated[row] = System.currentTimeMillis();
                // A new flasher restarts the fade from its own creation time.
                flashers[row] = new AnimatedCellFlasher(1000);
            }
            table.repaint();
        }).start();

        final JFrame frame = new JFrame("Quotes");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JScrollPane(table));
        frame.pack();
        frame.setVisible(true);
    }
}
