/*
 * Resolves the items of a SELECT list, but only bare column references and only while the parser
 * is in CREATE_SCHEMA mode, by passing each one to parser.findColumn. Star and table-star items
 * are left untouched.
 */
package com.alravia.dbs.sql.parser;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;

public class SQLParserSelectItemVisitor implements SelectItemVisitor {
    private final SQLParser parser;

    public SQLParserSelectItemVisitor(SQLParser parser) {
        this.parser = parser;
    }

    @Override
    public void visit(AllColumns allColumns) {

    }

    @Override
    public void visit(AllTableColumns allTableColumns) {

    }

    @Override
    public void visit(SelectExpressionItem selectExpressionItem) {
        // Items that are any other expression, e.g. a function call, are skipped.
        if (parser.mode == SQLParser.Mode.CREATE_SCHEMA) {
            if (selectExpressionItem.getExpression() instanceof Column) {
                parser.findColumn((Column) selectExpressionItem.getExpression());
            }
        }
    }
}
