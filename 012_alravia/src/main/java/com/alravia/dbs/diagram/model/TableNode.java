package com.alravia.dbs.diagram.model;

import com.alravia.dbs.layout.model.Layout;

/**
 * Diagram item that can check whether it holds a column, and that carries layout info and a
 * primary-key flag.
 */
public interface TableNode extends DiagramItem {

    @Override
    String getDisplayName();

    boolean containsColumn(String name);

    Layout getLayoutInfo();

    boolean isPrimaryKey();

    void setPrimaryKey(boolean primary);
}
