package com.alravia.dbs.diagram.model;

import java.util.List;

/**
 * A table as drawn in the diagram, with its columns and relations in both directions.
 */
public interface Table extends ObjectGroupNode {
    @Override
    String getDisplayName();

    String getFullName();

    List getColumns();

    List getOutgoingRelations();

    List getIncomingRelations();

    boolean isView();

    @Override
    void markDeleted();

    @Override
    boolean isDeleted();

    void refresh();
}
