/*
 * Sortable table whose cells, for every row and column, are drawn by one EscapeCharRenderer built
 * for the settings dialog in the constructor.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.grid.NavigationSortableTable;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class DatabaseSettingsTable extends NavigationSortableTable {
    final DatabaseSettingsDialog dialog;
    private final EscapeCharRenderer renderer;

    DatabaseSettingsTable(final DatabaseSettingsDialog databaseSettingsDialog, final TableModel dm) {
        super(dm);
        dialog = databaseSettingsDialog;
        renderer = new EscapeCharRenderer(dialog);
    }

    /**
     * Row and column are ignored; the one shared instance is handed back each time.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        return renderer;
    }

}
