package com.alravia.dbs.diagram.model;

import java.util.List;

/**
 * A table as drawn in the diagram, with its columns and relations in both directions.
 */
public interface Table extends ObjectGroupNode {
    @Override
    String getDisplayName();

    String getQualifiedName();

    List getColumns();

    /**
     * The foreign keys of this table, which point to other tables.
     */
    List getOutgoingRelations();

    /**
     * The foreign keys of other tables that point to this one.
     */
    List getIncomingRelations();

    boolean isDetailed();

    boolean isView();

    @Override
    void markModified();

    @Override
    boolean isModified();

    void refresh();
}
