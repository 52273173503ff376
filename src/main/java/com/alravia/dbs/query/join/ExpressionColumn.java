/*
 * A query column defined by SQL expression text, in which each '?' stands for an optional layout
 * column. The display name substitutes that column's display name. The SQL substitutes the
 * alias-qualified, dialect-quoted name. Without a layout column, the expression is used verbatim
 * for both. It reports no data type and is never a primary key or indexed.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.rdbms.DatabaseDialect;

import javax.swing.ImageIcon;

public class ExpressionColumn extends SimpleColumn {

      final com.alravia.dbs.layout.model.Column layoutColumn;
      final String expression;

      public ExpressionColumn(Query parentTable, com.alravia.dbs.layout.model.Column column, String expression  ) {
          super(parentTable, expression);
          layoutColumn = column;
          this.expression = expression;
      }

      @Override
     public Cell[] getChildNodes() {
        // Returns null, not the empty array that the base class returns.
        return null;
     }

     @Override
     public String getTypeName(){
         return "Column";
     }

     @Override
     public ImageIcon getIcon() {
         return com.alravia.dbs.layout.model.Column.columnIcon;
     }

    /**
     * The layout column is checked for modification first, as in ColumnNode. Only an unmodified
     * column renames this node.
     */
    @Override
    public void refresh(){
        if ( layoutColumn != null ){
            if ( layoutColumn.isModified()){
                markModified();
            } else {
                // For example, the expression "upper(?)" with the display name "Name" becomes the
                // name "upper(Name)".
                rename( fillPlaceholder(expression, layoutColumn.getDisplayName() ) );
            }
        } else {
            rename( expression );
        }
    }


    public com.alravia.dbs.layout.model.Column getLayoutColumn() {
        return layoutColumn;
    }

    @Override
    public Query getQuery() {
        return super.getQuery();
    }

    @Override
    public boolean isHidden(){
        return true;
    }

    @Override
    public String toSql(DatabaseDialect databaseDialect) {
        if ( layoutColumn != null ){
            // Example: alias "q" turns "upper(?)" into "upper(q." plus the dialect-quoted column
            // name ")".
            return fillPlaceholder( expression, getQuery().getAlias() + "." + databaseDialect.quote(layoutColumn) );
        } else {
            // With no layout column, any '?' in the expression reaches the SQL unchanged.
            return expression;
        }
    }

    // replaces each '?' in the expression with the given value
    private String fillPlaceholder( String expression, String value ) {
        // A null value leaves the '?' markers in place.
        if (value != null) {
            expression = expression.replace("?", value);
        }
        return expression;
    }

    @Override
    public String getDataType(){
        return "";
    }

    @Override
    public boolean isPrimaryKey() {
        return false;
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public Table getTable(){
        return getQuery();
    }

}
