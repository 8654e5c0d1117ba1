package org.lorlazo.tablemodel;

import java.util.Collection;
import java.util.List;

/**
 * Rows of a table model, each one a bean of type <code>M</code>, unique by equals.
 * 
 * @param <M>
 *            bean type of a row
 */
public interface IBeanTableModel<M> {

    /**
     * @param rowIndex
     *            , index of a row
     * @return the bean at this row, or null when the index is out of range
     */
    M getValueAt(int rowIndex);

    /**
     * @param aValue
     *            , a bean
     * @return the row index of the bean, or -1 when it is not in the model
     */
    int getIdxFor(M aValue);

    /**
     * @param aRow
     *            , a bean equal to a row
     * @return the bean held by the model, or null when it is not in the model
     */
    M getValueAt(M aRow);

    /**
     * @param aValue
     *            , the bean to append
     * @return false when an equal bean is already there
     */
    boolean add(M aValue);

    /**
     * @param aValue
     *            , the bean to append, or to put in place of the equal one
     * @return true when the bean was added or updated
     */
    boolean addOrUpdateRow(M aValue);

    /**
     * Sets a cell of the row that equals <code>aRowKey</code>.
     * 
     * @param aValue
     *            , the new cell value
     * @param aRowKey
     *            , a bean equal to the row
     * @param aCol
     *            , the column index
     */
    void updateRow(Object aValue, M aRowKey, int aCol);

    /**
     * Sets a cell through the bean's setter.
     * 
     * @param aValue
     *            , the new cell value
     * @param aRowIndex
     *            , the row index
     * @param aColumnIndex
     *            , the column index
     * @return the updated bean, or null when the value could not be set
     */
    M updateRow(Object aValue, int aRowIndex, int aColumnIndex);

    /**
     * Removes every row.
     */
    void reset();

    /**
     * Replaces every row by the beans of the collection.
     * 
     * @param collection
     *            , the new rows
     */
    void reset(Collection<M> collection);

    /**
     * @param aValue
     *            , a bean equal to the row to delete
     * @return the deleted bean, or null when it is not in the model
     */
    M deleteRow(M aValue);

    /**
     * @param aIdx
     *            , index of the row to delete
     * @return the deleted bean, or null when the index is past the last row
     */
    M deleteRowAt(int aIdx);

    /**
     * @param aStartIdx
     *            , first row to delete
     * @param aEndIdx
     *            , last row to delete
     * @return the number of deleted rows
     */
    int deleteRows(int aStartIdx, int aEndIdx);

    /**
     * @param aIdx
     *            , indexes of the rows to delete
     * @return the deleted indexes, ascending
     */
    int[] deleteRows(int... aIdx);

    /**
     * @return a read-only view of the rows
     */
    List<M> getValues();
}
