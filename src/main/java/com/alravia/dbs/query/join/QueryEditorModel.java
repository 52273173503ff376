/*
 * Keeps the tables of a query builder as a list of Query objects, each named by an alias that no
 * other table in the list shares, ignoring case. Removing a table drops it from the list and
 * removes its diagram node if one exists. On refresh, each table that is marked deleted or whose
 * source table changed is deleted; every other table is refreshed. Query.delete calls back into
 * removeQuery, which shrinks the list while refresh walks it.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableNode;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Layout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A query builder of a layout: its tables, each a Query under a unique alias and drawn as a node
 * of its own diagram, joined by foreign keys.
 */
public class QueryEditorModel extends Diagram implements TableNode {

    public static final ImageIcon ICON = SwingUtils.loadIcon("query.png");

    public final Layout layout;
    public final DiagramModel diagram = new DiagramModel();
    private final List queries = new ArrayList();
    private boolean selected = false;

    public QueryEditorModel(Layout layout, String name) {
        super(name);
        this.layout = layout;
    }

    /**
     * Adds the table under an alias made of its initials, numbered when already taken; e.g.
     * ORDER_LINES gives "ol", a second one "ol1".
     */
    public Query createQuery(DiagramTable table) {
        // The alias is worked out before the new query is added, so it is only checked against the
        // existing tables.
        Query query = new Query(this, table, uniqueAlias(table.getDisplayName()));
        queries.add(query);
        return query;
    }

    private String uniqueAlias(String tableName) {
        StringBuilder base = new StringBuilder();
        // Underscores and whitespace split the name; parts starting with a non-letter add nothing,
        // e.g. "ORDER_LINES" gives "ol", and "9 items" gives "i".
        for (String part : tableName.split("[_\\s]+")) {
            if (!part.isEmpty() && Character.isLetter(part.charAt(0))) {
                base.append(Character.toLowerCase(part.charAt(0)));
            }
        }
        // A name with no letter-initial part, such as "123", falls back to "t".
        if (base.length() == 0) {
            base.append('t');
        }
        String alias = base.toString();
        // The numeric suffix replaces the previous one rather than stacking, so "ol" is followed
        // by "ol1", then "ol2".
        for (int i = 1; findQueryByAlias(alias) != null; i++) {
            alias = base.toString() + i;
        }
        return alias;
    }

    private Query findQueryByAlias(String alias) {
        for (Object o : queries) {
            // Case is ignored, so an alias of "OL" blocks "ol".
            if (alias.equalsIgnoreCase(((Query) o).getAlias())) {
                return (Query) o;
            }
        }
        return null;
    }

    /**
     * Drops the query and the diagram node that draws it.
     */
    void removeQuery(Query query) {
        queries.remove(query);
        // A query that has no diagram node is only removed from the list.
        DiagramNode node = diagram.findNode(query);
        if (node != null) {
            diagram.removeNode(node);
        }
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List getQueries() {
        return queries;
    }

    public List<DiagramNode> getNodes() {
        return diagram.nodes;
    }

    public boolean isEmpty() {
        return queries.isEmpty();
    }

    @Override
    public void refresh() {
        // The list is copied because query.delete calls removeQuery, which removes the query from
        // the list during the walk.
        for (Object o : new ArrayList(queries)) {
            Query query = (Query) o;
            if (query.isDeleted()) {
                query.delete();
            } else {
                query.refresh();
            }
        }
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return layout.queryBuilders;
    }

    @Override
    public String getTypeName() {
        return "Query Builder";
    }

    @Override
    public ImageIcon getIcon() {
        return ICON;
    }

    @Override
    public Table getTable() {
        return null;
    }
}
