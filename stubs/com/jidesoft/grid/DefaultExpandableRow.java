package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for JIDE's commercial DefaultExpandableRow (not on any registry): a row of a
 * {@link TreeTableModel} with sub-rows that show below it while it is expanded. Subclasses give
 * the cell values.
 */
public abstract class DefaultExpandableRow {

    private DefaultExpandableRow parent;
    private final List<DefaultExpandableRow> subRows = new ArrayList<>();
    private boolean expanded;

    /**
     * The value this row shows in a column.
     */
    public abstract Object getValueAt(int column);

    /**
     * Appends the child as the last sub-row and makes this row its parent.
     */
    public DefaultExpandableRow addChild(DefaultExpandableRow child) {
        child.parent = this;
        subRows.add(child);
        return child;
    }

    public boolean removeChild(DefaultExpandableRow child) {
        if (subRows.remove(child)) {
            child.parent = null;
            return true;
        }
        return false;
    }

    public void removeAllChildren() {
        for (DefaultExpandableRow child : subRows) {
            child.parent = null;
        }
        subRows.clear();
    }

    /**
     * The sub-rows in order; the list cannot be changed through this view.
     */
    public List<?> getSubRows() {
        return Collections.unmodifiableList(subRows);
    }

    public DefaultExpandableRow getChildAt(int index) {
        return subRows.get(index);
    }

    public int getChildrenCount() {
        return subRows.size();
    }

    public boolean hasChildren() {
        return !subRows.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public DefaultExpandableRow getParent() {
        return parent;
    }

    /**
     * 0 for a row without parent, one more for each parent above.
     */
    public int getLevel() {
        int level = 0;
        for (DefaultExpandableRow p = parent; p != null; p = p.parent) {
            level++;
        }
        return level;
    }
}
