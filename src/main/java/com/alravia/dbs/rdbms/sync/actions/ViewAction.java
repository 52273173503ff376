/*
 * Syncs views between sides. CREATE copies the opposite view's script and columns into a new view
 * in the changed side's schema and, when a pane is given, onto the diagram. Script building emits
 * create-view DDL for the changed side in CREATE and drop-view DDL for the opposite side in DROP.
 * Other phases do nothing beyond the inherited handling.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class ViewAction extends ExistenceChange {

    public ViewAction(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(final SyncSide changeSide, final LayoutPane schemaPane, final SyncPhase phase) {
        super.applyChange(changeSide, schemaPane, phase);
        final ViewLayout oppositeView = context.getEntity(changeSide.opposite());
        if (phase == SyncPhase.CREATE) {
            // A missing opposite view skips the copy entirely.
            if (oppositeView != null) {
                final Schema schema = context.getOriginal(changeSide);
                final ViewLayout newView = copyView(schema, oppositeView);
                if (schemaPane != null) {
                    schemaPane.diagramPane.addTable(newView);
                }
            }
        }
    }

    @Override
    public StatementList buildScript(final DatabaseDialect dialect, final SyncSide changeSide, final SyncPhase phase, final boolean input) {
        final StatementList scripts = new StatementList(dialect);
        final ViewLayout oppositeView = context.getEntity(changeSide.opposite());
        final ViewLayout newView = context.getEntity(changeSide);
        // Statements come from the dialect's view DDL; missing views or other phases give an empty
        // list.
        if (phase == SyncPhase.CREATE) {
            if (newView != null) {
                scripts.addAll(dialect.viewDdl().createChange(context, newView));
            }
        }
        if (phase == SyncPhase.DROP) {
            if (oppositeView != null) {
                scripts.addAll(dialect.viewDdl().dropChange(context, oppositeView));
            }
        }
        return scripts;
    }


    protected ViewLayout copyView(final Schema newSchema, final ViewLayout fromView) {
        // The schema creates the view by name and holds it; only script and columns are copied
        // below.
        final ViewLayout newView = newSchema.newView(fromView.getName());
        newView.setScript(fromView.getScript());
        for (Column column : fromView.getColumns()) {
            // Each column is added by name and then filled from the source column with copyFrom,
            // keeping the source order.
            newView.addColumn(column.getName()).copyFrom(column);
        }
        return newView;
    }
}
