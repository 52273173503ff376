package com.alravia.dbs.sql.parser;

import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * Walks a condition or expression: in CREATE_SCHEMA mode each column it names is resolved, and
 * so created when missing; sub-queries are read with their own select visitor.
 */
public class SQLParserExpressionVisitor extends ExpressionVisitorAdapter {

    private final SQLParser parser;

    public SQLParserExpressionVisitor(SQLParser parser) {
        this.parser = parser;
    }

    @Override
    public void visit(Column column) {
        if (parser.mode == SQLParser.Mode.CREATE_SCHEMA) {
            parser.findColumn(column);
        }
    }

    @Override
    public void visit(SubSelect subSelect) {
        subSelect.getSelectBody().accept(new SQLParserSelectVisitor(parser));
    }
}
