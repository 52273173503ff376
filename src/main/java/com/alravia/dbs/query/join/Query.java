package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * A table added to a query builder, under an alias: a column node for each of the table's
 * columns, the filters and sort items written for them, and the joins to the other tables of the
 * query.
 */
public class Query extends Diagram implements Table {

    public static final ImageIcon FILTER_ICON = SwingUtils.loadIcon("find_small.png");
    public static final ImageIcon ORDER_ICON = SwingUtils.loadIcon("order_asc.png");

    public final QueryEditorModel model;
    public final DiagramTable table;
    /**
     * Tree parent of the joins that start at this table.
     */
    public final ModelTreeNode diagramNode;
    /**
     * Joins in which this table is the right side; each join adds itself here.
     */
    public final List joins = new ArrayList();
    /**
     * Joins that start at this table.
     */
    private final List outgoingJoins = new ArrayList();
    private final List columns = new ArrayList();
    private final List clauses = new ArrayList();
    private String alias;
    private boolean deleted = false;

    public Query(QueryEditorModel model, DiagramTable table, String alias) {
        super(table.getDisplayName());
        this.model = model;
        this.table = table;
        this.alias = alias;
        this.diagramNode = model;
        for (Object o : table.getColumns()) {
            ColumnNode node = new ColumnNode(this, (com.alravia.dbs.layout.model.Column) o);
            columns.add(node);
            clauses.add(node);
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The node of a layout column, or null when the column is not of this table.
     */
    public ColumnNode findColumn(com.alravia.dbs.layout.model.Column column) {
        for (Object o : columns) {
            if (((ColumnNode) o).layoutColumn == column) {
                return (ColumnNode) o;
            }
        }
        return null;
    }

    /**
     * Columns, filters and sort items, in the order they were added.
     */
    public List<Clause> getClauses() {
        return clauses;
    }

    public Filter createFilter(ColumnNode column) {
        Filter filter = new Filter(this, column, column.getDisplayName());
        clauses.add(filter);
        return filter;
    }

    public SortItem createSortItem(ColumnNode column, boolean ascending) {
        SortItem item = new SortItem(this, column, ascending);
        clauses.add(item);
        return item;
    }

    /**
     * Adds a column given by an expression, such as "count(?)", where "?" stands for the linked
     * column.
     */
    public ExpressionColumn createExpression(com.alravia.dbs.layout.model.Column column, String expression) {
        ExpressionColumn expressionColumn = new ExpressionColumn(this, column, expression);
        expressionColumn.refresh();
        expressionColumn.setSelected(true);
        columns.add(expressionColumn);
        clauses.add(expressionColumn);
        return expressionColumn;
    }

    public void removeClause(Clause clause) {
        clauses.remove(clause);
        columns.remove(clause);
    }

    /**
     * Joins the other table to this one through the foreign key.
     */
    public InnerJoin linkQuery(Query other, ForeignKey foreignKey) {
        InnerJoin join = new InnerJoin(this, other, foreignKey);
        outgoingJoins.add(join);
        return join;
    }

    void removeJoin(InnerJoin join) {
        outgoingJoins.remove(join);
        if (join.getRightQuery() != null) {
            join.getRightQuery().joins.remove(join);
        }
    }

    public List<InnerJoin> getJoins() {
        return outgoingJoins;
    }

    public List<InnerJoin> getIncomingJoins() {
        return joins;
    }

    /**
     * The FROM entry: the qualified table name followed by the alias.
     */
    public String toSql(DatabaseDialect dialect) {
        return dialect.quote(table) + " " + alias;
    }

    /**
     * Removes this table from the query, with the joins from and to it.
     */
    public void delete() {
        deleted = true;
        for (Object o : new ArrayList(outgoingJoins)) {
            removeJoin((InnerJoin) o);
        }
        for (Object o : new ArrayList(joins)) {
            ((InnerJoin) o).getLeftQuery().removeJoin((InnerJoin) o);
        }
        model.removeQuery(this);
    }

    public boolean isDeleted() {
        return deleted || table.isModified();
    }

    public void markDeleted() {
        deleted = true;
    }

    @Override
    public String getQualifiedName() {
        return table.getQualifiedName();
    }

    @Override
    public List getColumns() {
        return columns;
    }

    @Override
    public List getOutgoingRelations() {
        return outgoingJoins;
    }

    @Override
    public List getIncomingRelations() {
        return joins;
    }

    @Override
    public boolean isDetailed() {
        return true;
    }

    @Override
    public boolean isView() {
        return table.isView();
    }

    /**
     * Follows renames of the table and its columns, and drops joins whose key or table is gone.
     */
    @Override
    public void refresh() {
        rename(table.getDisplayName());
        for (Object o : columns) {
            ((Column) o).refresh();
        }
        for (Object o : new ArrayList(outgoingJoins)) {
            ((InnerJoin) o).refresh();
        }
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return model;
    }

    @Override
    public String getTypeName() {
        return "Query table";
    }

    @Override
    public ImageIcon getIcon() {
        return table.getIcon();
    }

    @Override
    public Table getTable() {
        return this;
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }
}
