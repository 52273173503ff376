package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * A WHERE condition of a query builder table, written for one of its columns. Its name is the
 * condition text.
 */
public class Filter extends Diagram implements Clause {

    public final ColumnNode target;
    private final Query query;

    public Filter(Query query, ColumnNode target, String text) {
        super(text);
        this.query = query;
        this.target = target;
    }

    /**
     * Removes the condition from its table.
     */
    public void clearCondition() {
        query.removeClause(this);
    }

    public Query getQuery() {
        return query;
    }

    /**
     * The condition text with the bare column name qualified by the table alias, so it stays
     * unambiguous among joined tables; e.g. "price > 10" for alias "o" gives "o.price > 10".
     */
    @Override
    public String toSql(DatabaseDialect dialect) {
        String name = target.getDisplayName();
        Pattern pattern = Pattern.compile("(?<![\\w.\"])" + Pattern.quote(name) + "(?![\\w\"])", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(getDisplayName()).replaceAll(Matcher.quoteReplacement(target.toSql(dialect)));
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
        return query;
    }

    @Override
    public String getTypeName() {
        return "Filter";
    }

    @Override
    public ImageIcon getIcon() {
        return Query.FILTER_ICON;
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
