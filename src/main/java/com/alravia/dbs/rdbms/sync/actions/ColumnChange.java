/*
 * Handles a column that exists on one side only. applyChange first lets ExistenceChange mark a
 * lone column in the DROP phase, then in the CREATE phase copies the opposite side's column into
 * this side's original table. buildScript adds the local column in the CREATE phase, with a
 * comment statement when the dialect supports one, and drops the remote column in the DROP phase.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class ColumnChange extends ExistenceChange {

    public ColumnChange(SyncRow context) {
        super(context);
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        super.applyChange(side, diagramPane, phase);

        // The new column takes its name and type from addColumn, then copyFrom fills the remaining
        // properties from the source.
        final Column source = this.context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE && source != null) {
            TableLayout table = context.getOriginal(side);
            Column newColumn = table.addColumn(source.getName(), source.getType());
            newColumn.copyFrom(source);
        }
    }


    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEqual) {
        StatementList statements = new StatementList(d);
        final Column remColumn = context.getEntity(side.opposite());
        final Column locColumn = context.getEntity(side);
        if (phase == SyncPhase.CREATE && locColumn != null) {
            statements.addAll(d.columnDdl().buildAddColumn(context, locColumn));
            // The comment is scripted only when the column has a description and the dialect can
            // emit a separate column comment statement.
            if (locColumn.getDescription() != null && d.columnDdl().hasCommentColumnStatement()) {
                statements.addStatement(d.columnDdl().buildCommentColumn(context, locColumn));
            }
        }

        // Nothing is dropped when the opposite side has no column.
        if (phase == SyncPhase.DROP && remColumn != null) {
            statements.addAll(d.columnDdl().buildDropColumn(context, remColumn));
        }
        return statements;
    }
}
