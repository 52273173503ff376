/*
 * Keeps a list of tree nodes and answers whether other nodes lie on the same ancestor line as any
 * member. Adding a node drops the members beneath it. Every check goes through isAncestorOf, which
 * walks parent links upward.
 */
package com.alravia.dbs.diagram.model;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeSet {

    /**
     * The copy-on-write list lets addNode remove entries while its iterator walks an unchanged
     * snapshot.
     */
    private final java.util.List nodes = new CopyOnWriteArrayList();

    public NodeSet() {
    }

    /**
     * Each element must be a ModelTreeNode, or the cast throws ClassCastException.
     */
    public NodeSet(List list) {
        for (Object o : list)
            addNode((ModelTreeNode) o);
    }

    public void addNode(ModelTreeNode node) {
        for (Iterator i = nodes.iterator(); i.hasNext(); ) {
            ModelTreeNode test = (ModelTreeNode) i.next();
            // A node counts as its own ancestor, so adding a member again replaces it instead of
            // duplicating it.
            if (isAncestorOf(node, test))
                nodes.remove(test);
        }
        nodes.add(node);
    }

    public boolean isRelated(ModelTreeNode node) {
        for (Iterator i = nodes.iterator(); i.hasNext(); ) {
            ModelTreeNode test = (ModelTreeNode) i.next();
            if (isAncestorOf(test, node))
                return true;
            if (isAncestorOf(node, test))
                return true;
        }

        return false;
    }

    /**
     * A node with no children gives true.
     */
    public boolean allChildrenRelated(ModelTreeNode n) {
        for (int i = 0; i < n.getChildCount(); i++) {
            if (!isRelated((ModelTreeNode) n.getChildAt(i)))
                return false;
        }
        return true;
    }

    public int countRelatedChildren(ModelTreeNode n) {
        int count = 0;
        for (int i = 0; i < n.getChildCount(); i++) {
            if (isRelated((ModelTreeNode) n.getChildAt(i)))
                count++;
        }
        return count;
    }

    public boolean hasRelatedChildren(ModelTreeNode n) {
        return countRelatedChildren(n) > 0;
    }

    private static boolean isAncestorOf(ModelTreeNode ancestor,
                                        ModelTreeNode node) {
        ModelTreeNode test = node;
        boolean isAncestor = false;

        do {
            if (test == ancestor)
                isAncestor = true;
        } while ((test = test.getParentNode()) != null);

        return isAncestor;
    }

    public java.util.List getNodes() {
        return nodes;
    }
}
