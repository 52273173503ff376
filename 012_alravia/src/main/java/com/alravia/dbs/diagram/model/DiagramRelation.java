package com.alravia.dbs.diagram.model;

import java.util.List;

/**
 * A link from a source table to a target table through its column lists.
 */
public interface DiagramRelation extends ColumnProvider {
    @Override
    String getDisplayName();

    @Override
    Table getTable();

    Table getTarget();

    List getSourceColumns();

    List getTargetColumns();

    Column getColumn(int i, boolean isSource);

    String getLabel();

    boolean isIdentifying();

    Column getSourceColumn();

    Column getTargetColumn();

    boolean isNullable();

    boolean isDashed();
}
