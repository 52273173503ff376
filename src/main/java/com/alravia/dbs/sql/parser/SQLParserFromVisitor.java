package com.alravia.dbs.sql.parser;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.ValuesList;

/**
 * Registers the tables of a FROM or JOIN item with the parser, with their aliases; sub-queries
 * are read with their own select visitor. Value lists and table functions name no tables.
 */
public class SQLParserFromVisitor implements FromItemVisitor {

    private final SQLParser parser;

    public SQLParserFromVisitor(SQLParser parser) {
        this.parser = parser;
    }

    @Override
    public void visit(Table table) {
        parser.addTable(table, parser.findTable(table), table.getAlias() != null ? table.getAlias().getName() : null);
    }

    @Override
    public void visit(SubSelect subSelect) {
        subSelect.getSelectBody().accept(new SQLParserSelectVisitor(parser));
    }

    @Override
    public void visit(SubJoin subJoin) {
        subJoin.getLeft().accept(this);
        if (subJoin.getJoinList() != null) {
            for (Join join : subJoin.getJoinList()) {
                join.getRightItem().accept(this);
            }
        }
    }

    @Override
    public void visit(LateralSubSelect lateralSubSelect) {
        lateralSubSelect.getSubSelect().getSelectBody().accept(new SQLParserSelectVisitor(parser));
    }

    @Override
    public void visit(ValuesList valuesList) {
    }

    @Override
    public void visit(TableFunction tableFunction) {
    }

    @Override
    public void visit(ParenthesisFromItem parenthesisFromItem) {
        parenthesisFromItem.getFromItem().accept(this);
    }
}
