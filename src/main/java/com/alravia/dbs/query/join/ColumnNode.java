/*
 * A query column that mirrors a layout-model column. It takes its name from that column when built
 * and again on refresh. Data type, description, key, index and flag queries are forwarded to the
 * layout column instead of the local flags.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.rdbms.DatabaseDialect;

import javax.swing.ImageIcon;

public class ColumnNode extends Column  {

    public final com.alravia.dbs.layout.model.Column layoutColumn;

    public ColumnNode(Query owner, com.alravia.dbs.layout.model.Column column) {
        super(owner, column.getDisplayName());
        this.layoutColumn = column;
    }

    @Override
    public String getTypeName(){
        return "Column";
    }

    @Override
    public ImageIcon getIcon() {
        return com.alravia.dbs.layout.model.Column.columnIcon;
    }

    @Override
    public void refresh(){
        super.refresh();
        // If the layout column has pending changes, this node is marked modified and keeps its
        // name; otherwise it takes the layout column's current display name.
        if ( layoutColumn.isModified()){
            markModified();
        } else {
            rename(layoutColumn.getDisplayName());
        }
    }

    public com.alravia.dbs.layout.model.Column getLayoutColumn() {
        return layoutColumn;
    }

    @Override
    public String toSql(DatabaseDialect databaseDialect) {
        // For example, query alias "t" gives "t." followed by the dialect-quoted column name.
        return getQuery().getAlias() + "." + databaseDialect.quote(this);
    }

    @Override
    public String getDataType(){
        return layoutColumn.getDataType();
    }

    @Override
    public String getDescription() {
        return layoutColumn.getDescription();
    }

    @Override
    public boolean isPrimaryKey() {
        return layoutColumn.isPrimaryKey();
    }

    @Override
    public boolean isIndexed() {
        return layoutColumn.isIndexed();
    }

    @Override
    public boolean hasFlag( short flag ){
        return layoutColumn.hasFlag( flag );
    }
}
