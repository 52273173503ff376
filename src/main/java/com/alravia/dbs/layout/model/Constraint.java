package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Named constraint belonging to a TableLayout; shown under the table's constraints node.
 */
public class Constraint extends Diagram implements DbMarker {

    public static final ImageIcon constraintIcon = SwingUtils.loadIcon("constraint.png");

    /**
     * The check expression. Kept apart from the name given to the Diagram superclass and set only
     * through setText, so it is null until then.
     */
    private String text = null;
    private final TableLayout owner;

    public Constraint(TableLayout owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public final void refresh() {
        // nothing to do
    }

    @Override
    public String getTypeName() {
        return "Constraint";
    }

    @Override
    public final ImageIcon getIcon() {
        return constraintIcon;
    }

    public DiagramTable getTable() {
        return owner;
    }

    public TableLayout getOwner() {
        return owner;
    }

    public String getText() {
        return text;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return owner.constraints;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean sameAs(Diagram object) {
        // Constraints match on text ignoring spaces and case; otherwise the superclass comparison
        // decides.
        if (object instanceof Constraint) {
            Constraint c = (Constraint) object;
            if (TextUtils.equalsIgnoreSpaceCase(text, c.getText())) {
                return true;
            }
        }
        return super.sameAs(object);
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    public Table getParentTable() {
        return getTable();
    }
}
