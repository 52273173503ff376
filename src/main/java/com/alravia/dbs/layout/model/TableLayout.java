/*
 * Models a table as a tree node owned by a Schema and placed under that schema's tables group,
 * with four child groups: columns, indexes, foreign keys and constraints. The add methods create
 * each child with this table as owner and attach it to its group. Primary and unique keys are
 * found by scanning the indexes group. refresh first prunes deleted children, then recomputes each
 * foreign key's validity flags against the unique indexes on both ends, and finally filters the
 * inherited items list. copyFrom rebuilds columns, indexes and constraints from another table,
 * matching index columns by name.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class TableLayout extends DiagramTable implements DbMarker {

    public final static ImageIcon tableIcon = SwingUtils.loadIcon("table.png");
    public final static ImageIcon tableSmallIcon = SwingUtils.loadIcon("table_small.png");

    public final Schema schema;

    public final Cell<Column> columns = new Cell<>("Columns", "Column", this, Column.class, false);
    public final Cell<ForeignKey> foreignKeys = new Cell<>("Foreign Keys", "Foreign Key", this, ForeignKey.class, false);
    public final Cell<Index> indexes = new Cell<>("Indexes", "Index", this, Index.class, false);
    public final Cell<Constraint> constraints = new Cell<>("Constraints", "Constraint", this, Constraint.class, false);

    // Fixed group order, returned as the same array by getExtraNodes and getChildNodes, so the
    // tree lists the groups in this order.
    private final Cell allGroups[] = new Cell[]{columns, indexes, foreignKeys, constraints};

    // Starts as PERMANENT, and setType ignores null, so getType never returns null.
    private TableType type = TableType.PERMANENT;

    /**
     * The storage clause appended to the CREATE TABLE statement, such as table options.
     */
    private String storage;

    public TableLayout(final Schema schema, final String name) {
        super(name);
        this.schema = schema;
    }

    @Override
    public Cell<Column> getColumns() {
        return columns;
    }

    @Override
    public Cell[] getExtraNodes() {
        return allGroups;
    }

    @Override
    public String getTypeName() {
        return "Table";
    }

    @Override
    public Cell<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    public Cell<Index> getIndexes() {
        return indexes;
    }

    @Override
    public Cell[] getChildNodes() {
        // When the inherited hidden flag is set, the tree gets no child groups, while
        // getExtraNodes still returns all four.
        return hidden ? null : allGroups;
    }

    @Override
    public ImageIcon getIcon() {
        return tableSmallIcon;
    }

    // Returns the first PRIMARY_KEY index in index order, or null when there is none.
    public Index getPrimaryKey() {
        for (Index indexDiagramObject : getIndexes()) {
            if (indexDiagramObject.getType() == IndexType.PRIMARY_KEY) {
                return indexDiagramObject;
            }
        }
        return null;
    }

    // Moves the key's columns to the front in key order; e.g. columns [a,b,c] with key (c,a):
    // remove c, insert at 0 gives [c,a,b]; remove a gives [c,b], insert at 1 gives [c,a,b].
    public void movePrimaryKeyColumnsFirst() {
        Index primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            int position = 0;
            for (Column col : primaryKey.getColumns()) {
                columns.remove(col);
                columns.add(position, col);
                position++;
            }
        }
    }


    // A primary key returns at once; otherwise the last UNIQUE index seen wins, e.g. indexes [U1,
    // U2] give U2, and null if neither kind exists.
    public Index getPrimaryOrUniqueKey() {
        Index foundIndex = null;
        for (Index indexDiagramObject : indexes) {
            if (indexDiagramObject.getType() == IndexType.PRIMARY_KEY) return indexDiagramObject;
            else if (indexDiagramObject.getType() == IndexType.UNIQUE) foundIndex = indexDiagramObject;
        }
        return foundIndex;
    }


    // Returns the first index whose columns Index.sameColumns matches with the list, or null.
    public Index findIndex(List columnList) {
        for (Object o : indexes) {
            Index index = (Index) o;
            if (Index.sameColumns(index.getColumns(), columnList)) {
                return index;
            }
        }
        return null;
    }

    public TableType getType() {
        return type;
    }

    public void setType(TableType type) {
        if (type != null) {
            this.type = type;
        }
    }

    @Override
    public void refresh() {
        // Deleted children are pruned first so the checks below see only live indexes and keys.
        columns.removeDeleted();
        constraints.removeDeleted();
        indexes.removeDeleted();
        foreignKeys.removeDeleted();
        // 1 Check the Foreign Keys
        for (ForeignKey foreignKey : foreignKeys) {
            // Reset to false so that a stale true cannot survive once no unique index on this
            // table covers exactly the key's source columns.
            foreignKey.setValid(false);
            for (Index index : getIndexes()) {
                if (index.getType().isUnique() && Index.sameColumns(index.getColumns(), foreignKey.getSourceColumns()))
                    foreignKey.setValid(true);
            }
            // 2. Check the PK/UK-isOk
            foreignKey.setReferencedUnique(false);
            if (foreignKey.getTargetTable() instanceof TableLayout) {
                for (Index indexDiagramObject : ((TableLayout) foreignKey.getTargetTable()).getIndexes()) {
                    if (indexDiagramObject.getType().isUnique() && Index.sameColumns(indexDiagramObject.getColumns(), foreignKey.getTargetColumns())) {
                        foreignKey.setReferencedUnique(true);
                    }
                }
            }
        }
        // Keep only relations that target this table and are not deleted, nor is their source table
        for (ForeignKey foreignKey : (List<ForeignKey>) items) {
            if (!foreignKey.isModified() && foreignKey.getTargetTable() == this && !foreignKey.getSourceTable().isModified()) {
                continue;
            }
            items.remove(foreignKey);
        }

    }

    @Override
    public ModelTreeNode getParentNode() {
        // The parent is the schema's tables group, which getParent also returns for Swing's
        // TreeNode.
        return schema.tables;
    }

    @Override
    public Schema getSchema() {
        return schema;
    }

    // Returns the same schema as getSchema.
    public Schema getTableContainer() {
        return schema;
    }

    @Override
    public Column addColumn(String name) {
        Column column = new Column(this, name);
        columns.addChild(column);
        return column;
    }

    public Column addColumn(String name, DataType type) {
        final Column column = new Column(this, name, type);
        columns.addChild(column);
        return column;
    }

    public Column addSizedColumn(String name, DataType type, int length){
        final Column column = addColumn(name, type);
        // The length is set after the column is already attached to the columns group.
        column.setLength(length);
        return column;
    }

    @Override
    public ForeignKey addForeignKey(String name) {
        ForeignKey foreignKey = new ForeignKey(this, name);
        foreignKeys.addChild(foreignKey);
        return foreignKey;
    }

    public Index addPrimaryKey(String name) {
        // The index is attached as a plain index and then typed, so a table can end up with
        // several PRIMARY_KEY indexes, of which getPrimaryKey returns the first.
        Index index = addIndex(name);
        index.setType(IndexType.PRIMARY_KEY);
        return index;
    }

    public Index addIndex(String name) {
        Index index = new Index(this, name);
        indexes.addChild(index);
        return index;
    }

    public Constraint addConstraint(String name) {
        Constraint constraint = new Constraint(this, name);
        constraints.addChild(constraint);
        return constraint;
    }

    @Override
    public boolean isView() {
        return false;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    // Appends to whatever this table already holds and does not clear it first. Foreign keys and
    // the storage are not copied.
    public void copyFrom(TableLayout sourceTable) {
        this.rename(sourceTable.getName());
        this.setType(sourceTable.getType());

        for (Column col : sourceTable.getColumns()) {
            // The column is created with the source type, and Column.copyFrom then copies its
            // remaining settings.
            Column addedColumn = addColumn(col.getDisplayName(), col.getType());
            addedColumn.copyFrom(col);
        }

        for (Index idx : sourceTable.getIndexes()) {
            Index newIndex = addIndex(idx.getDisplayName());
            newIndex.setType(idx.getType());
            for (Column idxCol : idx.getColumns()) {
                // Index columns are resolved by display name among this table's columns, so the
                // new index points at local columns rather than the source's; names with no match
                // are skipped.
                Column addedColumn = (Column) columns.findChild(idxCol.getDisplayName());
                if (addedColumn != null)
                    newIndex.addColumn(addedColumn);
            }
        }
        for (Constraint constraint : sourceTable.constraints) {
            // Only name and text are carried over for constraints.
            addConstraint(constraint.getDisplayName()).setText(constraint.getText());
        }
    }

    @Override
    public List getKeyList() {
        // Exposes the foreign keys group as the key list for generic List callers.
        return getForeignKeys();
    }

    @Override
    public List getColumnList() {
        return getColumns();
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }
}
