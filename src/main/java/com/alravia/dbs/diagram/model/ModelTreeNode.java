/*
 * Swing tree node that accepts change events, finds a child by name and returns its parent as a
 * ModelTreeNode.
 */
package com.alravia.dbs.diagram.model;

import javax.swing.tree.TreeNode;

public interface ModelTreeNode extends TreeNode {

    void notifyChange(ChangeEvent ce);

    String getDisplayName();

    ModelTreeNode findChild(String name);

    ModelTreeNode getParentNode();
}
