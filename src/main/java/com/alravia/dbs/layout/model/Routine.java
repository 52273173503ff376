package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Sequence of a schema: a leaf holding one int value, which starts at 1.
 */
public final class Routine extends Diagram implements DbMarker {

    public static final ImageIcon icon = SwingUtils.loadIcon("sequence.png");

    private int value = 1;

    /**
     * The rest of the definition as written in the database, if any.
     */
    private String body;

    private final Schema owner;

    public Routine(Schema owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public Cell[] getChildNodes() {
        // Returns null rather than an empty array, because a sequence has no child cells.
        return null;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int start) {
        value = start;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getTypeName() {
        return "Sequence";
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return owner.sequences;
    }

    public Schema getSchema() {
        return owner;
    }

    /**
     * A sequence has no owning table, so getTable always returns null.
     */
    public DiagramTable getOwnerTable() {
        return null;
    }

    /**
     * Sequences are compared by value only; names and schemas are ignored.
     */
    public boolean hasSameValue(Routine seq) {
        if (value != seq.value) return false;
        return true;
    }

    /**
     * A sequence matches one of the same name only when its start value is the same too, so a
     * changed sequence is dropped and created again, as the comparison does for indexes.
     */
    @Override
    public boolean sameAs(Diagram object) {
        return super.sameAs(object) && hasSameValue((Routine) object);
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public Table getTable() {
        return getOwnerTable();
    }
}
