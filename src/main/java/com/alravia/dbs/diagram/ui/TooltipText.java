/*
 * Each public method returns null for a null item. Otherwise it builds one string that starts with
 * "<html>" and the item's name, escaped and in bold, and then appends that item's details. The
 * private helpers are shared: describe renders a table with its column list, appendComment adds an
 * optional italic comment, and escape turns names and comments into plain text so they are not
 * read as markup.
 */
package com.alravia.dbs.diagram.ui;

import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Table;

import java.util.List;

/**
 * HTML tooltips of the diagram items: tables, columns, the index and foreign key markers of a
 * column, and relation lines.
 */
public class TooltipText {

    /**
     * Uses the qualified name rather than the display name. For example, a table with five columns
     * reads "sales.orders table, 5 columns", followed by its comment.
     */
    public static String tableTooltip(Table table) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html><b>").append(escape(table.getQualifiedName())).append("</b> ");
        sb.append(table.isView() ? "view" : "table").append(", ").append(table.getColumns().size()).append(" columns");
        appendComment(sb, table.getDescription());
        return sb.toString();
    }

    /**
     * Name, data type with length, nullability, key flags and comment of the column.
     */
    public static String columnTooltip(Column column) {
        if (column == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html><b>").append(escape(column.getDisplayName())).append("</b> ");
        sb.append(escape(column.getDataType()));
        // The length is shown only when it lies strictly between 0 and Column.MAX_LENGTH. A length
        // of 40 on varchar gives "varchar( 40 )", while 0 or MAX_LENGTH adds nothing.
        if (column.getLength() > 0 && column.getLength() < Column.MAX_LENGTH) {
            sb.append("( ").append(column.getLength()).append(" )");
        }
        sb.append(column.isNullable() ? " null" : " not null");
        if (column.isPrimaryKey()) {
            sb.append(", primary key");
        }
        if (column.isForeignKey()) {
            sb.append(", foreign key");
        }
        if (column.isIndexed()) {
            sb.append(", indexed");
        }
        appendComment(sb, column.getDescription());
        return sb.toString();
    }

    /**
     * The index marker of a column: whether the column is in the primary key, a unique key or an
     * index.
     */
    public static String indexTooltip(Column column) {
        if (column == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html><b>").append(escape(column.getDisplayName())).append("</b><br>");
        // The branches are checked in order, so a column that is both primary key and unique reads
        // "Primary key column". Only one line is ever added.
        if (column.isPrimaryKey()) {
            sb.append("Primary key column");
        } else if (column.hasFlag(Column.FLAG_UNIQUE)) {
            sb.append("Unique key column");
        } else if (column.isIndexed()) {
            sb.append("Indexed column");
        } else {
            sb.append("Not indexed");
        }
        return sb.toString();
    }

    /**
     * The foreign key marker of a column: the relations that start or end at the column.
     */
    public static String foreignKeyTooltip(Column column) {
        if (column == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html><b>").append(escape(column.getDisplayName())).append("</b>");
        int count = 0;
        // The column must belong to a table. Every element of these lists is cast to
        // DiagramRelation, so anything else throws ClassCastException. Each outgoing relation that
        // uses the column as a source adds one "references" line. The incoming loop below does the
        // same for target columns.
        for (Object o : column.getTable().getOutgoingRelations()) {
            DiagramRelation relation = (DiagramRelation) o;
            if (relation.getSourceColumns().contains(column)) {
                sb.append("<br>references ").append(describe(relation.getTargetTable(), relation.getTargetColumns()));
                count++;
            }
        }
        for (Object o : column.getTable().getIncomingRelations()) {
            DiagramRelation relation = (DiagramRelation) o;
            if (relation.getTargetColumns().contains(column)) {
                sb.append("<br>referred by ").append(describe(relation.getTable(), relation.getSourceColumns()));
                count++;
            }
        }
        // The count shows whether either loop added a line. With none, the tooltip still gets a
        // body line.
        if (count == 0) {
            sb.append("<br>No foreign keys");
        }
        return sb.toString();
    }

    public static String relationTooltip(DiagramRelation relation) {
        if (relation == null) {
            return null;
        }
        // For example "fk_orders_customer<br>orders ( customer_id ) references customers ( id )",
        // then the relation's comment.
        StringBuilder sb = new StringBuilder("<html><b>").append(escape(relation.getDisplayName())).append("</b><br>");
        sb.append(describe(relation.getTable(), relation.getSourceColumns()));
        sb.append(" references ").append(describe(relation.getTargetTable(), relation.getTargetColumns()));
        appendComment(sb, relation.getDescription());
        return sb.toString();
    }

    /**
     * For example "orders ( customer_id )".
     */
    private static String describe(Table table, List columns) {
        // A null table prints "?". Each element of the list must be a Column. A comma goes before
        // every name but the first, so an empty list yields "orders (  )".
        StringBuilder sb = new StringBuilder(table != null ? escape(table.getDisplayName()) : "?");
        sb.append(" ( ");
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(escape(((Column) columns.get(i)).getDisplayName()));
        }
        return sb.append(" )").toString();
    }

    private static void appendComment(StringBuilder sb, String comment) {
        // Comments that are null or contain only whitespace are left out. Line breaks are replaced
        // after escaping, so the inserted <br> tags stay markup.
        if (comment != null && comment.trim().length() > 0) {
            sb.append("<br><i>").append(escape(comment).replace("\n", "<br>")).append("</i>");
        }
    }

    private static String escape(String text) {
        // The ampersand is replaced first. Doing it later would turn the & of the &lt; and &gt;
        // just written into &amp;.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
