/*
 * Models a table index as a named diagram element holding a cell of columns, a type and an
 * optional storage clause, placed under its table's index group. refresh brings the type and the
 * columns' flags in line with the current columns, and it can downgrade a primary key or mark the
 * index deleted. copyFrom rebuilds an index against this index's own table by matching column
 * names. Static helpers compare and join column lists by their string form.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public final class Index extends Diagram implements DbMarker {

    public static final ImageIcon primaryKeyIcon = SwingUtils.loadIcon("primary_key.png"),
            indexIcon = SwingUtils.loadIcon("index.png");

    private final Cell<Column> columns = new Cell<>("Columns", "Column", this, Column.class, false);

    /**
     * Wraps the single column cell so that getChildNodes returns the same array on each call.
     */
    private final Cell[] columnArray = new Cell[]{columns};

    /**
     * The storage clause appended to the index definition.
     */
    private String storage;

    protected final TableLayout table;

    private IndexType type = IndexType.NORMAL;

    public Index(TableLayout table, String name) {
        super(name);
        this.table = table;
    }

    @Override
    public String getTypeName() {
        return "Index";
    }

    public IndexType getType() {
        return type;
    }

    public void setType(IndexType type) {
        this.type = type;
    }

    /**
     * Making an index unique keeps a primary key as it is; making it not unique turns it into a
     * normal index.
     */
    public void setUnique(boolean unique) {
        if (!unique) {
            type = IndexType.NORMAL;
        } else if (type == IndexType.NORMAL) {
            type = IndexType.UNIQUE;
        }
    }

    @Override
    public ImageIcon getIcon() {
        // Only PRIMARY_KEY has its own icon; NORMAL and UNIQUE share indexIcon.
        switch (type) {
            case PRIMARY_KEY:
                return primaryKeyIcon;
            default:
                return indexIcon;
        }
    }

    public String getTypeLabel() {
        if (type == IndexType.UNIQUE)
            return "unique";
        else if (type == IndexType.PRIMARY_KEY)
            return "primary key";
        else
            return "";
    }

    public boolean isUnique() {
        // Gives the same result as type.isUnique(), listing the two unique kinds directly.
        return type == IndexType.PRIMARY_KEY || type == IndexType.UNIQUE;
    }

    /**
     * Refreshes the column cell, then flags every column: 1 for a primary key, 8 for unique, 4
     * otherwise. Every column after the first also gets 16.
     */
    @Override
    public void refresh() {
        boolean first = true;
        boolean newType = true;

        // Deleted columns are removed first, so the flags and the mandatory check below see only
        // the remaining columns.
        columns.removeDeleted();
        for (Column col : getColumns()) {
            // newType stays true only while every column is mandatory, and it also stays true when
            // there are no columns.
            newType = newType && col.isMandatory();
            col.addFlag(type == IndexType.PRIMARY_KEY ? (short) 1 : type == IndexType.UNIQUE ? (short) 8 : (short) 4);
            if (!first) {
                col.addFlag((short) 16);
            }
            first = false;
        }
        // An index left with no columns is marked deleted.
        if (getColumns().isEmpty()) {
            markModified();
        }

        // a primary key over columns failing the check is downgraded to unique
        if (!newType && type == IndexType.PRIMARY_KEY) {
            // Example: a primary key over ID (mandatory) and CODE (not mandatory) becomes UNIQUE
            // here, but the loop above has already added the primary-key flag for this pass.
            type = IndexType.UNIQUE;
        }
    }

    @Override
    public ModelTreeNode getParentNode() {
        return table.getIndexes();
    }

    @Override
    public Cell[] getChildNodes() {
        return this.columnArray;
    }

    public void clearColumns() {
        columns.clear();
    }

    public void addColumn(Column column) {
        if (column == null) return;
        columns.addChild(column);
    }

    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public boolean sameAs(Diagram d) {
        if (d instanceof Index) {
            Index i = (Index) d;
            // Only the column cells are compared; the name, type and storage take no part.
            return columns.sameAs(i.columns);
        }
        return false;
    }

    public void copyFrom(Index n) {
        setType(n.getType());
        // Columns are matched by display name against this index's table, so a column missing
        // there is skipped and the copy can end up with fewer columns or none.
        columns.clear();
        for (Column c : n.getColumns()) {
            Column c2 = table.getColumns().getByName(c.getDisplayName());
            if (c2 != null) {
                addColumn(c2);
            }
        }
    }

    public TableLayout getTable() {
        return table;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public static boolean sameColumns(Collection cols1, Collection cols2) {
        // Two empty collections count as different, because equal sizes with an empty first
        // collection return false.
        if (cols1.size() != cols2.size() || cols1.isEmpty()) return false;

        Iterator iter1 = cols1.iterator();
        Iterator iter2 = cols2.iterator();

        boolean same = true;
        // Compares pairs in iteration order, ignoring case: [ID, Name] against [id, NAME] gives
        // true, while [A, B] against [B, A] gives false.
        while (iter1.hasNext() && same) {
            same = iter1.next().toString().equalsIgnoreCase(iter2.next().toString());
        }
        return same;
    }

    public static String joinColumnNames(List keys) {
        StringBuilder buf = new StringBuilder();
        // Each element is cast to the diagram Column type and written with toString, so [ID, NAME]
        // gives "ID, NAME".
        for (com.alravia.dbs.diagram.model.Column a : (List<com.alravia.dbs.diagram.model.Column>) keys) {
            if (buf.length() > 0)
                buf.append(", ");
            buf.append(a);
        }
        return buf.toString();
    }

    @Override
    public TreeNode getParent() {
        // getParent and getParentNode return the same node, the table's index group.
        return getParentNode();
    }

    public Table getOwner() {
        return getTable();
    }
}
