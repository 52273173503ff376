package com.alravia.dbs.diagram.model;

import com.alravia.dbs.layout.model.Layout;

/**
 * Diagram item kept in a layout (an SQL script, a data browse or a query), which can be renamed
 * and carries a selection flag.
 */
public interface TableNode extends DiagramItem {

    @Override
    String getDisplayName();

    boolean rename(String name);

    Layout getLayout();

    boolean isSelected();

    void setSelected(boolean selected);
}
