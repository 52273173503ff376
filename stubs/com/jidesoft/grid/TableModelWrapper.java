package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial TableModelWrapper (not on any registry): a table model that
 * shows the rows and columns of another model under its own indexes, such as the display model of
 * a {@link QuickTableFilterField}.
 */
public interface TableModelWrapper extends TableModel {

    /**
     * The wrapped model.
     */
    TableModel getActualModel();

    /**
     * The row of the wrapped model shown at this row, or -1.
     */
    int getActualRowAt(int row);

    /**
     * The row of this model that shows the wrapped model's row, or -1 when it is not shown.
     */
    int getVisualRowAt(int actualRow);

    /**
     * The column of the wrapped model shown at this column.
     */
    int getActualColumnAt(int column);
}
