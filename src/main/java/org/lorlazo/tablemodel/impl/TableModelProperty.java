package org.lorlazo.tablemodel.impl;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.table.TableCellRenderer;

import org.lorlazo.tablemodel.renderer.IRendererStage;

/**
 * A column of a {@link BeanTableModel}: the bean property and how it is shown. Two properties are
 * equal when they have the same name.
 */
public class TableModelProperty implements Comparable<TableModelProperty> {
    /** Bean name of the property */
    String name;
    /** Column name */
    String label;
    boolean isEditable;
    Class<?> columnClass;
    /** Key ordering the columns */
    String orderKey;
    Method getter;
    Method setter;
    /** Base renderer of the column, null for the table's own */
    TableCellRenderer tableRenderer;
    /** Stages of the column, global ones first */
    IRendererStage[] renderers;

    /**
     * Orders by <code>orderKey</code>, then by name.
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(final TableModelProperty aOther) {
        // Keys are compared as strings, so "10" sorts before "9". A null orderKey or name throws
        // NullPointerException.
        final int order = orderKey.compareTo(aOther.orderKey);
        return (order != 0) ? order : name.compareTo(aOther.name);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object aOther) {
        // Only the name counts, unlike compareTo. Two properties with the same name are equal
        // whatever their labels and order keys.
        return (aOther instanceof TableModelProperty)
                && name.equals(((TableModelProperty) aOther).name);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "TableModelProperty[name=" + name + ", label=" + label + ", isEditable=" + isEditable
                + ", columnClass=" + columnClass + ", orderKey=" + orderKey + ", getter=" + getter
                + ", setter=" + setter + ", tableRenderer=" + tableRenderer + ", renderers="
                + Arrays.toString(renderers) + "]";
    }
}
