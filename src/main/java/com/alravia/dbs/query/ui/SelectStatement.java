/*
 * Collects the parts of one SELECT statement as SQL fragments and renders them in clause order,
 * indented by nesting depth. QuerySqlBuilder fills it through the add methods and reads fromTables
 * directly. A nested subquery uses its own instance one depth deeper, and its text is embedded in
 * the outer WHERE list.
 */
package com.alravia.dbs.query.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

class SelectStatement {

    public final int depth;
    public final ArrayList selectList;
    public final ArrayList groupByList;
    /**
     * Maps each FROM fragment to its tab indent in insertion order; adding the same fragment again
     * keeps its place but takes the new indent.
     */
    public final LinkedHashMap fromTables;
    public final ArrayList whereList;
    public final ArrayList orderByList;
    final QuerySqlBuilder builder;

    public SelectStatement(QuerySqlBuilder builder) {
        this(builder, 0);
    }

    public SelectStatement(QuerySqlBuilder builder, int depth) {
        this.builder = builder;
        this.selectList = new ArrayList();
        this.groupByList = new ArrayList();
        this.fromTables = new LinkedHashMap();
        this.whereList = new ArrayList();
        this.orderByList = new ArrayList();
        this.depth = depth;
    }

    public void addSelect(String sql) {
        selectList.add(sql);
    }

    public void addGroupBy(String sql) {
        groupByList.add(sql);
    }

    public void addFrom(String sql, int position) {
        fromTables.put(sql, position);
    }

    public void addWhere(String sql) {
        whereList.add(sql);
    }

    public void addOrderBy(String sql) {
        orderByList.add(sql);
    }

    public String toString() {
        boolean comma = false;
        final StringBuilder sb = new StringBuilder();
        // Every clause starts on a new line plus one tab per depth level; depth 1 gives "\n\t" and
        // also a leading line break before SELECT.
        String indent = "\n";
        for (int i = 0; i < depth; i++)
            indent += "\t";

        if (depth > 0) {
            sb.append(indent);
        }
        sb.append("SELECT ");
        // An empty select list renders count(*) at top level and a constant 1 inside a subquery.
        if (selectList.isEmpty()) {
            if (depth == 0) {
                sb.append("count(*) ");
            } else {
                sb.append("1 ");
            }
        } else {
            for (String s : (ArrayList<String>) selectList) {
                if (comma) sb.append(", ");
                sb.append(s);
                comma = true;
            }
        }
        sb.append(indent).append("FROM ");
        for (String key : (Set<String>) fromTables.keySet()) {
            int position = (Integer) fromTables.get(key);
            // Entries at position 0 stay on the FROM line; deeper join entries each go on a new
            // line with that many extra tabs.
            if (position > 0) {
                sb.append(indent);
                for (int i = 0; i < position; i++)
                    sb.append("\t");
            }
            sb.append(key).append(" ");
        }
        if (!whereList.isEmpty()) {
            sb.append(indent).append("WHERE ");
            boolean and = false;
            for (Object o : whereList) {
                if (and) sb.append(" AND").append(indent).append("\t");
                sb.append(o);
                and = true;
            }
        }
        // GROUP BY prints only when the lists differ in content or order. Select [a.x, count(b)]
        // with group [a.x] gives GROUP BY a.x; select [a.x] with group [a.x] gives none.
        if (!groupByList.equals(selectList)) {
            if (!groupByList.isEmpty()) {
                sb.append(indent).append("\tGROUP BY ");
                comma = false;
                for (String s : (ArrayList<String>) groupByList) {
                    if (comma) sb.append(", ");
                    sb.append(s);
                    comma = true;
                }
            }
        }
        if (!orderByList.isEmpty()) {
            sb.append(indent).append("\tORDER BY ");
            comma = false;
            for (Object o : orderByList) {
                if (comma) sb.append(", ");
                sb.append(o);
                comma = true;
            }
        }
        return sb.toString();
    }
}
