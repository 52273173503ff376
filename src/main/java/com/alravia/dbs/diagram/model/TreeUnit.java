package com.alravia.dbs.diagram.model;

import com.alravia.dbs.sys.icons.Icon;

import java.util.List;

/**
 * A node of the trees that the JavaFX screens show: a project, its drawings, and the units of the
 * other tools.
 */
public interface TreeUnit {

    String getName();

    /**
     * Null for the root of a tree.
     */
    TreeUnit getParent();

    List<? extends TreeUnit> getChildren();

    /**
     * The kind of unit, as the user reads it ("Project", "Feature").
     */
    String getSymbolicName();

    Icon getIcon();

    /**
     * Brings the unit up to date after a change of its children.
     */
    void refresh();
}
