/*
 * Describes a six-column, read-only tree table for sync results, where the element column holds
 * SyncNode values and the other five hold ChangeHandler values.
 */
package com.alravia.dbs.rdbms.sync.compare;

import com.jidesoft.grid.TreeTableModel;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncNode;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;

public class SyncTreeTableModel extends TreeTableModel {

    /**
     * Held per instance: the constructor overwrites index 5 with the database column title for
     * this model only.
     */
    private final String[] columnNames = {
            "Element",
            "Local project",
            "",
            "Sync operation",
            "",
            "Database",
    };

    /**
     * Static and shared by all instances, and indexed in step with columnNames; a column index
     * outside 0 to 5 throws.
     */
    protected static Class[] columnClasses =
            {SyncNode.class,
                    ChangeHandler.class,
                    ChangeHandler.class,
                    ChangeHandler.class,
                    ChangeHandler.class,
                    ChangeHandler.class,
            };

    public SyncTreeTableModel(SyncRow root, String databaseTitle) {
        // Passes the root's children as the row list, so the root itself is not a row.
        super(root.getChildren());
        columnNames[5] = databaseTitle;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }

}
