/*
 * Walks a plain SELECT in a fixed order: the FROM item, then each join, the select list and the
 * WHERE clause. Each part gets its own new visitor, and all of them share one parser. FROM and
 * joined items are therefore visited before any select item or WHERE expression. Set operations,
 * WITH items and VALUES statements are not walked.
 */
package com.alravia.dbs.sql.parser;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.values.ValuesStatement;

public class SQLParserSelectVisitor implements SelectVisitor {
    private final SQLParser parser;

    public SQLParserSelectVisitor(SQLParser parser) {
        this.parser = parser;
    }

    public void visit(PlainSelect plainSelect) {
        if (plainSelect.getFromItem() != null) {
            plainSelect.getFromItem().accept(new SQLParserFromVisitor(parser));
        }
        if (plainSelect.getJoins() != null) {
            for (Join join : plainSelect.getJoins()) {
                // Each joined item is visited before its ON condition, and USING columns go to
                // parser.linkColumns one by one.
                join.getRightItem().accept(new SQLParserFromVisitor(parser));
                if (join.getOnExpression() != null) {
                    join.getOnExpression().accept(new SQLParserExpressionVisitor(parser));
                }
                if (join.getUsingColumns() != null) {
                    for (Column column : join.getUsingColumns()) {
                        parser.linkColumns(column);
                    }
                }
            }
        }
        if (plainSelect.getSelectItems() != null) {
            for (SelectItem selectItem : plainSelect.getSelectItems()) {
                selectItem.accept(new SQLParserSelectItemVisitor(parser));
            }
        }
        if (plainSelect.getWhere() != null) {
            plainSelect.getWhere().accept(new SQLParserExpressionVisitor(parser));
        }
    }

    @Override
    public void visit(SetOperationList setOpList) {
        System.out.println("Here");
    }

    @Override
    public void visit(WithItem withItem) {
        System.out.println("Here");
    }

    @Override
    public void visit(ValuesStatement values) {
        System.out.println("Here");
    }
}
