/*
 * Adapts a list of beans of one class to a Swing table, one row per bean and one column per bean
 * property. Reflection and annotations on the bean class and its getters decide the columns, their
 * editability, their order and their renderer stages. The instance is built first, then
 * parseAnnotation fills the property table, and only then can the column methods and
 * installRenderer be used. Rows live in an ArrayList with a HashMap from bean to row index beside
 * it, and every mutator keeps the two in step under one read/write lock. Each change raises the
 * matching AbstractTableModel event.
 */
package org.lorlazo.tablemodel.impl;

import java.awt.EventQueue;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.lorlazo.tablemodel.ABeanTableModel;
import org.lorlazo.tablemodel.ABeanTableModelProperty;
import org.lorlazo.tablemodel.BeanTableModelException;
import org.lorlazo.tablemodel.IBeanTableModel;
import org.lorlazo.tablemodel.renderer.ARendererStages;
import org.lorlazo.tablemodel.renderer.IRendererStage;
import org.lorlazo.tablemodel.renderer.PipelineTableCellRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column methods index into properties, which stays null until parseAnnotation has run, so a fresh
 * instance must be parsed before a JTable queries it. Row methods only touch array and arrayMap
 * and work before parsing.
 */
public class BeanTableModel<M> extends AbstractTableModel
    implements
        IBeanTableModel<M>
 {
    /**
     * Initial StringBuilder capacity used by dumpProperties; the buffer grows past it as needed.
     */
    private static final int BUF_SIZE = 100;

    private static transient Logger logger = LoggerFactory.getLogger(BeanTableModel.class);

    /**
     * Initial capacity of the row list; rows beyond it simply grow the list.
     */
    private static final int DEFAULT_LIST_SIZE = 50;

    private static final long serialVersionUID = 1L;
    /**
     * Underlying storage
     */
    private final ArrayList<M> array;
    /**
     * Quick Reference to underlying Storage. Allow fast update
     */
    private final HashMap<M, Integer> arrayMap;
    /**
     * Lock to secure Thread access
     */
    private final ReadWriteLock lock;
    /**
     * Class under edition.
     */
    private final Class<M> clazz;
    /**
     * Quick access to pre-sorted information.
     */
    protected TableModelProperty[] properties;

    // Messages

    private static final transient MessageFormat ERROR_1 = new MessageFormat(
            Messages.getString("BeanTableModel.1"));
    private static final transient MessageFormat ERROR_2 = new MessageFormat(
            Messages.getString("BeanTableModel.2"));
    private static final transient MessageFormat ERROR_3 = new MessageFormat(
            Messages.getString("BeanTableModel.3"));
    private static final transient MessageFormat ERROR_9 = new MessageFormat(
            Messages.getString("BeanTableModel.9"));
    private static final transient MessageFormat ERROR_10 = new MessageFormat(
            Messages.getString("BeanTableModel.10"));
    private static final transient MessageFormat ERROR_12 = new MessageFormat(
            Messages.getString("BeanTableModel.12"));
    private static final transient MessageFormat ERROR_13 = new MessageFormat(
            Messages.getString("BeanTableModel.13"));
    private static final transient MessageFormat ERROR_14 = new MessageFormat(
            Messages.getString("BeanTableModel.14"));
    /**
     * List of global renderers. Automatically added at the beginning
     * of any property installed renderers.
     */
    private final List<IRendererStage> globalRenderers = new ArrayList<IRendererStage>();

    /**
     * Instance of the annotation of tracked BeanClass. Null if Bean is not
     * annotated.
     */
    final ABeanTableModel options;

    /**
     * A null class is refused at once. The lock is chosen from the class annotation: a
     * ReentrantReadWriteLock only when the annotation is present and isTreadSafe returns true,
     * otherwise an EmptyLock. No annotation is parsed here, so parseAnnotation has to follow
     * before the model is shown.
     */
    public BeanTableModel(final Class<M> aClass)
            throws BeanTableModelException {
        if (aClass == null)
        {
            throw new BeanTableModelException(Messages.getString("BeanTableModel.0"));
        }
        clazz = aClass;
        array = new ArrayList<M>(DEFAULT_LIST_SIZE);
        arrayMap = new HashMap<M, Integer>();
        options = aClass.getAnnotation(ABeanTableModel.class);
        if (options == null || !options.isTreadSafe())
        {
            lock = new EmptyLock();
        }
        else
        {
            lock = new ReentrantReadWriteLock();
        }
    }

    /**
     * Class-level reading must come first because it fills globalRenderers, which
     * readBTMAnnotationMethod copies into each property. On failure the properties found so far
     * are logged at error level before the exception is rethrown, since readBTMAnnotationMethod
     * has already stored its partial list.
     */
    public void parseAnnotation() throws BeanTableModelException {
        try {
            // Read annotation at class level
            readBTMAnnotationType(clazz);

            // Read annotation at method level
            final List<TableModelProperty> lProperties = readBTMAnnotationMethod(clazz);
            // Sort result
            Collections.sort(lProperties);

            // Check that every property has a getter and, if editable, a setter
            checkSetter(lProperties);
            // When the given array is shorter than the list, toArray allocates a new array of
            // exactly the list's size, so every property ends up in the result.
            properties = lProperties.toArray(new TableModelProperty[lProperties
                    .size() > 0 ? lProperties.size() - 1 : 0]);

            if (logger.isDebugEnabled())
            {
                dumpProperties(this, false);
            }

        }
        catch (final BeanTableModelException exception)
        {
            dumpProperties(this, true);
            throw exception;
        }
    }

    /**
     * Read the annotation set at BeanClass level.
     * 
     * @param clazz
     *            , Bean class that could be annotated by BTM annotations
     * @throws BeanTableModelException
     */
    protected void readBTMAnnotationType(final Class<M> clazz)
            throws BeanTableModelException {
        final ABeanTableModel annotation = clazz
                .getAnnotation(ABeanTableModel.class);
        if (annotation != null)
        {
            // This only logs a warning: exclusions apply only while autoAddAllGetters is on.
            if (annotation.excludeGetters().trim().length() > 0)
            {
                if (!annotation.autoAddAllGetters())
                {
                    logger.warn("ABeanTableModel set on '" + clazz.getName()
                            + "' but autoAddAllGetters is disable");
                }
            }
        }
        // read global Renderer annotation
        final ARendererStages stages = clazz.getAnnotation(ARendererStages.class);

        if (stages != null)
        {
            // Declared outside the loop so the catch block can name the stage class that failed.
            int i = 0;

            final String[] constructorArgs = stages.stagesParameters();
            final Class<? extends IRendererStage> clazzStg[] = stages.stages();

            try
            {
                for (i = 0; i < clazzStg.length; i++)
                {
                    // Stage i gets the i-th parameter, or an empty string when fewer parameters
                    // than stages are given; with three stages and one parameter, the second and
                    // third stages receive an empty string. Each stage class needs a public
                    // constructor taking one String.
                    globalRenderers.add(clazzStg[i].getConstructor(
                            String.class).newInstance(
                            (i < constructorArgs.length) ? constructorArgs[i]
                                    : ""));
                }
            }
            catch (final Exception exception)
            {
                // Any failure in looking up or running a stage constructor becomes a
                // BeanTableModelException naming the stage class at index i.
                throw new BeanTableModelException("Failed to install global Renderer: "
                        + ERROR_13.format(new Object[] { clazzStg[i].getName() }), exception);
            }
        }
    }

    /**
     * @return a newly created property
     */
    protected TableModelProperty createNewProperty() {
        return new TableModelProperty();
    }

    /**
     * Read annotations at Method level. Process auxiliary discover prop.
     * 
     * @param aClazz
     *            , class annotated
     * @return a List of properties sorted with their <code>orderKey</code>
     *         values.
     * @throws BeanTableModelException
     *             in case of error
     */
    protected List<TableModelProperty> readBTMAnnotationMethod(final Class<M> aClazz)
            throws BeanTableModelException {
        // getMethods returns public methods only, inherited ones included, so non-public getters
        // never become columns.
        final Method[] methods = aClazz.getMethods();
        final List<TableModelProperty> lProperties = new ArrayList<TableModelProperty>(
                methods.length);

        // A single probe property is reused for indexOf lookups, which match on name only through
        // TableModelProperty.equals.
        final TableModelProperty search = createNewProperty();
        // Exclusions are a comma-separated list; entries are trimmed and sorted so binarySearch
        // can test each getter name.
        final String[] excludeGetters = (options == null) ? new String[0]
                : options.excludeGetters().split(",");
        for (int i = 0; i < excludeGetters.length; i++)
        {
            excludeGetters[i] = excludeGetters[i].trim();
        }
        Arrays.sort(excludeGetters);
        try
        {
            // A method can pass through both branches below. An auto-discovered getter that also
            // carries the property annotation is found again by name in the second branch and
            // overwritten with the annotated values, such as editability, order key and setter.
            for (final Method method : methods)
            {
                final ABeanTableModelProperty aProp = method
                        .getAnnotation(ABeanTableModelProperty.class);
                // AutoAdd ?
                if (isAutoDiscoverGetter())
                {
                    if (BeanHelper.matchGetter(method))
                    {
                        // A negative binarySearch result means the getter name is not in the
                        // exclusion list.
                        if (Arrays.binarySearch(excludeGetters, method.getName()) < 0)
                        {
                            final String found = BeanHelper.getBeanName(method);
                            search.name = found;
                            final int idx = lProperties.indexOf(search);
                            final TableModelProperty prop = (idx < 0) ? createNewProperty()
                                    : lProperties.get(idx);
                            // A name already taken by a different method is a clash and aborts
                            // parsing. The same getter met again is allowed and updates the
                            // existing property.
                            if (idx >= 0
                                    && !equalsMethod(lProperties.get(idx).getter, method))
                            {
                                throw new BeanTableModelException(
                                        ERROR_1.format(new Object[] { found }));
                            }
                            prop.name = found;
                            prop.label = found;
                            // Auto-discovered columns are read-only and sort by their bean name,
                            // since their orderKey is set to that name.
                            prop.isEditable = false;
                            prop.columnClass = method.getReturnType();
                            prop.orderKey = found;
                            prop.getter = method;
                            // A property already in the list is updated in place, so it is not
                            // added a second time.
                            if (idx < 0)
                            {
                                lProperties.add(prop);
                            }
                            // Load Renderer configuration
                            readRSAnnotationMethod(prop, method);
                        }
                    }
                }
                // An explicit annotation is accepted only on a getter; on any other method parsing
                // aborts.
                if (aProp != null)
                {
                    if (!BeanHelper.isGetter(method))
                    {
                        throw new BeanTableModelException(
                                ERROR_12.format(new Object[] {}));
                    }
                    // An empty annotation name falls back to the bean name from the getter. A
                    // different annotated name creates a separate column, even when auto-discovery
                    // already added the bean name.
                    final String found = (aProp.name().length() == 0) ? BeanHelper
                            .getBeanName(method) : aProp.name();
                    search.name = found;
                    final int idx = lProperties.indexOf(search);
                    final TableModelProperty prop = (idx < 0) ? createNewProperty()
                            : lProperties.get(idx);
                    // Same clash rule as in the auto-discovery branch: one name may map to only
                    // one getter.
                    if (idx >= 0
                            && !equalsMethod(lProperties.get(idx).getter, method))
                    {
                        throw new BeanTableModelException(
                                ERROR_1.format(new Object[] { found }));
                    }
                    prop.name = found;
                    prop.label = found;
                    // Only annotated properties can be editable; checkSetter later rejects an
                    // editable one whose setter lookup found nothing.
                    prop.isEditable = aProp.isEditable();
                    prop.columnClass = method.getReturnType();
                    prop.orderKey = aProp.orderKey();
                    prop.getter = method;
                    // A null result leaves any setter already stored on the property untouched.
                    final Method setter = BeanHelper.checkSetter(aClazz, method);
                    if (setter != null)
                    {
                        prop.setter = setter;
                    }
                    if (idx < 0)
                    {
                        lProperties.add(prop);
                    }
                    // Load Renderer configuration
                    readRSAnnotationMethod(prop, method);
                }
            }
        }
        catch (final BeanTableModelException exception)
        {
            // Rethrown so the finally block still runs before the caller sees the error.
            throw exception;
        }
        finally
        {
            // Runs on success and failure alike, so properties always holds the sorted list
            // collected so far, which parseAnnotation's error dump then prints.
            Collections.sort(lProperties);
            properties = lProperties.toArray(new TableModelProperty[lProperties
                    .size() > 0 ? lProperties.size() - 1 : 0]);

        }
        return lProperties;

    }

    /**
     * Two methods are considered equal when they share name and parameter types.
     */
    private static final boolean equalsMethod(final Method aMethod1,
            final  Method aMethod2) {
        // Declaring class and return type are ignored, so two methods with the same name and
        // parameter types count as one getter and do not raise a name clash.
        if (!aMethod1.getName().equals(aMethod2.getName()))
        {
            return false;
        }
        return Arrays.equals(aMethod1.getParameterTypes(), aMethod2
                .getParameterTypes());
    }

    private boolean isAutoDiscoverGetter() {
        return options != null && options.autoAddAllGetters();
    }

    /**
     * Read Rendering annotation at Method Level
     * 
     * @param aProp
     *            , property to annotate
     * @param aMethod
     *            , reminder of holding method
     */
    private final void readRSAnnotationMethod(final TableModelProperty aProp,
            final Method aMethod) {
        // Read annotation at method level
        final ARendererStages stages = aMethod.getAnnotation(ARendererStages.class);

        // Prepare a List for extratreatment. Include global stages, if exist
        final List<IRendererStage> res = new ArrayList<IRendererStage>(
                globalRenderers);
        // The result always starts with the global stages, so they run before the method's own
        // stages. With no method annotation the property gets just the global stages.
        if (stages != null)
        {
            // Set the default TableCellRenderer if it's not the default current
            // one
            // TODO: Move this code to constructor to have better performance!!
            try
            {

                // TableCellRenderer.class itself means no specific base renderer was chosen; any
                // other class is created through its no-argument constructor.
                if (!stages.tableCellRenderer().equals(TableCellRenderer.class))
                {
                    aProp.tableRenderer = stages.tableCellRenderer().newInstance();
                }
            }
            catch (final Exception aException)
            {
                throw new BeanTableModelException(ERROR_14.format(new Object[] { stages
                        .tableCellRenderer() }), aException);
            }
            try
            {
                final String[] constructorArgs = stages.stagesParameters();
                final Class<? extends IRendererStage> clazzStg[] = stages.stages();

                for (int i = 0; i < clazzStg.length; i++)
                {
                    res.add(clazzStg[i].getConstructor(String.class)
                            .newInstance(
                                    (i < constructorArgs.length) ? constructorArgs[i]
                                            : ""));
                }
            }
            catch (final Exception exception)
            {
                // Raised even though the method declares no throws clause, which the compiler
                // accepts only for an unchecked exception type.
                throw new BeanTableModelException(ERROR_13.format(new Object[] { aProp
                        .toString() }), exception);
            }
        }
        // Called a second time for the same property, this replaces the earlier stage array
        // instead of adding to it.
        aProp.renderers = res.toArray(new IRendererStage[0]);
    }

    /**
     * Column i of the table's column model receives property i, so the column model must list
     * columns in property order. A column with its own base renderer gets it directly. A column
     * with stages gets a PipelineTableCellRenderer wrapping either that base renderer or a copy of
     * the renderer the table would already use.
     */
    public void installRenderer(final JTable aTable) {
        if (aTable == null)
        {
            logger.debug("installRenderer a null JTable parameter, we skip installation.");
            return;
        }
        // Counts columns alongside the for-each loop over properties.
        int i = 0;
        for (final TableModelProperty prop : properties)
        {
            // TODO: flag cloneExisting: If flag is off, use existing JTable
            // Renderer
            if (prop.tableRenderer != null)
            {
                // Install the default renderer
                aTable.getColumnModel().getColumn(i).setCellRenderer(prop.tableRenderer);
            }

            // renderers is empty when neither global nor method stages exist; then the column
            // keeps whatever renderer it already has.
            if (prop.renderers != null && prop.renderers.length > 0)
            {
                // No defaultRenderer for column,try to get it from JTabelS!!
                TableCellRenderer oldRenderer = aTable.getCellRenderer(0, i);
                if (oldRenderer == null)
                {
                    // No renderer for row 0, get table default
                    oldRenderer = aTable.getDefaultRenderer(getColumnClass(i));
                }
                // When prop.tableRenderer is set, it is used as the pipeline's base, and the
                // direct install above is replaced by the pipeline.
                aTable.getColumnModel().getColumn(i).setCellRenderer(
                        new PipelineTableCellRenderer(
                                ((prop.tableRenderer != null) ? prop.tableRenderer
                                        : cloneExisitingRenderer(oldRenderer)),
                                prop.renderers));
                // Give choice to client?
                // Clone or reuse renderer?
            }
            // Incremented for every property, so the column index stays in step even for columns
            // that get no renderer.
            i++;
        }
    }

    /**
     * Create a copy for the default TableCellRenderer for usage as the final
     * renderer of the GoF pattern. It tries to create a copy of the JTable
     * Renderer. In case of error, it reuses non cloned renderer.<br>
     * Question should we throw an error instead?
     * 
     * @param aOldRenderer
     * @return a new renderer instance, or <code>aOldRenderer</code> if it could not be copied
     */
    protected final TableCellRenderer cloneExisitingRenderer(
            final TableCellRenderer aOldRenderer) {
        // Starts as the original so every failure path below can fall back to sharing it.
        TableCellRenderer value = aOldRenderer;
        if (aOldRenderer == null)
        {
            // With nothing to copy, a plain DefaultTableCellRenderer becomes the base.
            return new DefaultTableCellRenderer();
        }
        try
        {
            // TODO: Use declared constructor to get non public constructor if
            // exists
            value = aOldRenderer.getClass().newInstance();
        }
        catch (final InstantiationException aException)
        {
            logger.warn(
                    "Technical error: Failed to instanciate " + aOldRenderer.getClass().getName()
                            + " we return current instance: " + aOldRenderer.hashCode(),
                    aException);
        }
        catch (final IllegalAccessException aException)
        {
            // Second attempt: getConstructor only finds a public constructor, which is then made
            // accessible and invoked. Any failure here also returns the shared original.
            try
            {
                final Constructor< ? > constructor = aOldRenderer.getClass()
                        .getConstructor();
                constructor.setAccessible(true);
                value = (TableCellRenderer) constructor.newInstance();
            }
            catch (Throwable aException1)
            {
                logger.warn(
                        "Technical error: Failed to change constructor visibilty "
                                + aOldRenderer.getClass().getName() + " we return current instance: "
                                + aOldRenderer.hashCode(), aException);
                value = aOldRenderer;
            }

        }
        return value;
    }

    /**
     * This private method check if all Getter records has a setter.
     * 
     * @param aProperties
     *            , List of fully loaded Properties discovered. Find the matching
     *            method with the correct signature
     * @throws BeanTableModelException
     *             , thrown on critical error.
     */
    private void checkSetter(final List<TableModelProperty> aProperties)
            throws BeanTableModelException {
        // Auto-discovered properties always have a getter and are never editable, so in practice
        // the setter check bites only on annotated editable properties.
        for (final TableModelProperty prop : aProperties)
        {
            if (prop.getter == null)
            {
                throw new BeanTableModelException(
                        ERROR_3.format(new Object[] { prop.name }));
            }
            if (prop.isEditable && (prop.setter == null))
            {
                throw new BeanTableModelException(ERROR_2.format(new Object[] { prop.name,
                        prop.getter.getName() }));
            }

        }
    }

    // TableModel interface methods

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        // Needs parseAnnotation to have run; before that properties is null.
        return properties.length;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return array.size();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Stays null when the getter call fails, so a failed cell renders as empty and the failure
        // is only logged.
        Object lReturn = null;
        try
        {
            // Readers share the lock when it is a ReentrantReadWriteLock, so several threads can
            // read cells at once while writes wait.
            lock.readLock().lock();
            lReturn = properties[columnIndex].getter
                    .invoke(array.get(rowIndex), (Object[]) null);
        }
        catch (final IllegalArgumentException aException)
        {

            logger.error(ERROR_9.format(new Object[] { properties[columnIndex].name,
                    rowIndex, columnIndex }), aException);
        }
        catch (final IllegalAccessException aException)
        {

            logger.error(ERROR_9.format(new Object[] { properties[columnIndex].name,
                    rowIndex, columnIndex }), aException);
        }
        catch (final InvocationTargetException aException)
        {

            logger.error(ERROR_9.format(new Object[] { properties[columnIndex].name,
                    rowIndex, columnIndex }), aException);
        }
        finally
        {
            lock.readLock().unlock();
        }
        return lReturn;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class< ? > getColumnClass(final int aColumnIndex) {
        // Same type as the property's columnClass, since both come from the getter's return type.
        return properties[aColumnIndex].getter.getReturnType();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(final int aColumn) {
        return properties[aColumn].label;
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(final int aRowIndex, final int aColumnIndex) {
        // Editability is per column; the row index plays no part.
        return properties[aColumnIndex].isEditable;
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int,
     * int)
     */
    @Override
    public void setValueAt(final Object aValue, final int aRowIndex,
            final int aColumnIndex) {
        // A call off the event dispatch thread raises IllegalAccessException, which the catch
        // below only logs, so the value is silently left unchanged.
        try
        {
            // The lock is taken first, so the finally block always releases a lock it holds.
            lock.writeLock().lock();
            if (!EventQueue.isDispatchThread())
            {
                throw new IllegalAccessException(
                        "Can not call setValueAt from another thread that EDT. Calling thread is: "
                                + Thread.currentThread().getName());
            }
            // TODO: If this method accept a list, we should pre-fetch row
            final M record = array.get(aRowIndex);
            // Uses the setter found during parsing; a column without one throws
            // NullPointerException here, which is logged. updateRow instead looks a setter up on
            // demand.
            properties[aColumnIndex].setter.invoke(record, aValue);
            fireBeanTableCellUpdated(aRowIndex, aColumnIndex);

        }
        catch (final IllegalArgumentException aException)
        {
            // Every failure path logs the property, cell, value and the expected and actual types,
            // then returns without firing an event.
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);
        }
        catch (final IllegalAccessException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);
        }
        catch (final InvocationTargetException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);
        }
        catch (final NullPointerException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);

        }
        finally
        {
            // Released in every case, including the off-thread rejection above.
            lock.writeLock().unlock();
        }
    }

    // Extended methods to facilitate Lookup by legacy and to clear add TableModel

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#getValueAt(int)
     */
    public final M getValueAt(final int rowIndex) {
        try
        {
            lock.readLock().lock();

            // Out-of-range indices, including the -1 that getIdxFor returns for unknown beans,
            // give null instead of an exception.
            if (rowIndex < 0 || rowIndex >= array.size())
            {
                return null;
            }
            return array.get(rowIndex);
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.lorlazo.tablemodel.IBeanTableModel#getIdxFor(M)
     */
    public final int getIdxFor(final M aValue) {
        try
        {
            lock.readLock().lock();
            // A bean that is not in the model gives -1.
            final Integer idx = arrayMap.get(aValue);
            return (idx == null) ? -1 : idx.intValue();
        }
        finally
        {
            lock.readLock().unlock();
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * org.lorlazo.tablemodel.IBeanTableModel#getValueAt(M)
     */
    public final M getValueAt(final M aRow) {
        // Returns the stored instance equal to aRow, or null when no stored bean equals it.
        return getValueAt(getIdxFor(aRow));
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#add(M)
     */
    public boolean add(final M aValue) {
        // A bean equal to one already present is refused and false returned, keeping one row per
        // key. On success the new row is the last one, so its index is size - 1; with five rows it
        // lands at index 5.
        try
        {
            lock.writeLock().lock();
            if (arrayMap.containsKey(aValue))
            {
                return false;
            }
            if (array.add(aValue))
            {
                arrayMap.put(aValue, array.size() - 1);
                fireBeanTableRowsInserted(array.size() - 1, array.size() - 1);
                return true;
            }
            logger.error("Failed to insert data at index:'" + array.size() + "', value: "
                    + aValue);
            return false;
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /**
     * Hook for subclasses to change how the insert event is raised, for example to post it to the
     * EventQueue.
     */
    protected void fireBeanTableRowsInserted(final int aFirstRow, final int aLastRow) {
        fireTableRowsInserted(aFirstRow, aLastRow);
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#addOrUpdateRow(M)
     */
    public boolean addOrUpdateRow(final M aValue) {
        // An unknown bean is appended through add, which takes the write lock again;
        // ReentrantReadWriteLock allows the thread that holds it to do so. A known bean replaces
        // the stored instance at its existing index and raises an update event for that one row.
        try
        {
            lock.writeLock().lock();
            final Integer idx = arrayMap.get(aValue);
            if (idx == null)
            {
                return add(aValue);
            }
            // The map entry stays as it is, since the new value equals the existing key and keeps
            // the same index.
            array.set(idx, aValue);
            fireBeanTableRowsUpdated(idx, idx);
            return true;

        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    protected void fireBeanTableRowsUpdated(final int aFirstRow, final int aLastRow) {
        fireTableRowsUpdated(aFirstRow, aLastRow);
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#updateRow(java.lang.Object, M, int)
     */
    public void updateRow(final Object aValue, final M aRowKey, final int aCol) {
        // Resolves the bean to its row and delegates; an unknown bean changes nothing and is only
        // logged at debug level.
        try
        {
            lock.writeLock().lock();
            final Integer row = arrayMap.get(aRowKey);
            if (row != null)
            {
                updateRow(aValue, row.intValue(), aCol);
            }
            else if (logger.isDebugEnabled())
            {
                logger.debug("Row not found: " + aRowKey);
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#updateRow(java.lang.Object, int, int)
     */
    public final M updateRow(final Object aValue, final int aRowIndex, final int aColumnIndex) {
        // Unlike setValueAt, this works on any thread and on read-only columns. It returns the
        // changed bean, or null after a logged failure.
        try
        {
            lock.writeLock().lock();

            final M record = array.get(aRowIndex);
            // Without a setter from parsing, one is searched using the runtime class of aValue. So
            // a null value fails with a NullPointerException, which is logged, and a setter taking
            // a primitive type may not be found.
            if (properties[aColumnIndex].setter == null)
            {
                final Method setter = BeanHelper.getSetter(clazz,
                        properties[aColumnIndex].getter, aValue.getClass());
                if (setter == null)
                {
                    throw new IllegalAccessException(
                            "Failed to find setter corresponding to getter "
                                    + properties[aColumnIndex].getter.getName()
                                    + " , check if parameter type is not a primitive type");
                }
                setter.invoke(record, aValue);
                fireBeanTableCellUpdated(aRowIndex, aColumnIndex);
            }
            else
            {
                properties[aColumnIndex].setter.invoke(record, aValue);
                fireBeanTableCellUpdated(aRowIndex, aColumnIndex);
            }
            // The finally block still releases the lock before this value reaches the caller.
            return record;
        }

        catch (final IllegalArgumentException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);
        }
        catch (final IllegalAccessException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);
        }
        catch (final InvocationTargetException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);
        }
        catch (final NullPointerException aException)
        {
            logger.error(ERROR_10.format(new Object[] { properties[aColumnIndex].name, aRowIndex,
                    aColumnIndex, aValue, properties[aColumnIndex].columnClass.getSimpleName(),
                    (aValue == null) ? null : aValue.getClass().getSimpleName() }), aException);

        }
        finally
        {
            lock.writeLock().unlock();
        }
        return null;
    }

    /**
     * Process event firing. In case of threading issue modify this method to put events properly in
     * the EventQueue.
     * 
     * @param aRow
     * @param aColumn
     */
    protected void fireBeanTableCellUpdated(final int aRow, final int aColumn) {
        fireTableCellUpdated(aRow, aColumn);
    }

    /**
     * Writes one line per column with its index and property, at error level when parsing failed
     * and at debug level otherwise. A null model writes nothing.
     */
    protected static void dumpProperties(BeanTableModel<?> model, boolean error) {
        if (model != null)
        {
            final StringBuilder buffer = new StringBuilder(BUF_SIZE);
            buffer.append("Current Status: "
                    + ((model.clazz == null) ? "null" : model.clazz.getName()) + "\n");
            int index = 0;
            if (model.properties != null)
            {
                for (final TableModelProperty prop : model.properties)
                {
                    buffer.append("  * col=" + (index++) + " " + prop.toString() + "\n");
                }
            }
            if (error)
            {
                logger.error(buffer.toString());

            }
            else
            {

                logger.debug(buffer.toString());

            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#reset()
     */
    public void reset() {
        // Both structures are cleared together so the index invariant holds for the empty model.
        try
        {
            lock.writeLock().lock();
            array.clear();
            arrayMap.clear();
        }
        finally
        {
            lock.writeLock().unlock();
        }
        // Fired after the lock is released, so listeners that read the model do not run while the
        // write lock is held.
        fireTableDataChanged();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.lorlazo.tablemodel.IBeanTableModel#reset(java.util.Collection)
     */
    public void reset(Collection<M> collection) {
        // reindex(0) rebuilds the whole map from the new list. Equal beans in the collection both
        // stay as rows, but the map keeps only the later index.
        try
        {
            lock.writeLock().lock();
            array.clear();
            array.addAll(collection);
            arrayMap.clear();
            reindex(0);
        }
        finally
        {
            lock.writeLock().unlock();
        }
        fireTableDataChanged();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.lorlazo.tablemodel.IBeanTableModel#deleteRow(M)
     */
    public M deleteRow(final M aValue) {
        // deleteRowAt takes the write lock again and fires its event while this method still holds
        // the lock. An unknown bean gives null with no event.
        try
        {
            lock.writeLock().lock();

            final Integer idx = arrayMap.get(aValue);
            if (idx == null)
            {
                return null;

            }
            return deleteRowAt(idx);
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#deleteRowAt(int)
     */
    public M deleteRowAt(final int aIdx) {
        M remove = null;
        try
        {
            lock.writeLock().lock();
            // An index past the end gives null and fires no event.
            if (aIdx >= array.size())
            {
                return null;

            }
            remove = array.get(aIdx);
            // A null row stays in the list, yet the delete event below is still fired for that
            // index.
            if (remove != null)
            {
                array.remove(aIdx);
                arrayMap.remove(remove);
                // Every row after the removed one shifted down by one, so only indices from aIdx
                // on need remapping.
                reindex(aIdx);
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
        fireTableRowsDeleted(aIdx, aIdx);
        return remove;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.lorlazo.tablemodel.IBeanTableModel#deleteRows(int, int)
     */

    public int deleteRows(final int aStartIdx, final int aEndIdx) {
        // A negative start removes nothing and returns 0.
        if (aStartIdx >= 0)
        {
            // The row count is read under the lock, so other threads can not change it meanwhile.
            lock.writeLock().lock();
            // The end is clamped to the last row. For example, with five rows, start 2 and end 10,
            // end becomes 4, rows 2 to 4 are removed and 3 is returned.
            final int end = Math.min(array.size() - 1, aEndIdx);
            int i = aStartIdx;
            try
            {
                // remove all items
                for (; i <= end; i++)
                {
                    // Map entries are removed first, while array.get(i) still addresses the rows
                    // to drop.
                    arrayMap.remove(array.get(i));
                }

                // remove all
                for (int j = i - 1; j >= aStartIdx; j--)
                {
                    // Removing from the highest index down keeps the lower indices still to remove
                    // in place.
                    array.remove(j);
                }
                reindex(aStartIdx);
            }
            finally
            {
                lock.writeLock().unlock();
            }
            // When start exceeds the clamped end, i never advanced, nothing was removed and no
            // event is sent.
            if (end >= aStartIdx)
            {
                fireTableRowsDeleted(aStartIdx, end);
            }
            return i - aStartIdx;
        }
        return 0;
        // TODO: Can be optimize, to send one event when all items are contiguous (not like this case)
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#deleteRows(int)
     */

    public int[] deleteRows(final int... aIdx) {
        final List<Integer> removed = new ArrayList<Integer>();
        // A sorted copy is used so the caller's array is not reordered.
        final int[] newIdx = Arrays.copyOf(aIdx, aIdx.length);
        Arrays.sort(newIdx);

        try
        {
            lock.writeLock().lock();
            // Indices are visited from highest to lowest so that each removal leaves the smaller
            // indices still to be processed in place. An index listed twice is removed once.
            for (int i = newIdx.length - 1; i >= 0; i--)
            {
                // Indices at or past the current row count are skipped. For example, [3, 1, 3]
                // sorts to [1, 3, 3]; row 3 is removed once, the second 3 is skipped as a
                // duplicate, and then row 1 is removed, giving [1, 3].
                if (newIdx[i] < array.size()
                        && (i == newIdx.length - 1 || newIdx[i] != newIdx[i + 1]))
                {
                    final M value = array.remove(newIdx[i]);
                    if (value != null)
                    {
                        arrayMap.remove(value);
                        removed.add(newIdx[i]);
                        // Events fire one row at a time in descending order, so each index is
                        // still valid for listeners when its event arrives.
                        fireTableRowsDeleted(newIdx[i], newIdx[i]);
                    }
                }
            }
            if (newIdx.length > 0)
            {
                // Rows below the lowest requested index did not move, so remapping starts there.
                reindex(newIdx[0]);
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
        // The removals happened highest first; sorting returns them in ascending order.
        Collections.sort(removed);
        final int[] lReturn = new int[removed.size()];
        for (int i = 0; i < removed.size(); i++)
        {
            lReturn[i] = removed.get(i);
        }

        return lReturn;
    }

    /**
     * Maps each row from <code>aFrom</code> on to its index again, once rows before it are gone.
     */
    private void reindex(final int aFrom) {
        // Each row from aFrom to the end is put again, which overwrites stale indices for beans
        // that shifted down.
        for (int i = aFrom; i < array.size(); i++)
        {
            arrayMap.put(array.get(i), i);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.lorlazo.tablemodel.IBeanTableModel#getValues()
     */

    public List<M> getValues() {
        // A read-only view, not a copy, so it reflects later changes and is read without taking
        // the lock.
        return Collections.unmodifiableList(array);
    }

}
