package com.alravia.dbs.diagram.model;

import java.util.List;

/**
 * A link from a source table to a target table through its column lists.
 */
public interface DiagramRelation extends ColumnProvider {
    @Override
    String getDisplayName();

    /**
     * The source table, which holds the referencing columns.
     */
    @Override
    Table getTable();

    /**
     * The target table, which holds the referenced columns.
     */
    Table getTargetTable();

    List getSourceColumns();

    List getTargetColumns();

    Column getColumn(int i, boolean isSource);

    /**
     * True when the source columns are themselves a unique key of the source table.
     */
    boolean isValid();

    /**
     * True for a virtual relation, one that exists only in the project and not in the database.
     */
    boolean isMarked();

    // The same members under the names the diagram and editor code call them by. A route starts
    // at the source column and ends at the target column.

    @Override
    default Table getTarget() {
        return getTargetTable();
    }

    /**
     * The last column of the source side, or null when there is none.
     */
    default Column getStartColumn() {
        List columns = getSourceColumns();
        return columns.isEmpty() ? null : (Column) columns.get(columns.size() - 1);
    }

    default Column getEndColumn() {
        List columns = getTargetColumns();
        return columns.isEmpty() ? null : (Column) columns.get(columns.size() - 1);
    }

    /**
     * The source column names joined by commas.
     */
    default String getLabel() {
        StringBuilder sb = new StringBuilder();
        for (Object column : getSourceColumns()) {
            sb.append(sb.length() > 0 ? "," : "").append(((Column) column).getDisplayName());
        }
        return sb.toString();
    }

    default boolean isSelfReference() {
        return getTable() == getTargetTable();
    }

    /**
     * True when any source column accepts nulls, so the relation is optional.
     */
    default boolean isNullable() {
        for (Object column : getSourceColumns()) {
            if (((Column) column).isNullable()) {
                return true;
            }
        }
        return false;
    }

    default boolean isSolid() {
        return !isMarked();
    }

    /**
     * A self reference has both ends in one table, so its other end is not highlighted apart.
     */
    default boolean isHidden() {
        return isSelfReference();
    }

    default boolean isReversed() {
        return isSelfReference();
    }
}
