/*
 * Tests BeanTableModel against small annotated beans: column discovery and order, declaration
 * errors and their bundle messages, unique rows with their insert, update and delete events, edits
 * through setters, locking and renderer stages. Most row tests run twice, on Person and on
 * SafePerson, which inherits its annotated getters and is marked isTreadSafe. The helpers build a
 * model, record events as "type first-last column" strings, and list ids or column names so that
 * assertions stay short.
 */
package org.lorlazo.tablemodel.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.junit.Test;
import org.lorlazo.tablemodel.ABeanTableModel;
import org.lorlazo.tablemodel.ABeanTableModelProperty;
import org.lorlazo.tablemodel.BeanTableModelException;
import org.lorlazo.tablemodel.renderer.ARendererStages;
import org.lorlazo.tablemodel.renderer.IRendererStage;

public class BeanTableModelTest {

    /** A bean with annotated getters: columns id, Note (editable) and tag. */
    public static class Person {
        private final String id;
        private String note = "";
        private Object tag;

        public Person(final String aId) {
            id = aId;
        }

        @ABeanTableModelProperty(orderKey = "1")
        public String getId() {
            return id;
        }

        @ABeanTableModelProperty(name = "Note", isEditable = true, orderKey = "2")
        public String getNote() {
            return note;
        }

        public void setNote(final String aNote) {
            note = aNote;
        }

        /** No setter takes an Object, so the column has no declared setter. */
        @ABeanTableModelProperty(orderKey = "3")
        public Object getTag() {
            return tag;
        }

        public void setTag(final String aTag) {
            tag = aTag;
        }

        @Override
        public boolean equals(final Object aOther) {
            // Rows match by id only, so a new Person with the same id finds, replaces or deletes
            // the row holding another instance.
            return aOther instanceof Person && id.equals(((Person) aOther).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /** The same columns, guarded by a real lock. */
    @ABeanTableModel(autoAddAllGetters = false, isTreadSafe = true)
    public static class SafePerson extends Person {
        public SafePerson(final String aId) {
            super(aId);
        }
    }

    private static final List<Class<? extends Person>> KINDS = Arrays.asList(Person.class,
            SafePerson.class);

    @SuppressWarnings("unchecked")
    private static BeanTableModel<Person> model(final Class<? extends Person> aClass,
            final String... aIds) {
        // The cast lets SafePerson back a Person-typed model; the rows added are plain Person even
        // then, which works because equality checks only for a Person with the same id.
        final BeanTableModel<Person> model = new BeanTableModel<Person>((Class<Person>) aClass);
        // Columns come from parseAnnotation, called once here before any row is added.
        model.parseAnnotation();
        for (final String id : aIds)
        {
            model.add(new Person(id));
        }
        return model;
    }

    /** Records each event as "type first-last col". */
    private static List<String> events(final BeanTableModel<?> aModel) {
        final List<String> events = new ArrayList<String>();
        aModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(final TableModelEvent aEvent) {
                // With TableModelEvent's constants, type 1 is INSERT, 0 UPDATE and -1 DELETE, and
                // a column of -1 means all columns, so "1 2-2 -1" is an insert of row 2.
                events.add(aEvent.getType() + " " + aEvent.getFirstRow() + "-"
                        + aEvent.getLastRow() + " " + aEvent.getColumn());
            }
        });
        return events;
    }

    private static List<String> ids(final BeanTableModel<Person> aModel) {
        final List<String> ids = new ArrayList<String>();
        for (final Person person : aModel.getValues())
        {
            ids.add(person.getId());
        }
        return ids;
    }

    /** @return each column's name, followed by " editable" when it is */
    private static List<String> columns(final BeanTableModel<?> aModel) {
        final List<String> columns = new ArrayList<String>();
        for (int i = 0; i < aModel.getColumnCount(); i++)
        {
            // Row 0 is passed even for models with no rows, so editability is expected to depend
            // on the column alone.
            columns.add(aModel.getColumnName(i) + (aModel.isCellEditable(0, i) ? " editable" : ""));
        }
        return columns;
    }

    @Test
    public void annotatedGettersAreOrderedNamedAndEditableColumns() {
        final BeanTableModel<Person> model = model(Person.class);
        // Names default to the bean name, so getId gives "id", while the name attribute gives
        // "Note"; orderKey 1, 2 and 3 fix the order.
        assertEquals(Arrays.asList("id", "Note editable", "tag"), columns(model));
        // The column class follows the getter's return type: String here, and int for Auto.getA
        // below.
        assertEquals(String.class, model.getColumnClass(0));
    }

    /**
     * Spaces around the listed names are expected to be ignored, since " getSecret " must still
     * exclude getSecret; getOther names no method of Auto.
     */
    @ABeanTableModel(excludeGetters = " getSecret ,getOther")
    public static class Auto {
        public String getB() {
            return "b";
        }

        public boolean isC() {
            return true;
        }

        public String getSecret() {
            return "s";
        }

        /** Annotated without a name: overrides its auto-discovered column. */
        @ABeanTableModelProperty(isEditable = true, orderKey = "0")
        public int getA() {
            return 1;
        }

        public void setA(final int aA) {
        }
    }

    @ABeanTableModel(autoAddAllGetters = false, excludeGetters = "getB")
    public static class NoAuto extends Auto {
    }

    /** @return what parsing the class logs */
    private static String parseLog(final BeanTableModel<?> aModel) {
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try
        {
            aModel.parseAnnotation();
        }
        finally
        {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    public void autoDiscoveredGettersAreColumnsUnlessExcludedOrAnnotated() {
        final BeanTableModel<Auto> model = new BeanTableModel<Auto>(Auto.class);
        // The log line appears only when autoAddAllGetters is false, so parsing Auto stays quiet
        // about it while NoAuto logs it.
        assertFalse(parseLog(model).contains("autoAddAllGetters is disable"));
        assertTrue(parseLog(new BeanTableModel<NoAuto>(NoAuto.class)).contains(
                "autoAddAllGetters is disable"));
        // getA is annotated and has setA, so its column is editable and comes first by orderKey
        // "0"; getB and isC become the plain columns b and c, and getSecret and getClass give
        // none.
        assertEquals(Arrays.asList("a editable", "b", "c"), columns(model));
        assertEquals(int.class, model.getColumnClass(0));
    }

    public static class NoSetter {
        /**
         * Marked editable, but there is no setValue, so parsing must fail.
         */
        @ABeanTableModelProperty(isEditable = true)
        public String getValue() {
            return "";
        }
    }

    public static class NotAGetter {
        /**
         * run returns void and is not named getX or isX, so it is not a getter.
         */
        @ABeanTableModelProperty
        public void run() {
        }
    }

    public static class SameName {
        /**
         * Two getters with the same explicit name must be rejected.
         */
        @ABeanTableModelProperty(name = "x")
        public String getA() {
            return "";
        }

        @ABeanTableModelProperty(name = "x")
        public String getB() {
            return "";
        }
    }

    /** A stage without the String constructor. */
    public static class BadStage implements IRendererStage {
        public Component render(final Component aComponent, final JTable aTable,
                final Object aValue, final boolean aIsSelected, final boolean aHasFocus,
                final int aRow, final int aColumn) {
            return aComponent;
        }
    }

    public static class BadPropertyStage {
        @ABeanTableModelProperty
        @ARendererStages(stages = BadStage.class)
        public String getValue() {
            return "";
        }
    }

    @ARendererStages(stages = BadStage.class)
    public static class BadGlobalStage {
    }

    public static class BadRenderer {
        @ABeanTableModelProperty
        @ARendererStages(tableCellRenderer = AbstractRenderer.class)
        public String getValue() {
            return "";
        }
    }

    /**
     * Abstract, so the model cannot create it as the column's base renderer.
     */
    public abstract static class AbstractRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
    }

    @SuppressWarnings("unchecked")
    private static String error(final Class<?> aClass) {
        try
        {
            new BeanTableModel<Object>((Class<Object>) aClass).parseAnnotation();
        }
        catch (final BeanTableModelException exception)
        {
            assertFalse(exception.getMessage(), exception.getMessage().contains("!"));
            return exception.getMessage();
        }
        fail("no error for " + aClass);
        return null;
    }

    @Test
    public void declarationErrorsGiveTheBundleMessages() {
        // A null bean class is itself an error, reported with the bundle text of key
        // BeanTableModel.0.
        assertEquals(Messages.getString("BeanTableModel.0"), error(null));
        assertEquals("The editable property value has a getter getValue but no setter",
                error(NoSetter.class));
        assertEquals("ABeanTableModelProperty is set on a method that is not a getter",
                error(NotAGetter.class));
        assertEquals("Two different getters give the column name x", error(SameName.class));
        // The stage message carries the property's toString, hence the match on the prefix only.
        assertTrue(error(BadPropertyStage.class).startsWith(
                "Failed to create a renderer stage of TableModelProperty[name=value"));
        // A failure of a class-level stage is wrapped, so its message nests the stage message
        // after "Failed to install global Renderer: ".
        assertEquals("Failed to install global Renderer: Failed to create a renderer stage of "
                + BadStage.class.getName(), error(BadGlobalStage.class));
        assertEquals("Failed to create the table cell renderer " + AbstractRenderer.class,
                error(BadRenderer.class));
    }

    @Test
    public void rowsAreUniqueAndFireTheirEvents() {
        for (final Class<? extends Person> kind : KINDS)
        {
            final BeanTableModel<Person> model = model(kind, "a", "b");
            final List<String> events = events(model);
            final Person b = new Person("b");
            // Trace from rows a and b: adding another a is refused with no event, c is inserted at
            // 2 ("1 2-2 -1"), the new b replaces row 1 ("0 1-1 -1") and d is inserted at 3 ("1 3-3
            // -1").
            assertFalse(model.add(new Person("a")));
            assertTrue(model.add(new Person("c")));
            assertTrue(model.addOrUpdateRow(b));
            assertTrue(model.addOrUpdateRow(new Person("d")));
            assertEquals(Arrays.asList("1 2-2 -1", "0 1-1 -1", "1 3-3 -1"), events);
            assertEquals(Arrays.asList("a", "b", "c", "d"), ids(model));
            // The replacing instance is the one now held, found by index or by an equal key.
            assertSame(b, model.getValueAt(1));
            assertSame(b, model.getValueAt(new Person("b")));
            assertEquals(2, model.getIdxFor(new Person("c")));
            assertEquals("c", model.getValueAt(2, 0));
            assertNull(model.getValueAt(4));
            assertNull(model.getValueAt(-1));
            assertEquals(-1, model.getIdxFor(new Person("z")));
            assertNull(model.getValueAt(new Person("z")));

            // After reset with a collection, rows and indexes follow the collection's order, so y
            // is at 1.
            model.reset(Arrays.asList(new Person("x"), new Person("y")));
            assertEquals(1, model.getIdxFor(new Person("y")));
            model.reset();
            assertEquals(0, model.getRowCount());
            assertEquals(-1, model.getIdxFor(new Person("x")));
        }
    }

    @Test
    public void deletesRemoveTheListedRowsOnly() {
        for (final Class<? extends Person> kind : KINDS)
        {
            final BeanTableModel<Person> model = model(kind, "a", "b", "c", "d", "e", "f", "g",
                    "h");
            final List<String> events = events(model);
            // Trace from a to h: deleting index 0 removes a ("-1 0-0 -1"), deleting c removes what
            // is then index 1, and a second delete of c, or of index 6 when six rows are left,
            // gives null and no event.
            assertEquals("a", model.deleteRowAt(0).getId());
            assertEquals("c", model.deleteRow(new Person("c")).getId());
            assertNull(model.deleteRow(new Person("c")));
            assertNull(model.deleteRowAt(6));
            assertEquals(Arrays.asList("b", "d", "e", "f", "g", "h"), ids(model));
            // Indexes shift after each delete: d moves from 3 to 1.
            assertEquals(1, model.getIdxFor(new Person("d")));

            // The varargs delete gets 3, 1, 1 on b d e f g h: the duplicate counts once and the
            // result is ascending, so f and d go; the events "-1 3-3 -1" then "-1 1-1 -1" show the
            // higher index removed first, so the lower one still points at d.
            assertArrayEquals(new int[] { 1, 3 }, model.deleteRows(3, 1, 1));
            assertEquals(Arrays.asList("b", "e", "g", "h"), ids(model));
            assertEquals(3, model.getIdxFor(new Person("h")));
            // deleteRows(1, 2) removes e and g, both ends included, with the single event "-1 1-2
            // -1".
            assertEquals(2, model.deleteRows(1, 2));
            assertEquals(1, model.getIdxFor(new Person("h")));
            // An end past the last row is clipped: from b h only h at 1 goes, so the count is 1.
            assertEquals(1, model.deleteRows(1, 10));
            assertEquals(Arrays.asList("b"), ids(model));
            assertEquals(0, model.getIdxFor(new Person("b")));
            assertEquals(Arrays.asList("-1 0-0 -1", "-1 1-1 -1", "-1 3-3 -1", "-1 1-1 -1",
                    "-1 1-2 -1", "-1 1-1 -1"), events);
        }
    }

    @Test
    public void edits() throws Exception {
        for (final Class<? extends Person> kind : KINDS)
        {
            final BeanTableModel<Person> model = model(kind, "a", "b");
            final List<String> events = events(model);
            final JTable table = new JTable(model);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Column 1 is Note; on the event thread the edit is accepted and fires an
                    // update of row 1, column 1.
                    table.setValueAt("edited", 1, 1);
                }
            });
            assertEquals("edited", model.getValueAt(1).getNote());
            assertEquals(Arrays.asList("0 1-1 1"), events);

            // Another thread is refused and logged
            model.setValueAt("refused", 0, 1);
            // A null is refused as well, and neither call fires an event, as the final event list
            // shows.
            model.setValueAt(null, 0, 1);
            assertEquals("", model.getValueAt(0).getNote());

            // tag has no declared setter: one is found from the value's class
            model.updateRow("t", new Person("a"), 2);
            // The key-based update reached row 0 and fired "0 0-0 2".
            assertEquals("t", model.getValueAt(0).getTag());
            // setTag takes only a String, so an Integer is refused; null is refused too, and both
            // calls return null and fire no event.
            assertNull(model.updateRow(Integer.valueOf(1), 0, 2));
            assertNull(model.updateRow(null, 0, 2));
            assertEquals("t", model.getValueAt(0).getTag());
            // On success, updateRow returns the bean held at that row.
            assertSame(model.getValueAt(1), model.updateRow("n", 1, 1));
            assertEquals("n", model.getValueAt(1).getNote());
            assertEquals(Arrays.asList("0 1-1 1", "0 0-0 2", "0 1-1 1"), events);
        }
    }

    @Test
    public void onlyAThreadSafeBeanBlocksReadersDuringAWrite() throws Exception {
        for (final Class<? extends Person> kind : KINDS)
        {
            final BeanTableModel<Person> model = model(kind, "a");
            final Thread reader = new Thread() {
                @Override
                public void run() {
                    model.getValueAt(0, 0);
                }
            };
            final boolean[] blocked = new boolean[1];
            // add fires its event while it holds the write lock
            model.addTableModelListener(new TableModelListener() {
                public void tableChanged(final TableModelEvent aEvent) {
                    // Starting the reader inside the listener makes it read while add is still
                    // running; it gets 200 ms before it counts as blocked.
                    reader.start();
                    try
                    {
                        reader.join(200);
                    }
                    catch (final InterruptedException exception)
                    {
                        throw new IllegalStateException(exception);
                    }
                    // Only SafePerson's lock should keep the reader waiting past 200 ms; with
                    // Person the read finishes at once.
                    blocked[0] = reader.isAlive();
                }
            });
            model.add(new Person("b"));
            // Waits for the reader so that no thread is left running when the next model is built.
            reader.join();
            assertEquals(kind == SafePerson.class, blocked[0]);
        }
    }

    /** Appends its parameter to the label's text. */
    public static class Mark implements IRendererStage {
        private final String parameter;

        public Mark(final String aParameter) {
            parameter = aParameter;
        }

        public Component render(final Component aComponent, final JTable aTable,
                final Object aValue, final boolean aIsSelected, final boolean aHasFocus,
                final int aRow, final int aColumn) {
            // The cast only works after a base renderer that returns a label, as
            // DefaultTableCellRenderer does.
            final JLabel label = (JLabel) aComponent;
            label.setText(label.getText() + "|" + parameter);
            return label;
        }
    }

    public static class Upper extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        protected void setValue(final Object aValue) {
            // setValue is where DefaultTableCellRenderer turns the value into text, so overriding
            // it upper-cases the cell before any stage runs.
            setText(aValue.toString().toUpperCase());
        }
    }

    @ARendererStages(stages = { Mark.class, Mark.class }, stagesParameters = { "g1", "g2" })
    public static class Staged {
        @ABeanTableModelProperty(orderKey = "1")
        public String getPlain() {
            return "plain";
        }

        @ABeanTableModelProperty(orderKey = "2")
        @ARendererStages(stages = { Mark.class, Mark.class }, stagesParameters = { "p1" })
        public String getStaged() {
            return "staged";
        }

        @ABeanTableModelProperty(orderKey = "3")
        @ARendererStages(tableCellRenderer = Upper.class)
        public String getUpper() {
            return "upper";
        }
    }

    @Test
    public void stagesRenderGlobalOnesFirstThenTheGetters() {
        final BeanTableModel<Staged> model = new BeanTableModel<Staged>(Staged.class);
        model.parseAnnotation();
        model.add(new Staged());
        final JTable table = new JTable(model);
        model.installRenderer(table);
        final String[] texts = new String[3];
        for (int i = 0; i < texts.length; i++)
        {
            // prepareRenderer runs the whole chain for row 0, and the label text is read back.
            texts[i] = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, i), 0, i))
                    .getText();
        }
        // Trace: plain gets g1 and g2; staged then adds p1 and a second Mark whose missing
        // parameter shows as an empty string, ending in "|"; upper is upper-cased by Upper first
        // and then gets the global stages.
        assertArrayEquals(new String[] { "plain|g1|g2", "staged|g1|g2|p1|", "UPPER|g1|g2" },
                texts);
    }
}
