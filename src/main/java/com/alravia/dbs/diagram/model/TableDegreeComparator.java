/*
 * Sorts tables with more relations, incoming plus outgoing, first; compare casts both arguments to
 * Table and delegates to compareByDegree.
 */
package com.alravia.dbs.diagram.model;

/**
 * Orders tables by descending relation count, incoming plus outgoing.
 */
final class TableDegreeComparator implements java.util.Comparator {

    public int compareByDegree(Table table1, Table table2) {
        // Second degree minus first: a table with 5 relations against one with 2 gives 2 - 5 = -3,
        // so it sorts first.
        return table2.getIncomingRelations().size() + table2.getOutgoingRelations().size()
                - table1.getIncomingRelations().size() - table1.getOutgoingRelations().size();
    }

    @Override
    public int compare(Object table1, Object table2) {
        return compareByDegree((Table) table1, (Table) table2);
    }

}
