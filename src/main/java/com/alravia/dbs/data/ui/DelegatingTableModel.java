/*
 * Gives the Gantt tree table the panel's entry-model columns, reading count, names and classes
 * live on every call.
 */
package com.alravia.dbs.data.ui;

import com.jidesoft.grid.TreeTableModel;

class DelegatingTableModel extends TreeTableModel {
    final GanttPanel owner;

    DelegatingTableModel(GanttPanel _panel) {
        super();
        owner = _panel;
    }

    @Override
    public int getColumnCount() {
        return owner.entryModel.getColumnCount();
    }

    @Override
    public String getColumnName(int col) {
        return owner.entryModel.getColumnName(col);
    }

    /**
     * The cell class depends only on the column; the row is ignored.
     */
    public Class getCellClassAt(int row, int col) {
        return owner.entryModel.getColumnClass(col);
    }

}
