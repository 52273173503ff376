/*
 * The constructor does all the work: it pairs the schemas of both projects by name, then, for each
 * matched pair, pairs tables, columns, constraints, foreign keys, indexes and triggers, and
 * without ddl also layout membership and node positions. Each level runs a left-to-right pass that
 * compares matched items and reports left-only ones, and then a right-to-left pass that only
 * reports right-only ones, so a matched pair is compared once. Name matching goes through
 * findNamed and namesEqual, while indexes are paired by column list instead. Every finding passes
 * through report, which bumps the shared counter that the final summary line prints.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.sql.statement.Trigger;

import java.awt.Point;
import java.io.PrintStream;
import java.util.List;

/**
 * Compares two projects schema by schema and prints each difference on a line of the standard
 * output, ending with the count; the command line's sync command runs it. With ddl set only what
 * the database holds is compared (tables, columns, keys, constraints, triggers); without it the
 * descriptions and the layouts are compared as well.
 */
public class SchemaComparator {

    /**
     * Output always goes to the standard output; no other stream can be set.
     */
    private final PrintStream out = System.out;
    private final String leftName;
    private final String rightName;
    private final Project rightProject;
    /**
     * Only report increments this, so it equals the number of difference lines printed before the
     * summary.
     */
    private int differences = 0;

    /**
     * There is no other public method: building the object runs the whole comparison and the
     * result exists only as printed text.
     */
    public SchemaComparator(Project leftProject, Project rightProject, boolean ddl) {
        this.leftName = leftProject.getDisplayName();
        this.rightName = rightProject.getDisplayName();
        this.rightProject = rightProject;
        // Matched schemas are compared here; the right-side pass below only looks for schemas
        // missing on the left.
        for (Schema left : leftProject.schemes) {
            Schema right = findSchema(rightProject, left.getDisplayName());
            if (right == null) {
                report("Schema %s exists only in %s", left.getDisplayName(), leftName);
            } else {
                compareTables(left, right, ddl);
                if (!ddl) {
                    // Both calls walk every layout of each schema's project, pairing layouts by
                    // name; layouts found on one side only are skipped there and reported once by
                    // the project-level loops below.
                    compareLayouts(left, right, ddl);
                    compareNodes(left, right, ddl);
                }
            }
        }
        for (Schema right : rightProject.schemes) {
            if (findSchema(leftProject, right.getDisplayName()) == null) {
                report("Schema %s exists only in %s", right.getDisplayName(), rightName);
            }
        }
        if (!ddl) {
            for (Layout layout : leftProject.layouts) {
                if (findNamed(rightProject.layouts, layout.getDisplayName()) == null) {
                    report("Layout %s exists only in %s", layout.getDisplayName(), leftName);
                }
            }
            for (Layout layout : rightProject.layouts) {
                if (findNamed(leftProject.layouts, layout.getDisplayName()) == null) {
                    report("Layout %s exists only in %s", layout.getDisplayName(), rightName);
                }
            }
        }
        // For example a count of 0 prints "No differences found" and 3 prints "3 differences
        // found".
        out.println(differences == 0 ? "No differences found" : differences + " differences found");
    }

    /**
     * Every difference line goes through here, so the counter and the printed lines stay in step.
     */
    private void report(String format, Object... args) {
        differences++;
        out.println(String.format(format, args));
    }

    private Schema findSchema(Project project, String schemaName) {
        return (Schema) findNamed(project.schemes, schemaName);
    }

    /**
     * The first child whose name matches by namesEqual, or null.
     */
    private Diagram findNamed(Cell cell, String name) {
        // Each child is cast to Diagram, so a child of another type throws ClassCastException
        // rather than being skipped; with duplicate matching names the first one wins.
        for (Object child : cell) {
            if (namesEqual(((Diagram) child).getDisplayName(), name)) {
                return (Diagram) child;
            }
        }
        return null;
    }

    private void compareTables(Schema left, Schema right, boolean ddl) {
        for (TableLayout leftTable : left.tables) {
            // Qualified as schema.table, for example "sales.orders", and reused as the prefix of
            // column, constraint, index and trigger messages.
            String name = left.getDisplayName() + "." + leftTable.getDisplayName();
            TableLayout rightTable = (TableLayout) findNamed(right.tables, leftTable.getDisplayName());
            if (rightTable == null) {
                report("Table %s exists only in %s", name, leftName);
            } else {
                // Uses namesEqual, so descriptions differing only in case or single quotes count
                // as equal, and two null descriptions are equal.
                if (!ddl && !namesEqual(leftTable.getDescription(), rightTable.getDescription())) {
                    report("Table %s has another description", name);
                }
                // These detail checks run only for tables present on both sides.
                compareColumns(name, leftTable, rightTable, ddl);
                compareConstraints(name, leftTable, rightTable, ddl);
                compareIndexes(name, leftTable, rightTable, ddl);
                compareTriggers(name, leftTable, rightTable, ddl);
            }
        }
        for (TableLayout rightTable : right.tables) {
            if (findNamed(left.tables, rightTable.getDisplayName()) == null) {
                report("Table %s.%s exists only in %s", right.getDisplayName(), rightTable.getDisplayName(), rightName);
            }
        }
        // Walks the left tables a second time, checking the table kind of those present on both
        // sides.
        compareTableTypes(left, right, left.tables, right.tables, ddl);
    }


    private void compareColumns(String name, TableLayout leftTable, TableLayout rightTable, boolean ddl) {
        for (Column leftColumn : leftTable.columns) {
            String columnName = name + "." + leftColumn.getDisplayName();
            Column rightColumn = (Column) findNamed(rightTable.columns, leftColumn.getDisplayName());
            if (rightColumn == null) {
                report("Column %s exists only in %s", columnName, leftName);
                continue;
            }
            // Types are compared as text, and a null type stays null so two untyped columns are
            // equal.
            String leftType = leftColumn.getType() != null ? leftColumn.getType().toString() : null;
            String rightType = rightColumn.getType() != null ? rightColumn.getType().toString() : null;
            // Type name, length and precision mismatches are folded into a single report that
            // prints both full type names.
            if (!namesEqual(leftType, rightType)
                    || !isSameLimit(leftColumn.getLength(), rightColumn.getLength())
                    || !isSameLimit(leftColumn.getPrecision(), rightColumn.getPrecision())) {
                report("Column %s has data type %s in %s and %s in %s", columnName,
                        leftColumn.getFullTypeName(), leftName, rightColumn.getFullTypeName(), rightName);
            }
            if (leftColumn.isMandatory() != rightColumn.isMandatory()) {
                report("Column %s is %s in %s and %s in %s", columnName,
                        leftColumn.isMandatory() ? "mandatory" : "nullable", leftName,
                        rightColumn.isMandatory() ? "mandatory" : "nullable", rightName);
            }
            if (leftColumn.isAutoIncrement() != rightColumn.isAutoIncrement()) {
                // Names the side whose column is the auto-increment one.
                report("Column %s is auto-increment only in %s", columnName, leftColumn.isAutoIncrement() ? leftName : rightName);
            }
            // Whether two defaults match is left to Column.hasSameDefault; only the message prints
            // the raw values.
            if (!leftColumn.hasSameDefault(rightColumn)) {
                report("Column %s has default %s in %s and %s in %s", columnName,
                        leftColumn.getDefaultValue(), leftName, rightColumn.getDefaultValue(), rightName);
            }
            if (!ddl && !namesEqual(leftColumn.getDescription(), rightColumn.getDescription())) {
                report("Column %s has another description", columnName);
            }
        }
        for (Column rightColumn : rightTable.columns) {
            if (findNamed(leftTable.columns, rightColumn.getDisplayName()) == null) {
                report("Column %s.%s exists only in %s", name, rightColumn.getDisplayName(), rightName);
            }
        }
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
        // Quotes are removed anywhere in the name, not only at the ends, so "o'brien" also matches
        // "OBrien".
        return lower1.equalsIgnoreCase(lower2) || lower1.replace("'", "").equals(lower2.replace("'", ""));
    }

    /**
     * Check constraints are matched by name and compared by their condition; foreign keys by
     * name, referenced table and columns.
     */
    private void compareConstraints(String tableName, TableLayout t1, TableLayout t2, boolean ddl) {
        // Constraints are paired by display name; getName holds the text that is compared for the
        // condition.
        for (Constraint c1 : t1.constraints) {
            Constraint c2 = (Constraint) findNamed(t2.constraints, c1.getDisplayName());
            if (c2 == null) {
                report("Constraint %s.%s exists only in %s", tableName, c1.getDisplayName(), leftName);
            } else if (!namesEqual(stripSpaces(c1.getName()), stripSpaces(c2.getName()))) {
                report("Constraint %s.%s checks %s in %s and %s in %s", tableName, c1.getDisplayName(), c1.getName(), leftName, c2.getName(), rightName);
            }
        }
        for (Constraint c2 : t2.constraints) {
            if (findNamed(t1.constraints, c2.getDisplayName()) == null) {
                report("Constraint %s.%s exists only in %s", tableName, c2.getDisplayName(), rightName);
            }
        }
        for (ForeignKey fk1 : t1.getForeignKeys()) {
            ForeignKey fk2 = (ForeignKey) findNamed(t2.getForeignKeys(), fk1.getDisplayName());
            if (fk2 == null) {
                report("Foreign key %s.%s exists only in %s", tableName, fk1.getDisplayName(), leftName);
                continue;
            }
            DiagramTable target1 = fk1.getTargetTable();
            DiagramTable target2 = fk2.getTargetTable();
            // The left target is looked up in the right project by its schema and table names;
            // when it is absent only that is reported and the structural checks are skipped.
            if (target1 != null && findTable(rightProject, target1.getDisplayName(), target1.getSchema().getDisplayName()) == null) {
                report("Foreign key %s.%s references %s, which exists only in %s", tableName, fk1.getDisplayName(), target1.getDisplayName(), leftName);
            } else if (target1 == null || target2 == null || isNameDifferent(target1, target2)
                    || !namesEqual(fk1.getColumnNames(), fk2.getColumnNames())) {
                // Reached when either target is null, the target names differ, or the column lists
                // differ as text under namesEqual.
                report("Foreign key %s.%s is %s in %s and %s in %s", tableName, fk1.getDisplayName(),
                        describe(fk1), leftName, describe(fk2), rightName);
            } else if (fk1.getOnDelete() != fk2.getOnDelete() || fk1.getOnUpdate() != fk2.getOnUpdate()) {
                // Delete and update rules are checked only when targets and columns already match.
                report("Foreign key %s.%s has other delete or update rules", tableName, fk1.getDisplayName());
            }
        }
        for (ForeignKey fk2 : t2.getForeignKeys()) {
            if (findNamed(t1.getForeignKeys(), fk2.getDisplayName()) == null) {
                report("Foreign key %s.%s exists only in %s", tableName, fk2.getDisplayName(), rightName);
            }
        }
    }

    private static String describe(ForeignKey fk) {
        // For example columns "customer_id" targeting "customers" give "( customer_id ) references
        // customers"; a null target prints "nothing".
        return "( " + fk.getColumnNames() + " ) references " + (fk.getTargetTable() != null ? fk.getTargetTable().getDisplayName() : "nothing");
    }

    private static String stripSpaces(String text) {
        // Every run of whitespace is removed, not collapsed; null stays null so the null rules of
        // namesEqual still apply.
        return text != null ? text.replaceAll("\\s+", "") : null;
    }

    /**
     * Treats names with prefixes pk_, idx_, sys_ or the exact name "primary" as generated,
     * ignoring case. Null is not a system name.
     */
    private boolean isSystemIndexName(String name) {
        // For example "PK_orders", "Idx_date" and "Primary" count as generated, while "orders_pk"
        // does not.
        if (name == null) return false;
        String lower = name.toLowerCase();
        return lower.startsWith("pk_") ||
                lower.startsWith("idx_") ||
                lower.startsWith("sys_") ||
                lower.equals("primary");
    }

    /**
     * Indexes are matched by their columns, as databases name the generated ones themselves; the
     * names are compared only when neither is such a generated name.
     */
    private void compareIndexes(String tableName, TableLayout t1, TableLayout t2, boolean ddl) {
        for (Index i1 : t1.getIndexes()) {
            // Pairing by columns means a renamed index on the same columns is reported as renamed,
            // not as missing on both sides.
            Index i2 = findIndex(t2, i1);
            if (i2 == null) {
                report("Index %s.%s on ( %s ) exists only in %s", tableName, i1.getDisplayName(), Index.joinColumnNames(i1.getColumns()), leftName);
            } else {
                if (i1.getType() != i2.getType()) {
                    report("Index %s.%s is %s in %s and %s in %s", tableName, i1.getDisplayName(), i1.getType(), leftName, i2.getType(), rightName);
                }
                // Either generated name suppresses the check, so "pk_orders" against "orders_key"
                // is not reported.
                if (!isSystemIndexName(i1.getDisplayName()) && !isSystemIndexName(i2.getDisplayName()) && isNameDifferent(i1, i2)) {
                    report("Index %s.%s is named %s in %s", tableName, i1.getDisplayName(), i2.getDisplayName(), rightName);
                }
            }
        }
        for (Index i2 : t2.getIndexes()) {
            if (findIndex(t1, i2) == null) {
                report("Index %s.%s on ( %s ) exists only in %s", tableName, i2.getDisplayName(), Index.joinColumnNames(i2.getColumns()), rightName);
            }
        }
    }

    private static Index findIndex(TableLayout table, Index index) {
        for (Index other : table.getIndexes()) {
            // The first index with the same ordered column list wins, so two indexes on identical
            // columns both pair with the same one.
            if (sameColumnNames(index.getColumns(), other.getColumns())) {
                return other;
            }
        }
        return null;
    }

    /**
     * Pairwise in order, ignoring case: [ID, Name] matches [id, NAME], [a, b] does not match [b, a].
     */
    private static boolean sameColumnNames(List columns1, List columns2) {
        // The size check comes first so the loop below can index both lists safely.
        if (columns1.size() != columns2.size()) {
            return false;
        }
        for (int i = 0; i < columns1.size(); i++) {
            // String.valueOf turns a null entry into "null", so null entries match each other
            // instead of throwing.
            if (!String.valueOf(columns1.get(i)).equalsIgnoreCase(String.valueOf(columns2.get(i)))) {
                return false;
            }
        }
        return true;
    }


    private TableLayout findTable(Project project, String tableName, String schemaName) {
        Schema schema = findSchema(project, schemaName);
        // Null when either the schema or the table is missing from that project.
        return schema != null ? (TableLayout) findNamed(schema.tables, tableName) : null;
    }

    /**
     * Compares the triggers of the two schemas that are declared on these tables.
     */
    private void compareTriggers(String tableName, TableLayout t1, TableLayout t2, boolean ddl) {
        // Triggers are held per schema, so each one is filtered by identity of its referenced
        // table object.
        List<Trigger> triggers1 = t1.schema.triggers;
        List<Trigger> triggers2 = t2.schema.triggers;
        for (Trigger trigger : triggers1) {
            // Only presence is checked; triggers existing on both sides are not compared further.
            if (trigger.getDiagramRef() == t1 && findTrigger(triggers2, t2, trigger.getDisplayName()) == null) {
                report("Trigger %s on %s exists only in %s", trigger.getDisplayName(), tableName, leftName);
            }
        }
        for (Trigger trigger : triggers2) {
            if (trigger.getDiagramRef() == t2 && findTrigger(triggers1, t1, trigger.getDisplayName()) == null) {
                report("Trigger %s on %s exists only in %s", trigger.getDisplayName(), tableName, rightName);
            }
        }
    }

    private Trigger findTrigger(List<Trigger> triggers, TableLayout table, String name) {
        for (Trigger trigger : triggers) {
            // The table match is by identity, so the trigger must reference exactly this table
            // object, not just one with the same name.
            if (trigger.getDiagramRef() == table && namesEqual(trigger.getDisplayName(), name)) {
                return trigger;
            }
        }
        return null;
    }

    /**
     * For each layout both projects have, the tables of the schema shown in only one of them.
     */
    private void compareLayouts(Schema s1, Schema s2, boolean ddl) {
        // Layouts are paired by name; those missing on the other side were already reported by the
        // constructor.
        for (Layout l1 : s1.project.layouts) {
            Layout l2 = (Layout) findNamed(s2.project.layouts, l1.getDisplayName());
            if (l2 == null) {
                continue;
            }
            for (TableLayout table : s1.tables) {
                // When the table is missing from the right schema, findNamed gives null and
                // findNode then gives null, so a left-only table shown in a layout is reported
                // here in addition to the table report.
                if (findNode(l1, table) != null && findNode(l2, findNamed(s2.tables, table.getDisplayName())) == null) {
                    report("Layout %s shows %s.%s only in %s", l1.getDisplayName(), s1.getDisplayName(), table.getDisplayName(), leftName);
                }
            }
            for (TableLayout table : s2.tables) {
                if (findNode(l2, table) != null && findNode(l1, findNamed(s1.tables, table.getDisplayName())) == null) {
                    // The layout name printed is the left one, which matches the right one under
                    // namesEqual.
                    report("Layout %s shows %s.%s only in %s", l1.getDisplayName(), s2.getDisplayName(), table.getDisplayName(), rightName);
                }
            }
        }
    }

    /**
     * For each layout both projects have, the tables of the schema placed at another position.
     */
    private void compareNodes(Schema s1, Schema s2, boolean ddl) {
        for (Layout l1 : s1.project.layouts) {
            Layout l2 = (Layout) findNamed(s2.project.layouts, l1.getDisplayName());
            if (l2 == null) {
                continue;
            }
            for (TableLayout table : s1.tables) {
                DiagramNode n1 = findNode(l1, table);
                // Null when the table is absent from the right schema or not placed in the right
                // layout; such tables are skipped here.
                DiagramNode n2 = findNode(l2, findNamed(s2.tables, table.getDisplayName()));
                if (n1 != null && n2 != null) {
                    Point p1 = n1.getPosition();
                    Point p2 = n2.getPosition();
                    // A missing left position skips the check; a missing right one prints "none",
                    // e.g. "at 100,40 in A and at none in B", and (100,40) against (120,40)
                    // reports as a move.
                    if (p1 != null && !p1.equals(p2)) {
                        report("Layout %s places %s.%s at %d,%d in %s and at %s in %s", l1.getDisplayName(), s1.getDisplayName(), table.getDisplayName(),
                                p1.x, p1.y, leftName, p2 != null ? p2.x + "," + p2.y : "none", rightName);
                    }
                }
            }
        }
    }

    private static DiagramNode findNode(Layout layout, Diagram table) {
        // instanceof is false for null, so a missing table yields null without calling findNode.
        return table instanceof DiagramTable ? layout.diagram.findNode((DiagramTable) table) : null;
    }


    /**
     * Compares the kind of each table present in both cells, permanent or temporary.
     */
    private void compareTableTypes(Schema s1, Schema s2, Cell t1, Cell t2, boolean ddl) {
        for (Object o : t1) {
            // Every child of the cell is assumed to be a TableLayout; any other child throws
            // ClassCastException.
            TableLayout table1 = (TableLayout) o;
            TableLayout table2 = (TableLayout) findNamed(t2, table1.getDisplayName());
            // Only tables on both sides are checked; one-sided tables were already reported in
            // compareTables.
            if (table2 != null && table1.getType() != table2.getType()) {
                report("Table %s.%s is %s in %s and %s in %s", s1.getDisplayName(), table1.getDisplayName(), table1.getType(), leftName, table2.getType(), rightName);
            }
        }
    }


    /**
     * 0 and Integer.MAX_VALUE are treated as the same limit, so 0 versus 2147483647 compares
     * equal.
     */
    private boolean isSameLimit(int i1, int i2) {
        // For example 10 and 10 match, 0 and 2147483647 match, while 0 and 10 differ.
        return i1 == i2
                || (i1 == 0 && i2 == Integer.MAX_VALUE)
                || (i1 == Integer.MAX_VALUE && i2 == 0);
    }

    /**
     * False when either diagram is null; otherwise compares names ignoring case, with the second
     * check covering a null name on the first diagram.
     */
    private boolean isNameDifferent(Diagram s1, Diagram s2) {
        // For example "Orders" and "ORDERS" give false, "Orders" and a null name give true through
        // the first check, a null name and "Orders" give true through the second, and two null
        // names give false.
        return s1 != null && s2 != null &&
                (
                        (s1.getName() != null && !s1.getName().equalsIgnoreCase(s2.getName())) ||
                                (s2.getName() != null && !s2.getName().equalsIgnoreCase(s1.getName()))
                );
    }
}
