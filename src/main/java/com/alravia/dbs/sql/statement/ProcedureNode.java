/*
 * Models a stored procedure in a schema as a leaf node of the model tree. The private owning
 * schema supplies the node's parent (its procedures group) and its project. The node has no child
 * cells, no diagram table and nothing to refresh. register applies the project database type's
 * CREATE template and returns the node for chaining.
 */
package com.alravia.dbs.sql.statement;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.DbMarker;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public final class ProcedureNode extends DbObjectNode implements DbMarker {
    public static final ImageIcon ICON = SwingUtils.loadIcon("procedure.png");
    /**
     * Read by getParentNode and getProject; both dereference it, so it must be set before either
     * is called.
     */
    private final Schema owner;

    public ProcedureNode(Schema owner, String label) {
        super(label);
        this.owner = owner;
    }

    public @Override Cell[] getChildNodes() {
        return null;
    }

    public @Override void refresh() {}

    public @Override String getTypeName() {
        return "Procedure";
    }

    public @Override ImageIcon getIcon() {
        return ICON;
    }

    public @Override ModelTreeNode getParentNode() {
        return owner.procedures;
    }

    public @Override com.alravia.dbs.project.recent.Project getProject() {
        return owner.project;
    }

    public DiagramTable findDiagramNode() {
        return null;
    }

    /**
     * Gives this node the CREATE template of the project's database type and returns it for
     * chaining.
     */
    public ProcedureNode register() {
        // Applied on every call, while getSqlNode applies it only when the label is still null.
        owner.project.getDbType().setRoutineTemplate(this);
        return this;
    }

    /**
     * Delegates to getParentNode, so the Swing tree and the model report the same parent.
     */
    public @Override TreeNode getParent() {
        return getParentNode();
    }

    /**
     * Always null, because findDiagramNode returns null for procedures.
     */
    public @Override Table getTable() {
        return findDiagramNode();
    }
}
