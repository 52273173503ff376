/*
 * Handles a column whose default value differs between the two sides, all within the CHANGE phase:
 * the display shows one side's raw default, applying copies the opposite column's default into
 * this side's model, and the script writes a set or drop statement from this side's column.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

/**
 * Difference in a column's default value only.
 */
public class DefaultValueChange extends ChangeHandler {

    public DefaultValueChange(SyncRow context) {
        super(context);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // The result is null when the column has no default, and the cast fails if the row's
        // entity is not a Column.
        return ((Column)context.getEntity(side)).getDefaultValue();
    }

    @Override
    public String toString() {
        return "Default value";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        // Null is copied like any value, so a missing default on the opposite side clears this
        // side's default.
        if (phase == SyncPhase.CHANGE) {
            Column from = context.getEntity(side.opposite());
            Column to = context.getEntity(side);
            to.setDefaultValue(from.getDefaultValue());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEqual) {
        StatementList statements = new StatementList(d);
        // A non-null default on this side produces a set statement; a null one produces a drop.
        if (phase == SyncPhase.CHANGE) {
            // Only this side's column is read, so the opposite side's default has no effect on the
            // script.
            Column column = context.getEntity(side);
            if (column.getDefaultValue() != null) {
                statements.addAll(d.columnDdl().buildSetDefault(context, column));
            } else {
                statements.addAll(d.columnDdl().buildDropDefault(context, column));
            }
        }
        // In every phase other than CHANGE the list comes back empty.
        return statements;
    }
}
