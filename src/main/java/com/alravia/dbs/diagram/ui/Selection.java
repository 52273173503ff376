package com.alravia.dbs.diagram.ui;

import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A set of diagram items, such as the selected or the hovered ones. Every item is in items, in the
 * order added, and also in the list of its kind: tables, columns, relations, callouts or groups.
 */
public class Selection {

    public final List<ColumnProvider> items = new UniqueArrayList<ColumnProvider>();
    public final List<Table> tables = new UniqueArrayList<Table>();
    public final List<Column> columns = new UniqueArrayList<Column>();
    public final List<DiagramRelation> relations = new UniqueArrayList<DiagramRelation>();
    public final List<Callout> callouts = new UniqueArrayList<Callout>();
    public final List<TableGroup> groups = new UniqueArrayList<TableGroup>();

    public Selection() {
    }

    public Selection(Collection items) {
        for (Object item : items) {
            add(item);
        }
    }

    /**
     * Items that are no diagram items, and null, are ignored.
     */
    public Selection add(Object item) {
        if (item instanceof ColumnProvider) {
            items.add((ColumnProvider) item);
            if (item instanceof Table) {
                tables.add((Table) item);
            }
            if (item instanceof Column) {
                columns.add((Column) item);
            }
            if (item instanceof DiagramRelation) {
                relations.add((DiagramRelation) item);
            }
            if (item instanceof Callout) {
                callouts.add((Callout) item);
            }
            if (item instanceof TableGroup) {
                groups.add((TableGroup) item);
            }
        }
        return this;
    }

    public Selection remove(Object item) {
        items.remove(item);
        tables.remove(item);
        columns.remove(item);
        relations.remove(item);
        callouts.remove(item);
        groups.remove(item);
        return this;
    }

    public Selection clear() {
        items.clear();
        tables.clear();
        columns.clear();
        relations.clear();
        callouts.clear();
        groups.clear();
        return this;
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public void toggle(Object item) {
        if (contains(item)) {
            remove(item);
        } else {
            add(item);
        }
    }

    public void toggleAll(Collection items) {
        if (items != null) {
            for (Object item : items) {
                toggle(item);
            }
        }
    }

    /**
     * The item added last, or null when empty.
     */
    public ColumnProvider getSelected() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Orders the tables so that each one after the first is joined by a relation of this
     * selection to a table before it, when there is such a relation; unjoined tables keep their
     * order at the end. For example orders, customers, items with relations orders-items and
     * orders-customers stays orders, customers, items; items, customers, orders becomes items,
     * orders, customers.
     */
    public void arrange() {
        List<Table> ordered = new ArrayList<Table>();
        List<Table> rest = new ArrayList<Table>(tables);
        while (!rest.isEmpty()) {
            Table next = null;
            for (Table candidate : rest) {
                if (ordered.isEmpty() || isJoined(candidate, ordered)) {
                    next = candidate;
                    break;
                }
            }
            if (next == null) {
                next = rest.get(0);
            }
            ordered.add(next);
            rest.remove(next);
        }
        tables.clear();
        tables.addAll(ordered);
    }

    private boolean isJoined(Table table, List<Table> others) {
        for (DiagramRelation relation : relations) {
            if ((relation.getTable() == table && others.contains(relation.getTargetTable()))
                    || (relation.getTargetTable() == table && others.contains(relation.getTable()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The names of the items, one per line, as copied to the clipboard.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ColumnProvider item : items) {
            sb.append(item.getDisplayName()).append("\n");
        }
        return sb.toString();
    }
}
