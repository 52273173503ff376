/*
 * Turns the query builder diagram into a SQL SELECT string. buildSql() picks a root query and
 * passes it, with a fresh SelectStatement, to the recursive overload. That overload adds the
 * query's columns, table, filters and sort items, then follows its joins. The two inline join
 * kinds keep filling the same statement; any other kind builds a nested SelectStatement one level
 * deeper. visitedQueries is cleared per build and records each emitted query, so a query reached
 * twice is written once and cyclic joins end.
 */
package com.alravia.dbs.query.ui;

import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.query.join.Clause;
import com.alravia.dbs.query.join.ColumnNode;
import com.alravia.dbs.query.join.Filter;
import com.alravia.dbs.query.join.InnerJoin;
import com.alravia.dbs.query.join.Query;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.query.join.SimpleColumn;
import com.alravia.dbs.query.join.SortItem;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.util.ArrayList;
import java.util.Iterator;

public class QuerySqlBuilder {

    private final ArrayList visitedQueries = new ArrayList();
    private final QueryPane pane;

    public QuerySqlBuilder(QueryPane pane){
        this.pane = pane;
    }

    public String buildSql() {
        final QueryEditorModel model = pane.getModel();
        DiagramNode rootDiagramNode = null;
        visitedQueries.clear();
        for (DiagramNode diagramNode : model.getNodes()) {
            // The root is the first node whose query has no incoming joins; if every node has one,
            // or the model is empty, the result is null.
            if (rootDiagramNode == null && ((Query) diagramNode.subject).getIncomingJoins().isEmpty()) {
                rootDiagramNode = diagramNode;
            }
        }
        return rootDiagramNode != null ? buildSql(((Query) rootDiagramNode.subject), null, 0, new SelectStatement(this)) : null;
    }

    /**
     * Each call returns the rendered text of the statement it was given; callers extending a
     * shared statement ignore it, so only the outermost return is the full SQL.
     */
    public String buildSql(Query query, InnerJoin join, final int fromIndent, SelectStatement selectStatement) {
        if (query == null) return "";

        visitedQueries.add(query);

        final DatabaseDialect dialect = pane.getDialect();

        for (Clause column : query.getClauses()) {
            if (column.isSelected()) {
                // A selected ColumnNode goes into both SELECT and GROUP BY, a selected
                // SimpleColumn only into SELECT, and SelectStatement prints GROUP BY only when
                // those two lists differ.
                if (column instanceof ColumnNode) {
                    final String columnSql = column.toSql(dialect);
                    selectStatement.addSelect(columnSql);
                    selectStatement.addGroupBy(columnSql);
                } else if (column instanceof SimpleColumn) {
                    selectStatement.addSelect(column.toSql(dialect));
                }
            }
        }

        if (join != null) {
            // The first table of a join chain goes into FROM; its join conditions become WHERE terms
            if (selectStatement.fromTables.isEmpty()) {
                selectStatement.addFrom(query.toSql(dialect), 0);
                Iterator<Clause> sourceColumns = join.getSourceColumns().iterator();
                Iterator<Clause> targetColumns = join.getTargetColumns().iterator();

                // Columns are paired by position, and extra columns on the longer side are
                // dropped.
                while (sourceColumns.hasNext() && targetColumns.hasNext()) {
                    StringBuilder on = new StringBuilder();
                    on.append(sourceColumns.next().toSql(dialect));
                    on.append(" = ").append(targetColumns.next().toSql(dialect)).append(" ");
                    selectStatement.addWhere(on.toString());
                }
            } else {
                // Any later joined table becomes "<join name> <table> ON ( s1 = t1 AND s2 = t2 )"
                // under FROM, indented by its depth in the join chain.
                StringBuilder on = new StringBuilder();
                on.append(join.getDisplayName()).append(" ");
                on.append(query.toSql(dialect)).append(" ON ( ");
                boolean first = true;

                Iterator<Clause> leftColumns = join.getSourceColumns().iterator();
                Iterator<Clause> rightColumns = join.getTargetColumns().iterator();

                while (leftColumns.hasNext() && rightColumns.hasNext()) {
                    if (!first) {
                        on.append("AND ");
                    }
                    on.append(leftColumns.next().toSql(dialect));
                    on.append(" = ").append(rightColumns.next().toSql(dialect)).append(" ");
                    first = false;
                }
                on.append(" ) ");
                selectStatement.addFrom(on.toString(), fromIndent);
            }
        } else {
            selectStatement.addFrom(query.toSql(dialect), fromIndent);
        }

        for (Clause column : query.getClauses()) {
            if (column instanceof Filter) {
                selectStatement.addWhere(column.toSql(dialect));
            }
            if (column instanceof SortItem) {
                selectStatement.addOrderBy(column.toSql(dialect));
            }
        }

        for (InnerJoin subJoin : query.getJoins()) {
            // Skipping visited right-hand queries keeps a query reachable by two join paths from
            // appearing twice.
            if (!visitedQueries.contains(subJoin.getRightQuery())) {
                if ("INNER JOIN".equals(subJoin.getDisplayName()) || "LEFT OUTER JOIN".equals(subJoin.getDisplayName())) {
                    buildSql(subJoin.getRightQuery(), subJoin, fromIndent + 1, selectStatement);
                } else {
                    // Other join types are rendered as a nested subquery in the WHERE clause
                    SelectStatement subQuery = new SelectStatement(this, selectStatement.depth + 1);
                    buildSql(subJoin.getRightQuery(), subJoin, 0, subQuery);
                    selectStatement.addWhere(" " + subJoin.getDisplayName() + " ( " + subQuery + " ) ");
                }
            }
        }
        return selectStatement.toString();
    }

    /**
     * True as soon as any clause of any query in the model is selected; false for an empty model.
     */
    public boolean hasCriteria() {
        for (DiagramNode diagramNode : pane.getModel().getNodes()) {
            for (Clause column : ((Query) diagramNode.subject).getClauses()) {
                if (column.isSelected()) return true;
            }
        }
        return false;
    }

}
