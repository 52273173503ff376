package com.alravia.dbs.rdbms.sync.ui;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.LayoutTable;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;

public class SchemaComparator {

    public SchemaComparator(Project leftProject, Project rightProject, boolean ddl) {
    }


    private void compareTables(Schema left, Schema right, boolean ddl) {
    }


    private void compareColumns(String name, LayoutTable leftTable, LayoutTable rightTable, boolean ddl) {

    }

    /**
     * Case-insensitive, and also equal when names differ only by single quotes, e.g. "'Orders'"
     * matches "orders". Two nulls count as equal.
     */
    private boolean namesEqual(String name1, String name2) {
        if (name1 == null && name2 == null) return true;
        if (name1 == null || name2 == null) return false;
        String lower1 = name1.toLowerCase();
        String lower2 = name2.toLowerCase();
        return lower1.equalsIgnoreCase(lower2) || lower1.replace("'", "").equals(lower2.replace("'", ""));
    }

    private void compareConstraints(String tableName, LayoutTable t1, LayoutTable t2, boolean ddl) {
    }

    /**
     * Treats names with prefixes pk_, idx_, sys_ or the exact name "primary" as generated,
     * ignoring case. Null is not a system name.
     */
    private boolean isSystemIndexName(String name) {
        if (name == null) return false;
        String lower = name.toLowerCase();
        return lower.startsWith("pk_") ||
                lower.startsWith("idx_") ||
                lower.startsWith("sys_") ||
                lower.equals("primary");
    }

    private void compareIndexes(String tableName, LayoutTable t1, LayoutTable t2, boolean ddl) {
    }


    private LayoutTable findTable(Project project, String tableName, String schemaName) {
        return null;
    }

    private void compareTriggers(String tableName, LayoutTable t1, LayoutTable t2, boolean ddl) {
    }

    private void compareLayouts(Schema s1, Schema s2, boolean ddl) {
    }

    private void compareNodes(Schema s1, Schema s2, boolean ddl) {
    }


    private void compareTableStyles(Schema s1, Schema s2, Cell t1, Cell t2, boolean ddl) {
    }


    /**
     * 0 and Integer.MAX_VALUE are treated as the same limit, so 0 versus 2147483647 compares
     * equal.
     */
    private boolean isSameLimit(int i1, int i2) {
        return i1 == i2
                || (i1 == 0 && i2 == Integer.MAX_VALUE)
                || (i1 == Integer.MAX_VALUE && i2 == 0);
    }

    /**
     * False when either diagram is null; otherwise compares names ignoring case, with the second
     * check covering a null name on the first diagram.
     */
    private boolean isNameDifferent(Diagram s1, Diagram s2) {
        return s1 != null && s2 != null &&
                (
                        (s1.getName() != null && !s1.getName().equalsIgnoreCase(s2.getName())) ||
                                (s2.getName() != null && !s2.getName().equalsIgnoreCase(s1.getName()))
                );
    }
}
