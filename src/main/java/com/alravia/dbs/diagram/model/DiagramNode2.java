package com.alravia.dbs.diagram.model;

import javax.swing.tree.TreeNode;

/**
 * Tree node that can be told of changes and that walks up through getParentNode until that returns
 * null.
 */
public interface DiagramNode2 extends TreeNode {

    void notifyChange(ChangeEvent2 ce);

    String getDisplayName();

    /**
     * Returns null when no child has that name is not shown; the lookup rule is left to
     * implementers.
     */
    DiagramNode2 findChild(String name);

    DiagramNode2 getParentNode();
}
