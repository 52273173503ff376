package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Deduces foreign keys from column names, for databases imported without any. A column refers to
 * a table with a one-column primary key when it is named after that table and key, such as
 * ORDERS.CUSTOMER_ID or ORDERS.CUSTOMERID for CUSTOMER.ID, or when it has the same name as a key
 * that is not just called ID, such as ORDERS.CUSTOMER_NO for CUSTOMER.CUSTOMER_NO. The two columns
 * must have the same type, and a table's own one-column primary key refers to no other table.
 */
public class ForeignKeyGenerator {

    /**
     * Adds the deduced keys to the project's tables and returns how many it added. Marked keys
     * stay in the model only and are left out of synchronization with the database.
     */
    public static int generate(Project project, boolean marked) {
        List<TableLayout> tables = new ArrayList<>();
        for (Object schema : project.schemes) {
            for (Object table : ((Schema) schema).tables) {
                tables.add((TableLayout) table);
            }
        }
        int count = 0;
        for (TableLayout target : tables) {
            Index primaryKey = target.getPrimaryKey();
            if (primaryKey == null || primaryKey.getColumns().size() != 1) {
                continue;
            }
            Column targetColumn = primaryKey.getColumns().get(0);
            for (TableLayout source : tables) {
                if (source == target) {
                    continue;
                }
                Index sourceKey = source.getPrimaryKey();
                for (Object c : source.columns) {
                    Column column = (Column) c;
                    boolean ownKey = sourceKey != null && sourceKey.getColumns().size() == 1 && sourceKey.getColumns().get(0) == column;
                    if (!ownKey && refersTo(column, target, targetColumn) && !isInForeignKey(source, column)) {
                        ForeignKey foreignKey = source.addForeignKey(source.schema.uniqueRelationName("fk_" + source.getDisplayName() + "_" + target.getDisplayName()));
                        foreignKey.addColumnPair(column, targetColumn);
                        foreignKey.setMarked(marked);
                        count++;
                    }
                }
            }
        }
        Logger.logInfo("Generated " + count + " foreign keys");
        project.refresh();
        return count;
    }

    private static boolean refersTo(Column column, TableLayout target, Column targetColumn) {
        String name = column.getDisplayName();
        String tableName = target.getDisplayName();
        String keyName = targetColumn.getDisplayName();
        boolean named = name.equalsIgnoreCase(tableName + "_" + keyName)
                || name.equalsIgnoreCase(tableName + keyName)
                || (!"id".equalsIgnoreCase(keyName) && name.equalsIgnoreCase(keyName));
        return named && column.isSameType(targetColumn);
    }

    private static boolean isInForeignKey(TableLayout table, Column column) {
        for (Object fk : table.foreignKeys) {
            if (((ForeignKey) fk).getColumns().contains(column)) {
                return true;
            }
        }
        return false;
    }
}
