/*
 * Abstract base for the columns of a query in the join editor: a Diagram node that also acts as a
 * diagram-model Column and a Clause, with its owning Query as both parent node and table. It keeps
 * a selection flag, a bit set of flags, and the pixel width of its display name, which refresh
 * measures and getPosition returns. The defaults describe a nullable, hidden leaf with no data
 * type or length. Subclasses change how SQL is rendered and where key information comes from.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.rdbms.DatabaseDialect;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public abstract class Column extends Diagram implements com.alravia.dbs.diagram.model.Column, Clause {

    private boolean selected = false;
    private final Query owner;
    private int nameWidth;
    /**
     * Bit set read by hasFlag and the key checks below: 0x40 marks a primary key, 0x80 an indexed
     * column and 1 a foreign key.
     */
    protected short flags;

    public Column(final Query owner, final String name) {
        super(name);
        this.owner = owner;
    }

    /**
     * The default rendering is the dialect-quoted name without any table alias.
     */
    public String toSql(DatabaseDialect databaseDialect) {
        return databaseDialect.quote(this);
    }

    @Override
    public boolean isNullable() {
        return true;
    }

    @Override
    public void setSelected( final boolean value){
        selected = value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public Query getQuery() {
        return owner;
    }

    @Override
    public void refresh() {
        // The cached width must be refreshed after the display name changes, or getPosition keeps
        // reporting the old width.
        nameWidth = AppConfig.columnsFont.stringWidth(getDisplayName());
    }

    @Override
    public String getDataType() {
        return "";
    }

    @Override
    public boolean isHidden(){
        return true;
    }

    @Override
    public int getPosition(){
        // Returns the measured name width, which stays 0 until refresh has run.
        return nameWidth;
    }

    @Override
    public int getLength() {
        return 0;
    }


    @Override
    public Cell[] getChildNodes() {
        return new Cell[0];
    }

    @Override
    public ModelTreeNode getParentNode() {
        return owner;
    }

    @Override
    public String getTypeName() {
        return "Column";
    }

    @Override
    public ImageIcon getIcon() {
        return com.alravia.dbs.layout.model.Column.columnIcon;
    }

    public void addFlag(short flag){
        flags |= flag;
    }

    @Override
    public boolean hasFlag(short flag) {
        // True when any bit of the mask is also set in flags. A zero mask gives false.
        return (flags & flag ) > 0;
    }

    @Override
    public boolean isPrimaryKey() {
        return (flags & 0x40) > 0;
    }

    @Override
    public boolean isIndexed() {
        return (flags & 0x80) > 0;
    }

    @Override
    public boolean isForeignKey() {
        return (flags & 1) > 0;
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public Table getTable(){
        return getQuery();
    }
}
