/*
 * Handles one compared constraint pair in schema sync. It shows the constraint name, and in the
 * CHANGE phase it copies the opposite side's name onto the changed side. In the CREATE and DROP
 * phases it emits add or drop DDL through the dialect. Each method reads both constraints from the
 * shared row context by side, so the side passed in picks which one is changed and which one
 * supplies values.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConditionAction extends ChangeHandler {

    public ConditionAction(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public String getDisplayValue(final SyncSide changeSide) {
        final Constraint constraint = context.getEntity(changeSide);
        return constraint.getName();
    }

    @Override
    public String toString(){
        return "Condition";
    }

    @Override
    public void applyChange(final SyncSide changeSide, final LayoutPane schemaPane, SyncPhase phase) {
        // Only the name is synced; other phases change nothing.
        if (phase == SyncPhase.CHANGE) {
            final Constraint oppositeConstraint = context.getEntity(changeSide.opposite());
            final Constraint modifiedConstraint = context.getEntity(changeSide);
            modifiedConstraint.rename(oppositeConstraint.getName());
        }
    }

    @Override
    public StatementList buildScript(final DatabaseDialect dialect, final SyncSide changeSide, final SyncPhase phase, final boolean input) {
        final StatementList scripts = new StatementList(dialect);
        final Constraint oldConstraint = context.getEntity(changeSide.opposite());
        final Constraint newConstraint = context.getEntity(changeSide);
        // CREATE adds the changed side's constraint and DROP removes the opposite one; any other
        // phase yields an empty list.
        if (phase == SyncPhase.CREATE) {
            scripts.addAll(dialect.constraintDdl().buildAddConstraint(context, newConstraint));
        }
        if (phase == SyncPhase.DROP) {
            scripts.addAll(dialect.constraintDdl().buildDropConstraint(context, oldConstraint));
        }
        return scripts;
    }


    /**
     * True when every word of the left constraint also occurs in the right one.
     */
    public boolean allWordsContained() {
        if (context.leftEntity == null || context.rightEntity == null){
            return false;
        }
        final String leftName = ((Constraint) context.leftEntity).getName();
        final String rightName = ((Constraint) context.rightEntity).getName();
        if (leftName == null || rightName == null) {
            return false;
        }
        // A word is a run of letters, digits or underscores, so fk_order_id is one word. Each word
        // is matched as a plain substring of the right name, so left "pk order" against right
        // "order_pk" gives true. An empty left name finds no words and also gives true.
        Matcher matcher = Pattern.compile("(\\w+)", Pattern.CASE_INSENSITIVE).matcher(leftName);
        while (matcher.find()) {
            if (rightName.indexOf(matcher.group(1)) < 0) {
                return false;
            }
        }
        return true;
    }

}
