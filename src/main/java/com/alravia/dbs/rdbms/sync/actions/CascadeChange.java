/*
 * Describes a foreign key whose ON DELETE or ON UPDATE rules differ between the two sides. It
 * shows only the rules that differ, and in the CHANGE phase it copies both rules from the opposite
 * side onto this side's key. In scripts the rule change is not altered in place: the DROP phase
 * drops the opposite side's key and the CREATE phase adds this side's key.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class CascadeChange extends ChangeHandler {

    public CascadeChange(SyncRow context) {
        super(context);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // Both sides must hold a foreign key here. If only the delete rule differs, the result is
        // "ON DELETE " plus this side's rule; if both differ, the two parts are joined by one
        // space.
        ForeignKey locFK = context.getEntity(side);
        ForeignKey remFK = context.getEntity(side.opposite());
        StringBuilder b = new StringBuilder();
        if (locFK.getDeleteRule() != remFK.getDeleteRule()) {
            b.append("ON DELETE ").append(locFK.getDeleteRule());
        }
        if (locFK.getOnUpdate() != remFK.getOnUpdate()) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append("ON UPDATE ").append(locFK.getOnUpdate());
        }
        return b.toString();
    }

    @Override
    public String toString() {
        return "Cascade";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        // Only the CHANGE phase touches the model; other phases return without effect.
        if (phase == SyncPhase.CHANGE) {
            ForeignKey remFK = context.getEntity(side.opposite());
            ForeignKey locFK = context.getEntity(side);
            locFK.setOnDelete(remFK.getDeleteRule());
            locFK.setOnUpdate(remFK.getOnUpdate());
        }
    }


    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEqual) {
        StatementList statements = new StatementList(d);
        final ForeignKey remEntity = context.getEntity(side.opposite());
        final ForeignKey locEntity = context.getEntity(side);
        // No statement is built in the CHANGE phase, so the new rules reach the database only
        // through this add and the drop below.
        if (phase == SyncPhase.CREATE) {
            statements.addAll(d.foreignKeyDdl().buildAddForeignKey(context, locEntity));
        }

        if (phase == SyncPhase.DROP) {
            statements.addAll(d.foreignKeyDdl().buildDropForeignKey(context, remEntity));
        }
        return statements;
    }


}
