/*
 * Routes each parsed statement to a handler. SELECT is the only statement handled here: its WITH
 * items and then its body each get a new SQLParserSelectVisitor built on the same parser. The
 * parser is therefore the only state these visitors share. All other handlers are empty, so a
 * statement this class does not override leaves the model unchanged.
 */
package com.alravia.dbs.sql.parser;

import net.sf.jsqlparser.statement.Block;
import net.sf.jsqlparser.statement.Commit;
import net.sf.jsqlparser.statement.CreateFunctionalStatement;
import net.sf.jsqlparser.statement.DeclareStatement;
import net.sf.jsqlparser.statement.DescribeStatement;
import net.sf.jsqlparser.statement.ExplainStatement;
import net.sf.jsqlparser.statement.SetStatement;
import net.sf.jsqlparser.statement.ShowColumnsStatement;
import net.sf.jsqlparser.statement.ShowStatement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.UseStatement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.sequence.AlterSequence;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.schema.CreateSchema;
import net.sf.jsqlparser.statement.create.sequence.CreateSequence;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.view.AlterView;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.grant.Grant;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.statement.values.ValuesStatement;

/**
 * Base statement visitor that handles SELECT only. Every other statement type is a no-op here, so
 * subclasses override just what they need, as SQLParserScriptVisitor does for the DDL statements.
 * Each method of the visitor interface needs an implementation here, even an empty one.
 */
public class SQLParserStatementVisitor implements StatementVisitor {
    /**
     * Set once by the constructor and never reassigned. It is passed to every select visitor
     * created here, and subclasses use it to reach the project and to look up or create tables and
     * schemas.
     */
    protected final SQLParser parser;

    public SQLParserStatementVisitor(SQLParser parser) {
        this.parser = parser;
    }

    /**
     * WITH items are visited before the main body, each with its own visitor. The body is always
     * visited.
     */
    public void visit(Select select) {
        // The null and empty checks let a SELECT without a WITH clause go straight to its body.
        if (select.getWithItemsList() != null && !select.getWithItemsList().isEmpty()) {
            for (WithItem withItem : select.getWithItemsList()) {
                // A fresh visitor per WITH item means nothing stored on one visitor object carries
                // over to the next item or to the body. Anything they share goes through the
                // parser.
                withItem.accept(new SQLParserSelectVisitor(parser));
            }
        }
        // Runs after every WITH item has been visited, so the body is always handled last.
        select.getSelectBody().accept(new SQLParserSelectVisitor(parser));
    }

    /**
     * Empty here. Comment, CreateIndex, CreateTable, CreateView and Alter are overridden in
     * SQLParserScriptVisitor.
     */
    @Override
    public void visit(Comment comment) {

    }

    @Override
    public void visit(Commit commit) {

    }

    /**
     * DELETE, UPDATE and INSERT carry data rather than structure, so they leave the model
     * unchanged.
     */
    @Override
    public void visit(Delete delete) {

    }

    @Override
    public void visit(Update update) {

    }

    @Override
    public void visit(Insert insert) {

    }

    @Override
    public void visit(Replace replace) {

    }

    /**
     * SQLParserScriptVisitor does not override DROP either, so a DROP in a script leaves the
     * tables and views already built in place.
     */
    @Override
    public void visit(Drop drop) {

    }

    @Override
    public void visit(Truncate truncate) {

    }

    @Override
    public void visit(CreateIndex createIndex) {

    }

    @Override
    public void visit(CreateTable createTable) {

    }

    @Override
    public void visit(CreateView createView) {

    }

    /**
     * ALTER VIEW is ignored here and in the script visitor, so a view keeps what CREATE VIEW gave
     * it.
     */
    @Override
    public void visit(AlterView alterView) {

    }

    @Override
    public void visit(Alter alter) {

    }

    /**
     * A Statements batch is not expanded here, so the statements inside it are not visited.
     */
    @Override
    public void visit(Statements statements) {

    }

    @Override
    public void visit(Execute execute) {

    }

    @Override
    public void visit(SetStatement setStatement) {

    }

    @Override
    public void visit(ShowStatement showStatement) {

    }

    @Override
    public void visit(Merge merge) {

    }

    @Override
    public void visit(Upsert upsert) {

    }

    @Override
    public void visit(UseStatement useStatement) {

    }

    @Override
    public void visit(Block block) {

    }

    @Override
    public void visit(ValuesStatement values) {

    }

    @Override
    public void visit(DescribeStatement describe) {

    }

    @Override
    public void visit(ExplainStatement explain) {

    }

    @Override
    public void visit(ShowColumnsStatement showColumns) {

    }

    @Override
    public void visit(DeclareStatement declare) {

    }

    /**
     * CREATE SCHEMA adds nothing by itself. In the script visitor, schemas appear only when a
     * table or view statement names one.
     */
    @Override
    public void visit(CreateSchema createSchema) {

    }

    @Override
    public void visit(Grant grant) {

    }

    /**
     * Sequence statements add nothing to the model, here or in the script visitor.
     */
    @Override
    public void visit(CreateSequence createSequence) {

    }


    @Override
    public void visit(AlterSequence alterSequence) {

    }

    /**
     * Function and procedure definitions are ignored, so their bodies are never read.
     */
    @Override
    public void visit(CreateFunctionalStatement createFunctionalStatement) {

    }
}
