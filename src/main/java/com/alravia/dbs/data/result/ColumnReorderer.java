package com.alravia.dbs.data.result;

import java.util.Arrays;

/**
 * Reorders the columns of a source ResultTableModel to place named columns
 * first, then loads all rows into a destination model.
 */
public class ColumnReorderer {

    /**
     * Reads all rows from {@code source}, reorders the columns so that
     * {@code frontNames} appear first (in order), followed by all remaining
     * columns in their original order, and writes every row into {@code dest}.
     *
     * @param source     Source model to read from.
     * @param dest       Model to write into.
     * @param frontNames Column names to move to the front (matched case-insensitively).
     */
    public static void reorderColumns(ResultTableModel source,
                                      ResultTableModel dest,
                                      String[] frontNames) {
        // Ensure the source model is fully applied before reading from it
        source.applyPending();

        // Every source column appears exactly once unless a front name matches several columns or
        // is repeated.
        int[] colOrder = computeColumnOrder(source, frontNames);
        copyReordered(source, dest, colOrder);
    }

    /**
     * Computes the output column index order:
     * front-named columns first (in the order given), then the rest.
     *
     * <pre>
     * Source columns: [name, id, code, price]
     * frontNames:     [code, id]
     * result:         [2, 1, 0, 3]   // code, id, name, price
     * </pre>
     */
    private static int[] computeColumnOrder(ResultTableModel source, String[] frontNames) {
        int numCols = source.getColumnCount();
        int[] order = new int[numCols];
        boolean[] used = new boolean[numCols];
        int idx = 0;

        // Java already zero-initialises the array to false.
        Arrays.fill(used, false);

        // Front columns in the order given
        for (String name : frontNames) {
            for (int c = 0; c < numCols; c++) {
                // A name that matches several columns, or is listed twice, adds every match each
                // time, so order can overflow and throw.
                if (name.equalsIgnoreCase(source.getColumnName(c))) {
                    used[c] = true;
                    order[idx++] = c;
                }
            }
        }

        // Remaining columns in original relative order
        for (int c = 0; c < numCols; c++) {
            // Skips columns already placed in front, keeping the rest in source order.
            if (!used[c]) {
                order[idx++] = c;
            }
        }

        return order;
    }

    private static void copyReordered(ResultTableModel source,
                                      ResultTableModel dest,
                                      int[] colOrder) {
        int numCols = source.getColumnCount();

        String[] names = new String[numCols];
        int[] types = new int[numCols];
        for (int i = 0; i < numCols; i++) {
            names[i] = source.getColumnName(colOrder[i]);
            types[i] = source.getColumnType(colOrder[i]);
        }
        // Resets dest's pending rows and stages the reordered columns; dest's already-visible rows
        // are left in place.
        dest.beginLoad(names, types);

        for (int r = 0; r < source.getRowCount(); r++) {
            Object[] srcRow = source.getRow(r);
            Object[] newRow = new Object[numCols];
            for (int i = 0; i < numCols; i++) {
                // Each source column index is read once per output position, so a duplicated index
                // copies the same value.
                newRow[i] = srcRow[colOrder[i]];
            }
            dest.addRecord(newRow);
        }

        // Applies everything immediately rather than waiting for the refresh timer.
        dest.finish();
    }
}
