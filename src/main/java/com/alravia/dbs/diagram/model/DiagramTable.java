package com.alravia.dbs.diagram.model;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Schema;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A object that belongs to a database container.
 *
 */
public abstract
class DiagramTable extends Diagram implements Table, ObjectGroupNode, DiagramItem, Entity {
    /**
     * The foreign keys of other tables that point to this one. Copy-on-write, so loops iterate
     * over a snapshot and adding or removing items during a loop does not throw.
     */
    public final List items = new CopyOnWriteArrayList();

    /**
     * Indicates this table is currently expanded.
     */
    protected boolean expanded = false;

    /**
     * While set, the table shows no child groups, so a selection tree lists it as a leaf.
     */
    protected boolean hidden = false;

    protected DiagramTable(String name) {
        super(name);
    }

    @Override
    public boolean isDetailed() {
        return expanded;
    }

    public abstract Schema getSchema();

    /**
     * Returns the column with this name, ignoring case when no exact match exists, or null.
     */
    public Column findColumn(String name) {
        return getColumns().getByName(name);
    }

    public Column getOrAddColumn(String name) {
        Column column = findColumn(name);
        return column != null ? column : addColumn(name);
    }

    public abstract Column addColumn(String name);

    public abstract ForeignKey addForeignKey(String name);

    @Override
    public abstract Cell<Column> getColumns();

    public abstract Cell<ForeignKey> getForeignKeys();

    /**
     * Returns this table's qualified name.
     */
    @Override
    public String getQualifiedName() {
        // For example, a layout node "sales" and table "orders" give "sales.orders".
        return getSchema().getDisplayName() + "." + getDisplayName();
    }

    public abstract List getColumnList();

    public abstract List getKeyList();

    @Override
    public List getIncomingRelations() {
        return items;
    }

    public List getReferencingKeys() {
        return items;
    }

    /**
     * Indicates this table is currently expanded.
     */
    public void setExpanded(boolean value) {
        expanded = value;
    }

    @Override
    public void setItemEnabled(boolean enabled) {
        hidden = enabled;
    }

    public DiagramTable asTable() {
        return this;
    }

    public ForeignKey findRelation(String name) {
        return getForeignKeys().getByName(name);
    }

    @Override
    public Table getTable() {
        // A table is its own owner.
        return asTable();
    }

    @Override
    public List getOutgoingRelations() {
        // The list returned by getKeyList is handed out here.
        return getKeyList();
    }
}
