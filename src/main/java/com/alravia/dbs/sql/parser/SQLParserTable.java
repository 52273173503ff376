/*
 * Pairs a model table with the AST node and alias it came from in a query, so a column qualifier
 * can be matched against either the alias or the table name.
 */
package com.alravia.dbs.sql.parser;

import com.alravia.dbs.layout.model.TableLayout;

import net.sf.jsqlparser.parser.ASTNodeAccess;

public class SQLParserTable {
    private final ASTNodeAccess astNode;
    public final TableLayout table;

    public final String alias;

    SQLParserTable(ASTNodeAccess astNode, TableLayout table, String aliasOfTable) {
        this.astNode = astNode;
        this.table = table;
        this.alias = aliasOfTable;
    }

    boolean matches(String tableOrAlias) {
        // Matching ignores case and a null qualifier never matches: alias o of table orders
        // matches both "O" and "ORDERS".
        return (tableOrAlias != null && tableOrAlias.equalsIgnoreCase(alias)) || (tableOrAlias != null && table != null && tableOrAlias.equalsIgnoreCase(table.getName()));
    }

    @Override
    public String toString() {
        return this.astNode.getClass() + " " + this.astNode + " unit=" + table + " alias=" + alias;
    }
}
