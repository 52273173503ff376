/*
 * Reconciles a foreign key that is present on only one side of a comparison. applyChange lets
 * ExistenceChange do its part first. Then, in CREATE, it copies the opposite side's key into the
 * schema of this side's table. buildScript adds this side's key in CREATE and drops the opposite
 * side's key in DROP. When the needed side has no key, the list comes back empty.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class ForeignKeyChange extends ExistenceChange {

    public ForeignKeyChange(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        super.applyChange(side, diagramPane, phase);
        ForeignKey newFK = context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE && newFK != null) {
            // On this side the original is the owning table, and its schema is passed so the
            // relation is copied into that schema.
            TableLayout table = context.getOriginal(side);
            copyRelation(table.getSchema(), newFK);
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect nonNullDialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(nonNullDialect);
        ForeignKey oldFK = context.getEntity(side.opposite());
        ForeignKey newFK = context.getEntity(side);
        if (phase == SyncPhase.CREATE && newFK != null) {
            scriptBuilder.addAll(nonNullDialect.foreignKeyDdl().buildAddForeignKey(context, newFK));
        }
        if (phase == SyncPhase.DROP && oldFK != null) {
            scriptBuilder.addAll(nonNullDialect.foreignKeyDdl().buildDropForeignKey(context, oldFK));
        }
        return scriptBuilder;
    }
}
