/*
 * Reconciles a whole schema that exists on only one side. In CREATE, applyChange copies the
 * opposite side's schema into this side's project with its sequences, tables, views, triggers,
 * procedures and functions. When a pane is given, it also places the tables and views on the
 * diagram. Foreign keys are copied later, in FINAL, once the copied tables exist. buildScript
 * follows the same order: CREATE writes the schema and its objects, FINAL adds the foreign keys
 * that were not written inline, and DROP drops the opposite side's schema.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.TableSorter;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

public class TableChange extends ExistenceChange {

    public TableChange(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        super.applyChange(side, diagramPane, phase);
        // The schema being copied is the opposite side's, and this side's original is the project
        // it goes into.
        Schema schema = context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE) {
            if (schema != null) {
                Project project = context.getOriginal(side);
                // The new schema keeps the source's name, catalog and schema name; FINAL later
                // uses the catalog and schema name to find it again.
                Schema newScheme = project.addScheme(schema.getName(), schema.getCatalog(), schema.getSchemaName());
                newScheme.setDescription(schema.getDescription());
                for (Routine routine : schema.sequences) {
                    Routine newRoutine = newScheme.newSequence(routine.getName());
                    newRoutine.setValue(routine.getValue());
                    newRoutine.setBody(routine.getBody());
                    newRoutine.setDescription(routine.getDescription());
                }

                // Tables are copied here, and each table's foreign keys are copied by the FINAL
                // branch below.
                for (TableLayout table : schema.tables) {
                    TableLayout newTable = copyTable(newScheme, table);
                    // The copies are placed on the diagram only when a pane is given; with null,
                    // only the model is updated.
                    if (diagramPane != null) {
                        diagramPane.diagramPane.addTable(newTable);
                    }
                }
                for (ViewLayout viewLayout : schema.views) {
                    // A view copies only its name, script and note.
                    ViewLayout newView = newScheme.newView(viewLayout.getName());
                    newView.setScript(viewLayout.getScript());
                    newView.setDescription(viewLayout.getDescription());
                    if (diagramPane != null) {
                        diagramPane.diagramPane.addTable(newView);
                    }
                }

                // Triggers, procedures and functions carry only their name, label and note, and
                // buildScript sends that label as the statement text.
                for (Trigger trigger : schema.triggers) {
                    Trigger newTrigger = newScheme.newTrigger(trigger.getName());
                    newTrigger.setLabel(trigger.getLabel());
                    newTrigger.setDescription(trigger.getDescription());
                }
                for (ProcedureNode routine : schema.procedures) {
                    ProcedureNode newRoutine = newScheme.newProcedure(routine.getName());
                    newRoutine.setLabel(routine.getLabel());
                    newRoutine.setDescription(routine.getDescription());
                }
                for (FunctionNode routine : schema.functions) {
                    FunctionNode newRoutine = newScheme.newFunction(routine.getName());
                    newRoutine.setLabel(routine.getLabel());
                    newRoutine.setDescription(routine.getDescription());
                }
            }
        } else if (phase == SyncPhase.FINAL && schema != null) {
            // copy the foreign keys of all tables into the matching existing schema
            Project project = context.getOriginal(side);
            // The target is looked up by the catalog and schema name given to addScheme in CREATE.
            // If none is found, no keys are copied.
            Schema newScheme = project.findScheme(schema.getCatalog(), schema.getSchemaName());
            if (newScheme != null) {
                for (TableLayout table : schema.tables) {
                    for (ForeignKey fk : table.foreignKeys) {
                        copyRelation(newScheme, fk);
                    }
                }
            }
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect nonNullDialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(nonNullDialect);
        Schema oldSchema = context.getEntity(side.opposite());
        Schema newSchema = context.getEntity(side);
        // In FINAL, foreign keys are created only if the sorter did not write them inline. Marked
        // keys are skipped.
        if (phase == SyncPhase.FINAL && newSchema != null) {
            // Keys are written inline only when the script is transactional and the dialect supports
            // foreign key clauses. Otherwise all of them are added here.
            TableSorter sorter = new TableSorter(newSchema.tables, transactional && nonNullDialect.foreignKeyDdl().hasForeignKeyClause());
            for (TableLayout table : newSchema.tables) {
                for (ForeignKey fk : table.foreignKeys) {
                    if (fk.isMarked()) {
                        continue;
                    }
                    // For example, with three keys where one is marked and one is inline, only the
                    // remaining key gets an add statement.
                    if (!sorter.getInlineKeys().contains(fk)) {
                        scriptBuilder.addAll(nonNullDialect.foreignKeyDdl().buildAddForeignKey(context, fk));
                    }
                }
            }
        }
        // Each call carries a single phase, so at most one of these branches runs per call.
        if (phase == SyncPhase.CREATE && newSchema != null) {
            scriptBuilder.addAll(nonNullDialect.schemaDdl().createChange(context, newSchema));
            // Routines come before tables, and the tables go in sorter order so referenced tables
            // are created first. Inline keys go into each table's CREATE statement; the others are
            // added in FINAL.
            TableSorter sorter = new TableSorter(newSchema.tables, transactional && nonNullDialect.foreignKeyDdl().hasForeignKeyClause());
            for (Routine routine : newSchema.sequences) {
                scriptBuilder.addAll(nonNullDialect.sequenceDdl().createChange(context, routine));
            }
            for (TableLayout table : sorter.getSortedTables()) {
                scriptBuilder.addAll(nonNullDialect.tableDdl().createChange(context, table, sorter.getInlineKeys()));
            }
            // Views, triggers, functions and procedures come after all tables. The last three are
            // sent as their stored label text, one statement each, without dialect DDL.
            for (ViewLayout viewLayout : newSchema.views) {
                scriptBuilder.addAll(nonNullDialect.viewDdl().createChange(context, viewLayout));
            }
            for (Trigger trigger : newSchema.triggers) {
                scriptBuilder.addStatement(new SqlStatement(context, trigger.getLabel()));
            }
            for (FunctionNode function : newSchema.functions) {
                scriptBuilder.addStatement(new SqlStatement(context, function.getLabel()));
            }
            for (ProcedureNode procedure : newSchema.procedures) {
                scriptBuilder.addStatement(new SqlStatement(context, procedure.getLabel()));
            }
        }
        if (phase == SyncPhase.DROP && oldSchema != null) {
            // DROP emits only the drop statement for the opposite side's schema, with no separate
            // drops for its tables.
            scriptBuilder.addAll(nonNullDialect.schemaDdl().dropChange(context, oldSchema));
        }
        return scriptBuilder;
    }
}
