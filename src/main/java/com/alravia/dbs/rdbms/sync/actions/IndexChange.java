/*
 * Although the name refers to indexes, the code handles a Constraint that exists on one side only.
 * In the CREATE phase it copies the opposite side's constraint name, text and description into
 * this side's original table, after ExistenceChange has dealt with the DROP phase. buildScript
 * adds the local constraint in the CREATE phase and drops the remote one in the DROP phase.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class IndexChange extends ExistenceChange {

    public IndexChange(SyncRow context) {
        super(context);
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        super.applyChange(side, diagramPane, phase);

        final Constraint source = this.context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE && source != null) {
            // The constraint is added to this side's original table, not to the compared entity.
            TableLayout table = context.getOriginal(side);
            Constraint newConstraint = table.addConstraint(source.getName());
            newConstraint.setText(source.getText());
            newConstraint.setDescription(source.getDescription());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEqual) {
        StatementList statements = new StatementList(d);
        Constraint remEntity = context.getEntity(side.opposite());
        Constraint locEntity = context.getEntity(side);
        // Each branch is guarded by a null check, so each side produces at most one of the two
        // operations.
        if (phase == SyncPhase.CREATE && locEntity != null) {
            statements.addAll(d.constraintDdl().buildAddConstraint(context, locEntity));
        }

        if (phase == SyncPhase.DROP && remEntity != null) {
            statements.addAll(d.constraintDdl().buildDropConstraint(context, remEntity));
        }
        return statements;
    }

}
