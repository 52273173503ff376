/*
 * Syncs the kind of an index that exists on both sides: primary key, unique or normal. In CHANGE,
 * applyChange gives this side's index the opposite side's type. buildScript turns the change into
 * a drop of the opposite side's index in DROP and a create of this side's index in CREATE. Each is
 * dispatched on that index's own type.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class UniquenessChange extends ChangeHandler {

    public UniquenessChange(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        Index index = context.getEntity(side);
        // Shows the text of each side's index type, so a unique index on one side and a normal one
        // on the other read differently.
        return index.getType().toString();
    }

    @Override
    public String toString() {
        return "Uniqueness";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane pane, SyncPhase phase) {
        if (phase == SyncPhase.CHANGE) {
            Index oldIndex = context.getEntity(side.opposite());
            Index newIndex = context.getEntity(side);
            newIndex.setType(oldIndex.getType());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect nonNullDialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(nonNullDialect);
        // Both indexes are used directly, so this handler needs an index on both sides whenever
        // CREATE or DROP is built.
        Index oldIndex = context.getEntity(side.opposite());
        Index newIndex = context.getEntity(side);
        if (phase == SyncPhase.CREATE) {
            switch (newIndex.getType()) {
                case PRIMARY_KEY:
                    scriptBuilder.addAll(nonNullDialect.primaryKeyDdl().addChange(context, newIndex));
                    break;
                case UNIQUE:
                    scriptBuilder.addAll(nonNullDialect.uniqueDdl().addChange(context, newIndex));
                    break;
                case NORMAL:
                    scriptBuilder.addAll(nonNullDialect.indexDdl().buildCreateIndex(context, newIndex));
                    break;
            }
        }
        // For example, going from UNIQUE on the opposite side to PRIMARY_KEY on this side, DROP
        // removes the unique constraint and CREATE adds the primary key.
        if (phase == SyncPhase.DROP) {
            switch (oldIndex.getType()) {
                case PRIMARY_KEY:
                    scriptBuilder.addAll(nonNullDialect.primaryKeyDdl().dropChange(context, oldIndex));
                    break;
                case UNIQUE:
                    scriptBuilder.addAll(nonNullDialect.uniqueDdl().dropChange(context, oldIndex));
                    break;
                case NORMAL:
                    scriptBuilder.addAll(nonNullDialect.indexDdl().dropIndex(context, oldIndex));
                    break;
            }
        }
        return scriptBuilder;
    }

}
