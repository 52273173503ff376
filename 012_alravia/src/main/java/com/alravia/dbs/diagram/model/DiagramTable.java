package com.alravia.dbs.diagram.model;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.LayoutColumn;
import com.alravia.dbs.layout.model.Schema;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A object that belongs to a database container.
 *
 */
public abstract
class DiagramTable extends Diagram implements Table, ObjectGroupNode {
    /**
     * Copy-on-write, so loops iterate over a snapshot and adding or removing items during a loop
     * does not throw.
     */
    public final List items = new CopyOnWriteArrayList();

    /**
     * Indicates this table is currently expanded.
     */
    protected boolean expanded = false;

    protected DiagramTable(String name) {
        super(name);
    }

    @Override
    public abstract boolean isDetailed();

    public abstract Schema getLayoutNode();

    public abstract LayoutColumn findColumn(String name);

    /**
     * Returns this table's qualified name.
     */
    @Override
    public String getQualifiedName() {
        // For example, a layout node "sales" and table "orders" give "sales.orders".
        return getLayoutNode().getDisplayName() + "." + getDisplayName();
    }

    public abstract Cell getColumnList();

    public abstract Cell getKeyList();

    @Override
    public List getItems() {
        return items;
    }

    /**
     * Indicates this table is currently expanded.
     */
    public void setExpanded(boolean value) {
        expanded = value;
    }

    public DiagramTable asTable() {
        return this;
    }

    public abstract ForeignKey findRelation(String name);

    @Override
    public Table getOwner() {
        // A table is its own owner.
        return asTable();
    }

    @Override
    public List getKeys() {
        // The Cell returned by getKeyList is handed out here as a List.
        return getKeyList();
    }

    @Override
    public List getFields() {
        return getColumnList();
    }
}
