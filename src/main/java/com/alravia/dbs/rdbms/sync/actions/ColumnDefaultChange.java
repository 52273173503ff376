/*
 * Syncs the body of a routine that exists on both sides, labelled "Start with". In the CHANGE
 * phase, applyChange copies the opposite side's body into this side's routine. buildScript emits
 * no change statement for this. Instead it emits sequence DDL: it creates this side's routine in
 * CREATE and drops the opposite side's routine in DROP.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class ColumnDefaultChange extends ChangeHandler {

    public ColumnDefaultChange(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        Routine routine = context.getEntity(side);
        // The label is the fixed prefix followed by the body, so a body of 100 gives "Start with
        // 100".
        return "Start with " + routine.getBody();
    }

    @Override
    public String toString() {
        return "Start with";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane pane, SyncPhase phase) {
        if (phase == SyncPhase.CHANGE) {
            Routine oldRoutine = context.getEntity(side.opposite());
            Routine newRoutine = context.getEntity(side);
            newRoutine.setBody(oldRoutine.getBody());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect dialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(dialect);
        Routine oldRoutine = context.getEntity(side.opposite());
        Routine newRoutine = context.getEntity(side);
        if (phase == SyncPhase.CREATE && newRoutine != null) {
            scriptBuilder.addAll(dialect.sequenceDdl().createChange(context, newRoutine));
        }
        if (phase == SyncPhase.DROP && oldRoutine != null) {
            scriptBuilder.addAll(dialect.sequenceDdl().dropChange(context, oldRoutine));
        }
        return scriptBuilder;
    }

}
