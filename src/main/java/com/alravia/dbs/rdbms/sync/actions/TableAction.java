/*
 * Syncs whole tables between sides in phases. CREATE copies the opposite table into the changed
 * side's schema and diagram, and FINAL rebuilds that table's foreign keys once every table exists.
 * FINAL finds the copied table by name in the changed side's schema, so it acts only after CREATE
 * has put the table there. Script building follows the same phases: create-table DDL in CREATE,
 * drop-table DDL for the opposite table in DROP, and add-foreign-key DDL in FINAL.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import java.util.Iterator;

public class TableAction extends ExistenceChange {

    public TableAction(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(final SyncSide changeSide, final LayoutPane schemaPane, final SyncPhase phase) {
        super.applyChange(changeSide, schemaPane, phase);
        final TableLayout oppositeTable = context.getEntity(changeSide.opposite());
        if (phase == SyncPhase.CREATE) {
            if (oppositeTable != null) {
                final Schema schema = context.getOriginal(changeSide);
                final TableLayout newTable = copyTable(schema, oppositeTable);
                // The model copy happens even without a pane; the pane only adds the table to the
                // diagram.
                if (schemaPane != null) {
                    schemaPane.diagramPane.addTable(newTable);
                }
            }
        } else if (phase == SyncPhase.FINAL) {
            // foreign keys are copied once all tables exist, so their targets can be resolved
            if (oppositeTable != null) {
                final Schema schema = context.getOriginal(changeSide);
                final TableLayout newTable = schema.findTable(oppositeTable.getName());
                if (newTable != null) {
                    // A key whose target table is missing is not added.
                    for (ForeignKey fk : oppositeTable.getForeignKeys()) {
                        // The target is looked up by name in the changed side's schema rather than
                        // taken from the opposite model, so the key points at tables on this side.
                        final TableLayout targetTableFound = schema.tables.getByName(fk.getTargetTable().getName());
                        if (targetTableFound != null) {
                            ForeignKey newFk = newTable.foreignKeys.getByName(fk.getName());
                            // A key of the same name is reused with its column pairs cleared, so
                            // running FINAL again rebuilds the key rather than duplicating it. A
                            // new key is added to its source table's list.
                            if (newFk == null) {
                                newFk = new ForeignKey(newTable, fk.getName());
                                newFk.getSourceTable().getForeignKeys().add(newFk);
                            } else {
                                newFk.getSourceColumns().clear();
                                newFk.getTargetColumns().clear();
                            }
                            newFk.setTargetTable(targetTableFound);
                            newFk.setOnDelete(fk.getDeleteRule());
                            newFk.setOnUpdate(fk.getOnUpdate());
                            newFk.setDeferrable(fk.isDeferrable());
                            final Iterator<Column> sourceColumnsIterator = fk.getSourceColumns().iterator();
                            final Iterator<Column> targetColumnsIterator = fk.getTargetColumns().iterator();
                            // Columns are paired by position, stopping at the shorter list, and a
                            // pair is kept only if both names resolve on this side. For example,
                            // source (a, b) to target (x, y) with b missing yields only (a, x).
                            while (sourceColumnsIterator.hasNext() && targetColumnsIterator.hasNext()) {
                                final Column sourceColumnSource = sourceColumnsIterator.next();
                                final Column targetColumnSource = targetColumnsIterator.next();
                                final Column sourceColumnTarget = newTable.columns.getByName(sourceColumnSource.getName());
                                final Column targetColumnTarget = targetTableFound.columns.getByName(targetColumnSource.getName());
                                if (sourceColumnTarget != null && targetColumnTarget != null) {
                                    newFk.addColumnPair(sourceColumnTarget, targetColumnTarget);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public StatementList buildScript(final DatabaseDialect dialect, final SyncSide changeSide, final SyncPhase phase, final boolean input) {
        final StatementList scripts = new StatementList(dialect);
        final TableLayout oppositeTable = context.getEntity(changeSide.opposite());
        final TableLayout newTable = context.getEntity(changeSide);
        if (phase == SyncPhase.FINAL) {
            if (newTable != null) {
                for (ForeignKey fk : newTable.getForeignKeys()) {
                    // Marked keys are skipped; every other key on the changed side's table gets
                    // add DDL.
                    if (!fk.isMarked()) {
                        scripts.addAll(dialect.foreignKeyDdl().buildAddForeignKey(context, fk));
                    }
                }
            }
        }
        // The phase checks are separate ifs, but each call carries one phase, so at most one
        // branch adds statements.
        if (phase == SyncPhase.CREATE) {
            if (newTable != null) {
                scripts.addAll(dialect.tableDdl().createChange(context, newTable, null));
            }
        }
        if (phase == SyncPhase.DROP) {
            if (oppositeTable != null) {
                scripts.addAll(dialect.tableDdl().dropChange(context, oppositeTable));
            }
        }
        return scripts;
    }
}
