/*
 * Builds a Swing tree of tables for display, rooted at a project node whose parent and relation
 * are null. Each child pairs a table with the relation that led to it. Children are added only
 * through addChild, which sets the parent link that getParent and getTreePath follow back to the
 * root.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.compatibility.CollectionEnumeration;
import com.alravia.dbs.project.recent.Project;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DiagramTreeNode implements TreeNode {
    private final DiagramTreeNode parent;
    public final DiagramRelation element;
    private ColumnProvider item;
    /**
     * Raw, public list of children in insertion order; getChildAt casts each entry to TreeNode, so
     * any other kind of entry fails there.
     */
    public final ArrayList children = new ArrayList();

    public DiagramTreeNode(Project item) {
        parent = null;
        this.item = item;
        element = null;
    }

    protected DiagramTreeNode(DiagramTreeNode parent, Table item, DiagramRelation element) {
        this.parent = parent;
        this.item = item;
        this.element = element;
    }

    public ColumnProvider getItem() {
        return item;
    }

    public DiagramRelation getElement() {
        return element;
    }

    @Override
    public String toString() {
        return this.parent == null ? "Selection" : this.item.getDisplayName();
    }

    @Override
    public TreeNode getChildAt(int i) {
        return (TreeNode) this.children.get(i);
    }

    @Override
    public int getChildCount() {
        return this.children.size();
    }

    @Override
    public TreeNode getParent() {
        return this.parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        return this.children.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        // A node with no children is a leaf even though getAllowsChildren is always true.
        return this.children.size() == 0;
    }

    @Override
    public Enumeration children() {
        return new CollectionEnumeration(this.children);
    }

    public DiagramTreeNode addChild(Table table, DiagramRelation relation) {
        DiagramTreeNode child = new DiagramTreeNode(this, table, relation);
        this.children.add(child);
        return child;
    }

    public TreePath getTreePath() {
        List list = new ArrayList();
        TreeNode node = this;

        while (node != null) {
            // Inserting at index 0 while climbing puts the root first and this node last, which is
            // the order TreePath expects.
            list.add(0, node);
            node = node.getParent();
        }

        return new TreePath(list.toArray());
    }

    /**
     * Counts columns plus indexes; the project root is not a Table, so it reports false.
     */
    public boolean hasColumns() {
        if (item instanceof Table) {
            // Only a TableLayout carries indexes, and other tables count 0 of them, so a
            // TableLayout with 0 columns and 2 indexes still reports true.
            int indexes = item instanceof TableLayout ? ((TableLayout) item).getIndexes().size() : 0;
            return ((Table) item).getColumns().size() + indexes > 0;
        }
        return false;
    }

}
