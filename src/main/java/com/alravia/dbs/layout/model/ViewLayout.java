/*
 * Models a view as a tree node owned by a Schema and placed under that schema's views group. It
 * holds a columns group, a group of virtual foreign keys and the defining SELECT script. Every key
 * added through addForeignKey is marked, and TableSorter ignores marked keys when ordering.
 * refresh only prunes deleted children and runs none of the key checks that TableLayout performs.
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

public class ViewLayout extends DiagramTable implements DbMarker {

    public static final ImageIcon viewIcon = SwingUtils.loadIcon("view.png");
    public static final ImageIcon viewSmallIcon = SwingUtils.loadIcon("view_small.png");

    private final Schema schema;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private final Cell<Column> columns = new Cell<>("Columns", "Column", this, Column.class);
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final Cell<ForeignKey> virtualForeignKeys = new Cell<>("Virtual Foreign Keys", "Virtual Foreign Keys", this, ForeignKey.class);

    /**
     * Unlike TableLayout, getChildNodes always returns these groups because there is no hidden
     * check.
     */
    private final Cell[] allGroups = new Cell[]{columns, virtualForeignKeys};

    /**
     * The SELECT statement that defines the view.
     */
    private String script;

    public ViewLayout(Schema schema, final String name) {
        super(name);
        this.schema = schema;
    }

    @Override
    public Schema getSchema() {
        return schema;
    }

    @Override
    public Cell<Column> getColumns() {
        return columns;
    }

    @Override
    public Cell<ForeignKey> getForeignKeys() {
        return virtualForeignKeys;
    }

    @Override
    public Cell[] getChildNodes() {
        return allGroups;
    }

    @Override
    public String getTypeName() {
        return "View";
    }

    @Override
    public ImageIcon getIcon() {
        return viewSmallIcon;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return schema.views;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * The name the database knows the view by.
     */
    public String getDbName() {
        // Equals the display name, so renaming the node changes the name used for the database.
        return getDisplayName();
    }

    @Override
    public Column addColumn(String name) {
        Column column = new Column(this, name);
        columns.addChild(column);
        return column;
    }

    public Column findColumn(String name) {
        // Searches only the columns group by name.
        return (Column) columns.findChild(name);
    }

    @Override
    public boolean isView() {
        return true;
    }

    @Override
    public ForeignKey addForeignKey(String name) {
        ForeignKey foreignKey = new ForeignKey(this, name);
        // The flag is set before the key is attached, so the group never holds an unmarked virtual
        // key.
        foreignKey.setMarked(true);
        virtualForeignKeys.addChild(foreignKey);
        return foreignKey;
    }

    @Override
    public void refresh() {
        // Only deletion pruning happens here, and no validity or referenced-unique flags are
        // computed for virtual keys.
        columns.removeDeleted();
        virtualForeignKeys.removeDeleted();
    }

    /**
     * Compares only the columns and the script; name and schema are not compared. The argument
     * must not be null.
     */
    public boolean isSameAs(final ViewLayout viewLayout) {
        // Column groups are compared with Cell.equals, null-safe on this side; scripts are equal
        // when both are null or equal as strings.
        if (columns != null ? !columns.equals(viewLayout.columns) : viewLayout.columns != null) return false;
        return !(script != null ? !script.equals(viewLayout.script) : viewLayout.script != null);
    }

    @Override
    public List getKeyList() {
        // Exposes the virtual foreign keys group as the key list.
        return getForeignKeys();
    }

    @Override
    public List getColumnList() {
        return getColumns();
    }

    @Override
    public TreeNode getParent() {
        // Returns the schema's views group for Swing's TreeNode.
        return getParentNode();
    }
}
