package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramNode2;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.DiagramUtil;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Named constraint belonging to a TableLayout2; shown under the table's constraints node.
 */
public class Constraint extends Diagram implements DbMarker {

    public static final ImageIcon constraintIcon = SwingUtils.loadIcon("constraint.png");

    /**
     * Kept apart from the name given to the Diagram superclass and set only through setName, so it
     * is null until then.
     */
    private String name = null;
    private final TableLayout2 owner;

    public Constraint(TableLayout2 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public Cell[] getCells() {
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

    public TableLayout2 getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    @Override
    public DiagramNode2 getParentNode() {
        return owner.constraints;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean sameAs(Diagram object) {
        // Constraints match on name ignoring spaces and case; otherwise the superclass comparison
        // decides.
        if (object instanceof Constraint) {
            Constraint c = (Constraint) object;
            if (DiagramUtil.TextUtils.equalsIgnoreSpaceCase(name, c.getName())) {
                return true;
            }
        }
        return super.sameAs(object);
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public Table getParentTable() {
        return getTable();
    }
}
