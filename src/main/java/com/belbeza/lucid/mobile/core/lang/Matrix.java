/*
 * Stores int counts in a two-level hash map, keyed by row and then by column. put creates a row's
 * column map on first use. get reads absent rows and cells as 0, so increment and decrement work
 * on cells never set.
 */
package com.belbeza.lucid.mobile.core.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * A sparse matrix of int counts; a cell that was never set reads 0.
 */
public class Matrix<R, C> {

    private final Map<R, Map<C, Integer>> rows = new HashMap<R, Map<C, Integer>>();

    public int get(R row, C col) {
        Map<C, Integer> cols = rows.get(row);
        Integer value = (cols != null) ? cols.get(col) : null;
        return (value != null) ? value : 0;
    }

    public void put(R row, C col, int value) {
        Map<C, Integer> cols = rows.get(row);
        if (cols == null) {
            cols = new HashMap<C, Integer>();
            rows.put(row, cols);
        }
        cols.put(col, value);
    }

    /**
     * @return the new count
     */
    public int increment(R row, C col) {
        int value = get(row, col) + 1;
        put(row, col, value);
        return value;
    }

    /**
     * @return the new count
     */
    public int decrement(R row, C col) {
        // Counts may go negative: decrementing an unset cell stores -1.
        int value = get(row, col) - 1;
        put(row, col, value);
        return value;
    }

    /**
     * True once any put, increment or decrement touched the row, even if all its cells are back at
     * 0.
     */
    public boolean hasRow(R row) {
        return rows.containsKey(row);
    }

    public void clear() {
        rows.clear();
    }
}
