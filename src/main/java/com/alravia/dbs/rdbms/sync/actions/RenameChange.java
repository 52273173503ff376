/*
 * Handles a name difference between matching objects on both sides. In CREATE, applyChange renames
 * this side's object to the opposite side's name. buildScript also acts only in CREATE and chooses
 * the rename DDL by testing the opposite side's object, in turn, as a schema, table, column,
 * constraint, foreign key and index. Other phases produce nothing.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class RenameChange extends ChangeHandler {

    public RenameChange(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // Each side shows its current name, so the two sides display the old name and the new
        // name.
        return context.getEntity(side).getName();
    }

    @Override
    public String getActionName(SyncSide side) {
        return null;
    }

    @Override
    public String toString() {
        return "Rename";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane pane, SyncPhase phase) {
        if (phase == SyncPhase.CREATE) {
            context.getEntity(side).rename(context.getEntity(side.opposite()).getName());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect dialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(dialect);
        // Both objects are read as Diagram and cast in each branch. Only the old object's class is
        // tested, so the new object must be of the same class.
        Diagram oldCO = context.getEntity(side.opposite());
        Diagram newCO = context.getEntity(side);
        if (phase == SyncPhase.CREATE) {
            if (oldCO instanceof Schema) {
                scriptBuilder.addAll(dialect.schemaDdl().renameChange(context, (Schema) oldCO, (Schema) newCO));
            } else if (oldCO instanceof TableLayout) {
                scriptBuilder.addAll(dialect.tableDdl().renameChange(context, (TableLayout) oldCO, (TableLayout) newCO));
            } else if (oldCO instanceof Column) {
                // A column rename goes through the general change-column DDL with both columns
                // rather than a dedicated rename call.
                scriptBuilder.addAll(dialect.columnDdl().buildChangeColumn(context, (Column) oldCO, (Column) newCO));
            } else if (oldCO instanceof Constraint) {
                scriptBuilder.addAll(dialect.constraintDdl().buildRenameConstraint(context, (Constraint) oldCO, (Constraint) newCO));
            } else if (oldCO instanceof ForeignKey) {
                scriptBuilder.addAll(dialect.foreignKeyDdl().buildRenameForeignKey(context, (ForeignKey) oldCO, (ForeignKey) newCO));
            } else if (oldCO instanceof Index) {
                Index index = (Index) oldCO;
                // For indexes, the rename DDL depends on the kind, and a type outside these three
                // cases emits nothing.
                switch (index.getType()) {
                    case PRIMARY_KEY:
                        scriptBuilder.addAll(dialect.primaryKeyDdl().renameChange(context, (Index) oldCO, (Index) newCO));
                        break;
                    case UNIQUE:
                        scriptBuilder.addAll(dialect.uniqueDdl().renameChange(context, (Index) oldCO, (Index) newCO));
                        break;
                    case NORMAL:
                        scriptBuilder.addAll(dialect.indexDdl().renameIndex(context, (Index) oldCO, (Index) newCO));
                        break;
                }
            }
        }
        // An object matching none of the tested classes arrives here with an empty list.
        return scriptBuilder;
    }

}
