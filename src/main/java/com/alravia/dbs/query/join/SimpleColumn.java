/*
 * Concrete Column with only base behavior: its name is quoted as-is in SQL.
 */
package com.alravia.dbs.query.join;

public class SimpleColumn extends Column {


      public SimpleColumn(Query parentTable, final String name) {
          super(parentTable, name);
      }



}
