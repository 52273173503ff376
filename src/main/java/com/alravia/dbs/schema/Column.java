package com.alravia.dbs.schema;

/**
 * A column as the data browse reads it. Document databases nest columns in columns; the name
 * with path joins the names from the top column down with dots.
 */
public interface Column {

    String getDisplayName();

    /**
     * The column this one is nested in, or null for a column of the table itself.
     */
    default Column getParentColumn() {
        return null;
    }

    default String getNameWithPath() {
        Column parent = getParentColumn();
        return parent == null ? getDisplayName() : parent.getNameWithPath() + "." + getDisplayName();
    }
}
