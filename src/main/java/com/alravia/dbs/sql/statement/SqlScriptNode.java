/*
 * Models an SQL script editor as a leaf node under a layout's SQL editors group. The owning layout
 * supplies the node's parent, its layout and, through the layout, its project. The node keeps its
 * own selected flag for the TableNode contract. Like the routine nodes, it has no child cells, no
 * diagram table and no refresh work.
 */
package com.alravia.dbs.sql.statement;

import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableNode;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Layout;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public final class SqlScriptNode extends DbObjectNode implements TableNode {

    public static final ImageIcon ICON = SwingUtils.loadIcon("sql.png");
    /**
     * Layout the script belongs to; getParentNode, getLayout and getProject all read through it.
     */
    private final Layout owner;

    public SqlScriptNode(Layout owner, String label) {
        super(label);
        this.owner = owner;
    }

    public @Override com.alravia.dbs.diagram.model.Cell[] getChildNodes() {
        return null;
    }

    public @Override void refresh() {}

    public @Override String getTypeName() {
        return "SQL";
    }

    public @Override ImageIcon getIcon() {
        return ICON;
    }

    public @Override ModelTreeNode getParentNode() {
        return owner.sqlEditors;
    }

    public @Override Layout getLayout() {
        return owner;
    }

    public @Override com.alravia.dbs.project.recent.Project getProject() {
        return owner.project;
    }

    public DiagramTable findDiagramNode() {
        return null;
    }

    /**
     * Selection state held only in this node; setSelected and isSelected neither propagate it nor
     * notify anyone.
     */
    private boolean selected = false;

    public @Override void setSelected(boolean selected) {
        this.selected = selected;
    }

    public @Override boolean isSelected() {
        return selected;
    }

    public @Override TreeNode getParent() {
        return getParentNode();
    }

    /**
     * Always null, since findDiagramNode returns null for scripts.
     */
    public @Override Table getTable() {
        return findDiagramNode();
    }
}
