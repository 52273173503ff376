/*
 * Handles a difference in the description of a table or a column. The CHANGE phase copies the
 * opposite side's description onto this side. Scripts are built only in the FINAL phase, and the
 * class of the opposite entity picks either a table comment or a column comment statement, each
 * only when the dialect supports it.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class CommentChange extends ChangeHandler {

    public CommentChange(SyncRow context) {
        super(context);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // The comment is shortened by TextUtils.truncate with a limit of 40 before the label is
        // put in front of it.
        String comment = context.getEntity(side).getComment();
        return "Comment : " + TextUtils.truncate(comment, 40);
    }

    @Override
    public String getActionName(SyncSide side) {
        return null;
    }

    @Override
    public String toString() {
        return "Comment";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        if (phase == SyncPhase.CHANGE) {
            final Diagram rem = context.getEntity(side.opposite());
            context.getEntity(side).setDescription(rem.getDescription());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEqual) {
        StatementList statements = new StatementList(d);
        final Diagram remEntity = context.getEntity(side.opposite());
        final Diagram locEntity = context.getEntity(side);
        if (phase == SyncPhase.FINAL) {
            // The opposite entity's class decides the statement, while the statement itself is
            // built from this side's entity. For example, when the opposite side is a Column and
            // the dialect has a column comment statement, exactly one column comment statement is
            // added.
            if (remEntity instanceof TableLayout && d.tableDdl().hasCommentSql()) {
                statements.addStatement(d.tableDdl().commentChange(context, (TableLayout) locEntity));
            }
            if (remEntity instanceof Column && d.columnDdl().hasCommentColumnStatement()) {
                statements.addStatement(d.columnDdl().buildCommentColumn(context, (Column) locEntity));
            }
        }
        return statements;
    }
}
