/*
 * Syncs procedures, triggers and functions, which carry their SQL text as a label. After the
 * inherited existence handling, the CREATE phase copies the opposite object's label onto the
 * same-named object in the changed side's schema, and script building emits that label as a single
 * statement.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

public class DiagramObjectAction extends ExistenceChange {


    public DiagramObjectAction(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(final SyncSide changeSide, final LayoutPane schemaPane, final SyncPhase phase) {
        super.applyChange(changeSide, schemaPane, phase);
        final DbObjectNode oppositeObject = context.getEntity(changeSide.opposite());
        // Nothing happens when the opposite side has no object. The kind of the opposite object
        // picks which schema collection is searched by name, and an unmatched kind or name leaves
        // newObject null, so no label is set.
        if (phase == SyncPhase.CREATE && oppositeObject != null) {
            final Schema schema = context.getOriginal(changeSide);
            DbObjectNode newObject = null;
            if (oppositeObject instanceof final ProcedureNode procedureNode) {
                newObject = schema.procedures.getByName(procedureNode.getName());
            } else if (oppositeObject instanceof Trigger trigger) {
                newObject = schema.triggers.getByName(trigger.getName());
            } else if (oppositeObject instanceof FunctionNode functionNode) {
                newObject = schema.functions.getByName(functionNode.getName());
            }
            if (newObject != null) {
                newObject.setLabel(oppositeObject.getLabel());
            }
        }
    }

    @Override
    public StatementList buildScript(final DatabaseDialect dialect, final SyncSide changeSide, final SyncPhase phase, final boolean input) {
        final StatementList scripts = new StatementList(dialect);
        final DbObjectNode diagramObject = context.getEntity(changeSide);
        // Only CREATE yields output: the changed side's label text is passed as-is as one
        // statement, while other phases or a missing object give an empty list.
        if (phase == SyncPhase.CREATE && diagramObject != null) {
            scripts.addStatement(new SqlStatement(context, diagramObject.getLabel()));
        }
        return scripts;
    }

}
