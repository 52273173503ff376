/*
 * Syncs a script object between the two sides. In the CHANGE phase the changed side takes the
 * opposite side's label text, and in the CREATE and DROP phases drop DDL for the opposite side's
 * object is built through the dialect. The display text is always "script".
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.sql.statement.DbObjectNode;

public class ScriptAction extends ChangeHandler {

    public ScriptAction(SyncRow row) {
        super(row);
    }

    @Override
    public String getDisplayValue(final SyncSide changeSide) {
        return "script";
    }

    @Override
    public String toString(){
        return "Script";
    }

    @Override
    public void applyChange(final SyncSide changeSide, final LayoutPane schemaPane, SyncPhase phase) {
        // Both sides must hold an object here; other phases change nothing.
        if (phase == SyncPhase.CHANGE) {
            final DbObjectNode oppositeScript = context.getEntity(changeSide.opposite());
            final DbObjectNode modifiedScript = context.getEntity(changeSide);
            modifiedScript.setLabel(oppositeScript.getLabel());
        }
    }

    @Override
    public StatementList buildScript(final DatabaseDialect dialect, final SyncSide changeSide, final SyncPhase phase, final boolean input) {
        final StatementList scripts = new StatementList(dialect);
        final DbObjectNode oppositeScript = context.getEntity(changeSide.opposite());
        // CREATE builds a drop by name and DROP builds a full drop statement, both for the
        // opposite object; other phases give an empty list.
        if (phase == SyncPhase.CREATE) {
            scripts.addAll(dialect.dropDdl().buildDropByName(context, oppositeScript));
        }
        if (phase == SyncPhase.DROP) {
            scripts.addAll(dialect.dropDdl().buildDropStatement(context, oppositeScript));
        }
        return scripts;
    }

}
