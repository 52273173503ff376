/*
 * A query column whose name is free text containing the display name of a source ColumnNode. SQL
 * is produced by prefixing the occurrences of that name with the query alias. Refresh only passes
 * on the source's modified state and never renames.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.rdbms.DatabaseDialect;

import javax.swing.ImageIcon;

public class QualifiedColumn extends SimpleColumn {

      public final ColumnNode sourceColumn;

      public QualifiedColumn(Query parentTable, ColumnNode sourceColumn, String name ) {
          super(parentTable, name);
          this.sourceColumn = sourceColumn;
      }

      @Override
     public Cell[] getChildNodes() {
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

     @Override
     public void refresh(){
         if ( sourceColumn.isModified()){
             markModified();
         }
     }

     @Override
     public Query getQuery(){
         return super.getQuery();
     }

    @Override
    public String toSql(DatabaseDialect databaseDialect) {
        String renderedData =  getDisplayName();
        if ( renderedData != null && sourceColumn != null ) {
            // Every literal occurrence is replaced. With alias "a" and source "id", "count(id)"
            // becomes "count(a.id)", and the "id" inside "valid" also becomes "vala.id".
            renderedData = renderedData.replace(sourceColumn.getDisplayName(), getQuery().getAlias() + "." + sourceColumn.getDisplayName());
        }
        return renderedData;
    }

    @Override
    public Table getTable(){
        return getQuery();
    }

}
