/*
 * Holds one ORDER BY entry of a query: a column and a direction, shown in the model tree under its
 * query and written into the SELECT by toSql. The label and the SQL are built apart, the label
 * from the column's display name and the SQL from the column's own toSql for the dialect.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.rdbms.DatabaseDialect;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * An ORDER BY entry of a query builder table: one of its columns, ascending or descending.
 */
public class SortItem extends Diagram implements Clause {

    public final ColumnNode column;
    private final Query query;
    private boolean ascending;

    public SortItem(Query query, ColumnNode column, boolean ascending) {
        // The label is the display name plus the direction, so a column shown as price, sorted
        // descending, is labelled "price DESC".
        super(column.getDisplayName() + (ascending ? " ASC" : " DESC"));
        this.query = query;
        this.column = column;
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        // The label is rebuilt the same way as in the constructor, so it keeps matching the new
        // direction.
        rename(column.getDisplayName() + (ascending ? " ASC" : " DESC"));
    }

    @Override
    public String toSql(DatabaseDialect dialect) {
        return column.toSql(dialect) + (ascending ? " ASC" : " DESC");
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public ModelTreeNode getParentNode() {
        // Both the tree parent and the table of this entry are its owning query.
        return query;
    }

    @Override
    public String getTypeName() {
        return "Order";
    }

    @Override
    public ImageIcon getIcon() {
        return Query.ORDER_ICON;
    }

    @Override
    public Table getTable() {
        return query;
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }
}
