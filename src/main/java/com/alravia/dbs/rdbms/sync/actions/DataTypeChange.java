/*
 * Compares two matching columns for differences in type, size, flags or default value. applyChange
 * in the CHANGE phase copies all of these from the opposite column onto this side. buildScript in
 * the same phase emits one modify statement for type, unsigned or auto-increment differences, plus
 * a separate NOT NULL statement when mandatory differs. matchesPair and hasSameSize are helpers
 * that compare the left and right columns directly.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

/**
 * Difference in a column's type, size, precision, NOT NULL, auto-increment or unsigned flag.
 */
public class DataTypeChange extends ChangeHandler {

    public DataTypeChange(SyncRow context) {
        super(context);
    }

    @Override
    public String getDisplayValue(SyncSide side) {
        // The column is formatted by the dialect of the project that owns its schema; when this
        // side has no column, an empty string is shown.
        Column col = getColumn(side);
        return col != null ? col.getTable().getSchema().project.getDialect().format(col) : "";
    }

    @Override
    public String toString() {
        return "Data type";
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        if (phase == SyncPhase.CHANGE) {
            // Both columns must exist, since each property is copied from the remote column to the
            // local one without null checks.
            Column locColumn = getColumn(side);
            Column remColumn = getColumn(side.opposite());
            locColumn.setType(remColumn.getType());
            locColumn.setLength(remColumn.getLength());
            locColumn.setPrecision(remColumn.getPrecision());
            locColumn.setMandatory(remColumn.isMandatory());
            locColumn.setAutoIncrement(remColumn.isAutoIncrement());
            locColumn.setUnsigned(remColumn.isUnsigned());
            // sets new default
            locColumn.setDefaultValue(remColumn.getDefaultValue());
        }
    }


    @Override
    public StatementList buildScript(DatabaseDialect d, SyncSide side, SyncPhase phase, boolean isSchemaEquals) {
        StatementList statements = new StatementList(d);
        // Both sides' columns are read here; the statements that follow use both of them.
        Column remColumn = context.getEntity(side.opposite());
        Column locColumn = context.getEntity(side);
        if (phase == SyncPhase.CHANGE) {
            // One type-change statement covers type, unsigned and auto-increment together.
            if (!remColumn.isSameType(locColumn) || remColumn.isUnsigned() != locColumn.isUnsigned() || remColumn.isAutoIncrement() != locColumn.isAutoIncrement()) {
                // The remote and local columns are both passed, so the dialect can build the
                // statement from the old and new definitions.
                statements.addAll(d.columnDdl().buildModifyColumn(context, remColumn, locColumn));
            }
            // NOT NULL is set or dropped by a separate statement; this side's flag decides which.
            if (remColumn.isMandatory() != locColumn.isMandatory()) {
                // For example, when the local column is mandatory and the remote one is not, a set
                // NOT NULL statement is added; in the opposite case a drop NOT NULL statement is
                // added.
                if (locColumn.isMandatory()) {
                    statements.addAll(d.columnDdl().buildSetNotNull(context, remColumn, locColumn));
                } else {
                    statements.addAll(d.columnDdl().buildDropNotNull(context, remColumn, locColumn));
                }
            }
        }
        return statements;
    }

    public Column getColumn(SyncSide side) {
        return context.getEntity(side);
    }

    /**
     * Matches either order and ignores case. For example, with left BIGINT and right int, both
     * ("INT","BIGINT") and ("bigint","INT") return true.
     */
    public boolean matchesPair(String dataType1, String dataType2) {
        String type1 = getColumn(SyncSide.left).getType().toString();
        String type2 = getColumn(SyncSide.right).getType().toString();
        return (dataType1.equalsIgnoreCase(type1) && dataType2.equalsIgnoreCase(type2))
                || (dataType1.equalsIgnoreCase(type2) && dataType2.equalsIgnoreCase(type1));
    }

    /**
     * Returns true only when both length and precision agree between the left and right columns.
     */
    public boolean hasSameSize() {
        return getColumn(SyncSide.left).getLength() == getColumn(SyncSide.right).getLength()
                && getColumn(SyncSide.left).getPrecision() == getColumn(SyncSide.right).getPrecision();
    }
}
