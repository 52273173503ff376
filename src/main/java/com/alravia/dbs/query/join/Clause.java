package com.alravia.dbs.query.join;

import com.alravia.dbs.rdbms.DatabaseDialect;

/**
 * A part of a query builder table that goes into the built statement: a column, a filter or a
 * sort item, rendered as SQL for a dialect.
 */
public interface Clause {

    String toSql(DatabaseDialect dialect);

    /**
     * Whether the clause is chosen for the SELECT list.
     */
    boolean isSelected();
}
