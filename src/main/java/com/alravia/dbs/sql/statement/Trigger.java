package com.alravia.dbs.sql.statement;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DbMarker;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Schema object for a trigger, optionally bound to a table layout; the table stays null when built
 * with the two-argument constructor.
 */
public class Trigger extends DbObjectNode implements DbMarker {

    public final static ImageIcon ICON = SwingUtils.loadIcon("trigger.png");

    private final Schema owner;
    private final TableLayout table;


    public Trigger( Schema owner, String label) {
        super(label);
        this.owner = owner;
        this.table = null;
    }

    public Trigger( Schema owner, String label, TableLayout table) {
        super(label);
        this.owner = owner;
        this.table = table;
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public String getTypeName() {
        return "Trigger";
    }

    @Override
    public ImageIcon getIcon() {
        return ICON;
    }


    @Override
    public ModelTreeNode getParentNode() {
        return owner.triggers;
    }

    @Override
    public Project getProject() {
        return owner.project;
    }

    public DiagramTable getDiagramRef() {
        return null;
    }


    /**
     * Gives this trigger the CREATE template of the project's database type and returns it for
     * chaining.
     */
    public Trigger attach() {
        owner.project.getDbType().setRoutineTemplate(this);
        return this;
    }

    @Override
    public TableLayout getTable() {
        return table;
    }

    public TableLayout getOwnerTable() {
        return table;
    }

    /**
     * A trigger bound to a deleted table is deleted with it; table-less triggers stay.
     */
    @Override
    public void refresh() {
        if ( table!=null && table.isModified()) {
            markModified();
        }
    }

    public String toString() {
        // With no table the text is just the display name, otherwise it appends " on " and the
        // table's own text.
        return table != null ? getDisplayName() + " on " + table : getDisplayName();
    }

    @Override
    public TreeNode getParent() {
        // The tree parent is the owner schema's triggers node, not the table, so the trigger is
        // listed there.
        return getParentNode();
    }

    public Table getDiagramLink() {
        return getDiagramRef();
    }
}
