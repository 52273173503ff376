/*
 * Shared base for differences where an object exists on only one side. It labels each side EXIST
 * or MISSING and offers Create for the side that lacks the object and Drop for the side that has
 * it. Its applyChange handles only the DROP phase, and subclasses call it before doing their own
 * CREATE work. The two copy helpers rebuild a table or a foreign key inside another schema by
 * matching names.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import java.util.Iterator;

public abstract class ExistenceChange extends ChangeHandler {

    public static final String EXIST_LABEL = "EXIST";
    public static final String MISSING_LABEL = "MISSING";

    public ExistenceChange(SyncRow context) {
        super(context);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // Used as the cell text for each side.
        return this.context.getEntity(side) != null ? EXIST_LABEL : MISSING_LABEL;
    }

    @Override
    public String getActionName(SyncSide side) {
        // The side that lacks the object is offered Create, and the side that has it is offered
        // Drop.
        return this.context.getEntity(side) == null ? "Create" : "Drop";
    }

    @Override
    public String toString() {
        return "Missing";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        Diagram source = this.context.getEntity(side.opposite());
        Diagram value = this.context.getEntity(side);
        Diagram orig = this.context.getOriginal(side);

        // Runs only in the DROP phase and only when this side has the object and the opposite side
        // does not; the entity is marked modified, and any original on this side has its modified
        // flag cleared.
        if (phase == SyncPhase.DROP) {
            if (value != null && source == null) {
                value.markModified();
                if (orig != null) {
                    orig.clearModified();
                }
            }
        }
    }

    /**
     * Returns null when the target schema or either table cannot be found in the copy. When the
     * key links two schemas, the target schema is looked up by catalog and name in the copy
     * schema's project; otherwise copySchema is used for both ends.
     */
    protected ForeignKey copyRelation(Schema copySchema, ForeignKey sourceFK) {
        final Schema schemaSource = sourceFK.getSourceTable().getSchema();
        final Schema schemaTarget = sourceFK.getTargetTable().getSchema();
        TableLayout targetSourceTable = copySchema.findTable(sourceFK.getSourceTable().getName());

        Schema copyTargetSchema = copySchema;
        if (schemaSource != schemaTarget) {
            copyTargetSchema = copySchema.project.findScheme(schemaTarget.getCatalog(), schemaTarget.getName());
        }

        if (copyTargetSchema == null) {
            return null;
        }
        TableLayout targetTargetTable = copyTargetSchema.findTable(sourceFK.getTargetTable().getName());

        if (targetSourceTable == null || targetTargetTable == null) {
            return null;
        }

        // The key is added to the copied source table before its columns are paired, so it stays
        // on that table even if some pairs are skipped.
        ForeignKey copyFK = targetSourceTable.addForeignKey(sourceFK.getName());
        copyFK.setTargetTable(targetTargetTable);
        copyFK.setOnDelete(sourceFK.getDeleteRule());
        copyFK.setOnUpdate(sourceFK.getOnUpdate());
        copyFK.setDescription(sourceFK.getDescription());

        Iterator<Column> sourceColumnIterator = sourceFK.getSourceColumns().iterator();
        Iterator<Column> targetColumnIterator = sourceFK.getTargetColumns().iterator();
        // Columns are paired by position and the loop stops at the shorter list. For example, with
        // source columns (a, b) and target columns (x), only a with x is considered; a pair is
        // also skipped when either name is missing from the copied tables.
        while (sourceColumnIterator.hasNext() && targetColumnIterator.hasNext()) {
            Column sourceColumn = sourceColumnIterator.next();
            Column targetColumn = targetColumnIterator.next();
            Column sourceColumnPart = targetSourceTable.columns.getByName(sourceColumn.getName());
            Column targetColumnPart = targetTargetTable.columns.getByName(targetColumn.getName());

            if (sourceColumnPart != null && targetColumnPart != null) {
                copyFK.addColumnPair(sourceColumnPart, targetColumnPart);
            }
        }
        return copyFK;
    }

    /**
     * Copies a table with its columns, indexes and constraints into copySchema under the same
     * name. Foreign keys are not copied here; copyRelation adds them once both tables exist in the
     * copy.
     */
    protected TableLayout copyTable(Schema copySchema, TableLayout table) {
        TableLayout newTable = copySchema.newTable(table.getName());
        newTable.setDescription(table.getDescription());
        newTable.setType(table.getType());
        newTable.setStorage(table.getStorage());
        newTable.setDescription(table.getDescription());

        for (Column sourceColumn : table.getColumns()) {
            Column newColumn = newTable.addColumn(sourceColumn.getName(), sourceColumn.getType());
            newColumn.copyFrom(sourceColumn);
        }

        // Columns are copied before indexes because each index column is looked up by name in the
        // new table, and any name that is not found is left out of the index.
        for (Index sourceIndex : table.getIndexes()) {
            Index newIndex = newTable.addIndex(sourceIndex.getName());
            newIndex.setDescription(sourceIndex.getDescription());
            newIndex.setType(sourceIndex.getType());
            for (Column sourceColumn : sourceIndex.getColumns()) {
                Column targetColumn = newTable.columns.getByName(sourceColumn.getName());
                if (targetColumn != null) {
                    newIndex.addColumn(targetColumn);
                }
            }
        }

        for (Constraint sourceConstraint: table.constraints) {
            Constraint newConstraint = newTable.addConstraint(sourceConstraint.getName());
            newConstraint.setText(sourceConstraint.getText());
            newConstraint.setDescription(sourceConstraint.getDescription());
        }
        return newTable;
    }
}
