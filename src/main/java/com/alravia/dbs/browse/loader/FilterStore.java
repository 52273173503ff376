package com.alravia.dbs.browse.loader;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.TableLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * One browsed table of a data browse: its column filters and sort order, the window position,
 * the loaded rows, and the child tables opened from it by a foreign key. A child shows only the
 * rows related by that key to the current row of its parent.
 */
public class FilterStore extends Diagram {

    public final BrowseItem browseItem;
    public final FilterStore parent;
    public final DiagramTable table;
    /**
     * Key relating this table to the parent; null for a root table. With inverse set this table
     * holds the key (its columns are the key's source columns), otherwise it is the referred one.
     */
    public final ForeignKey foreignKey;
    public final boolean inverse;
    public final BrowseTableModel model = new BrowseTableModel(this);
    /**
     * Window bounds; Integer.MIN_VALUE marks a value never stored, so the desktop picks one.
     */
    public int x = Integer.MIN_VALUE, y = Integer.MIN_VALUE, width = Integer.MIN_VALUE, height = Integer.MIN_VALUE;
    private boolean oneRecordView = false;
    /**
     * Filter expressions by column, written with FilterTemplate tokens, and sort orders by column,
     * true for ascending; both keep the order they were set in.
     */
    private final Map<Column, String> filters = new LinkedHashMap<>();
    private final Map<Column, Boolean> orders = new LinkedHashMap<>();
    private final Cell children = new Cell("Tables", "Browse table", this, FilterStore.class, false);

    FilterStore(BrowseItem browseItem, FilterStore parent, DiagramTable table, ForeignKey foreignKey, boolean inverse) {
        super(table.getDisplayName());
        this.browseItem = browseItem;
        this.parent = parent;
        this.table = table;
        this.foreignKey = foreignKey;
        this.inverse = inverse;
    }

    /**
     * Opens the table on the other side of the key as a child of this one. A key held by this
     * table leads to the referred table; any other key leads to the table holding it.
     */
    public FilterStore toFilter(ForeignKey key) {
        boolean childHoldsKey = key.getTargetTable() == table;
        DiagramTable childTable = childHoldsKey ? key.getSourceTable() : key.getTargetTable();
        FilterStore child = new FilterStore(browseItem, this, childTable, key, childHoldsKey);
        children.add(child);
        return child;
    }

    public List getChildren() {
        return children;
    }

    /**
     * Rows can be edited only in a table whose primary or unique key identifies them.
     */
    public boolean isEditable() {
        return table instanceof TableLayout && ((TableLayout) table).getPrimaryOrUniqueKey() != null;
    }

    /**
     * The key used to find a row again when it is updated or deleted.
     */
    public Index getPrimaryKey() {
        return table instanceof TableLayout ? ((TableLayout) table).getPrimaryOrUniqueKey() : null;
    }

    /**
     * Stores in the same browse tree share one row chain, so loading one makes the others' data
     * out of date.
     */
    public boolean isRelatedTo(FilterStore other) {
        return other != null && getRoot() == other.getRoot();
    }

    public FilterStore getRoot() {
        return parent != null ? parent.getRoot() : this;
    }

    public String getFilter(Column column) {
        return filters.get(column);
    }

    public void setFilter(Column column, String expression) {
        filters.put(column, expression);
    }

    public void removeFilter(Column column) {
        filters.remove(column);
    }

    public boolean hasFilter(Column column) {
        return filters.containsKey(column);
    }

    public Map<Column, String> getFilters() {
        return filters;
    }

    /**
     * 1 for ascending, -1 for descending, 0 when the column is not ordered.
     */
    public int getOrder(Column column) {
        Boolean ascending = orders.get(column);
        return ascending == null ? 0 : (ascending ? 1 : -1);
    }

    public void setOrder(Column column, boolean ascending) {
        orders.put(column, ascending);
    }

    public void removeOrder(Column column) {
        orders.remove(column);
    }

    public Map<Column, Boolean> getOrders() {
        return orders;
    }

    public boolean isOneRecordView() {
        return oneRecordView;
    }

    public void setOneRecordView(boolean oneRecordView) {
        this.oneRecordView = oneRecordView;
    }

    /**
     * Drops the filters and orders of columns no longer in the table, then refreshes the
     * children.
     */
    @Override
    public void refresh() {
        List columns = table.getColumns();
        for (Iterator<Column> it = filters.keySet().iterator(); it.hasNext(); ) {
            if (!columns.contains(it.next())) {
                it.remove();
            }
        }
        for (Iterator<Column> it = orders.keySet().iterator(); it.hasNext(); ) {
            if (!columns.contains(it.next())) {
                it.remove();
            }
        }
        for (Object child : children) {
            ((FilterStore) child).refresh();
        }
    }

    /**
     * Removes this store and its children from its parent or from the browse.
     */
    public void delete() {
        if (parent != null) {
            parent.children.remove(this);
        } else {
            browseItem.getChildren().remove(this);
        }
    }

    @Override
    public Cell[] getChildNodes() {
        return new Cell[]{children};
    }

    @Override
    public ModelTreeNode getParentNode() {
        return parent != null ? parent.children : (Cell) browseItem.getChildren();
    }

    @Override
    public String getTypeName() {
        return "Browse table";
    }

    @Override
    public ImageIcon getIcon() {
        return table.getIcon();
    }

    @Override
    public Table getTable() {
        return table;
    }
}
