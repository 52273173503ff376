/*
 * Handles a difference in a view's script. In the CHANGE phase the opposite side's script is
 * copied onto this side's view. Scripts are built from the opposite side's view in both phases: a
 * create change in the CREATE phase and a drop change in the DROP phase.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class ScriptChange extends ChangeHandler {

    public ScriptChange(SyncRow context) {
        super(context);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // The label is fixed and does not show either side's script text.
        return "script";
    }

    @Override
    public String toString() {
        return "Script";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        if (phase == SyncPhase.CHANGE) {
            ViewLayout from = this.context.getEntity(side.opposite());
            ViewLayout to = this.context.getEntity(side);
            // Both views must exist, since the script is copied without a null check.
            to.setScript(from.getScript());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEqual) {
        StatementList statements = new StatementList(d);
        // Only the opposite side's view is read; this side's view plays no part in the statements.
        ViewLayout remEntity = context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE) {
            statements.addAll(d.viewDdl().createChange(context, remEntity));
        }

        if (phase == SyncPhase.DROP) {
            statements.addAll(d.viewDdl().dropChange(context, remEntity));
        }
        return statements;
    }

}
