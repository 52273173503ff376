package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Stand-in for JIDE's commercial TableColumnChooser (not on any registry): hides columns of a
 * table by model index and shows them again where asked. The hidden columns are kept on the table.
 */
public class TableColumnChooser {

    private static final String HIDDEN_KEY = "TableColumnChooser.hiddenColumns";

    private TableColumnChooser() {
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, TableColumn> hiddenColumns(JTable table) {
        Map<Integer, TableColumn> hidden = (Map<Integer, TableColumn>) table.getClientProperty(HIDDEN_KEY);
        if (hidden == null) {
            hidden = new HashMap<>();
            table.putClientProperty(HIDDEN_KEY, hidden);
        }
        return hidden;
    }

    private static int viewIndexOf(JTable table, int modelIndex) {
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            if (columns.getColumn(i).getModelIndex() == modelIndex) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isVisibleColumn(JTable table, int modelIndex) {
        return viewIndexOf(table, modelIndex) >= 0;
    }

    public static void hideColumn(JTable table, int modelIndex) {
        int viewIndex = viewIndexOf(table, modelIndex);
        if (viewIndex >= 0) {
            TableColumn column = table.getColumnModel().getColumn(viewIndex);
            hiddenColumns(table).put(modelIndex, column);
            table.getColumnModel().removeColumn(column);
        }
    }

    /**
     * Shows the hidden column of the model index at the view index, or last when the view has
     * fewer columns.
     */
    public static void showColumn(JTable table, int modelIndex, int viewIndex) {
        TableColumn column = hiddenColumns(table).remove(modelIndex);
        if (column == null && !isVisibleColumn(table, modelIndex) && modelIndex >= 0 && modelIndex < table.getModel().getColumnCount()) {
            // A column hidden before the table made its columns again is made anew.
            column = new TableColumn(modelIndex);
            column.setHeaderValue(table.getModel().getColumnName(modelIndex));
        }
        if (column != null) {
            TableColumnModel columns = table.getColumnModel();
            columns.addColumn(column);
            int last = columns.getColumnCount() - 1;
            int target = Math.max(0, Math.min(viewIndex, last));
            if (target != last) {
                columns.moveColumn(last, target);
            }
        }
    }
}
