package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial TableModelWrapperUtils (not on any registry): maps row and column
 * indexes through a chain of {@link TableModelWrapper}s down to the innermost model.
 */
public class TableModelWrapperUtils {

    private TableModelWrapperUtils() {
    }

    public static TableModel getActualTableModel(TableModel model) {
        while (model instanceof TableModelWrapper) {
            model = ((TableModelWrapper) model).getActualModel();
        }
        return model;
    }

    /**
     * The innermost row shown at row of model; -1 stays -1.
     */
    public static int getActualRowAt(TableModel model, int row) {
        while (model instanceof TableModelWrapper && row != -1) {
            row = ((TableModelWrapper) model).getActualRowAt(row);
            model = ((TableModelWrapper) model).getActualModel();
        }
        return row;
    }

    public static int getActualColumnAt(TableModel model, int column) {
        while (model instanceof TableModelWrapper && column != -1) {
            column = ((TableModelWrapper) model).getActualColumnAt(column);
            model = ((TableModelWrapper) model).getActualModel();
        }
        return column;
    }

    /**
     * The row of model that shows the innermost row, or -1 when a wrapper hides it.
     */
    public static int getVisualRowAt(TableModel model, int actualRow) {
        if (model instanceof TableModelWrapper && actualRow != -1) {
            TableModelWrapper wrapper = (TableModelWrapper) model;
            int inner = getVisualRowAt(wrapper.getActualModel(), actualRow);
            return inner == -1 ? -1 : wrapper.getVisualRowAt(inner);
        }
        return actualRow;
    }
}
