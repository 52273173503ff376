/*
 * Collects the SqlStatements for one dialect and writes them out as script text. Null and invalid
 * statements are dropped on entry, so every stored statement can be rendered. writeTo and toString
 * give the same text: each statement plus its dialect terminator, followed by a blank line.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.rdbms.DatabaseDialect;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class StatementList {

    private final DatabaseDialect dialect;
    /**
     * The list is raw but holds only SqlStatement objects, because every insertion goes through
     * addStatement.
     */
    public final List statements = new ArrayList();

    public StatementList(DatabaseDialect dialect) {
        this.dialect = dialect;
    }

    public StatementList(DatabaseDialect dialect, SqlStatement e) {
        this.dialect = dialect;
        addStatement(e);
    }

    public void addStatement(final SqlStatement statement) {
        // Null statements and statements for which isValid is false are ignored without any error.
        if (statement == null || !statement.isValid()) {
            return;
        }
        statements.add(statement);
    }

    public void addAll(final StatementList list) {
        // Each statement passes through addStatement again, so the same filtering applies when
        // lists are merged.
        for (final SqlStatement st : (List<SqlStatement>) list.statements) {
            addStatement(st);
        }
    }

    public boolean isEmpty() {
        return statements.isEmpty();
    }

    public void writeTo(final PrintWriter out) {
        for (final Object o : statements) {
            final SqlStatement stmt = (SqlStatement) o;
            out.write(stmt.toScript(dialect));
            out.write("\n\n");
            // The writer is flushed after every statement, so output written before a failure is
            // not lost.
            out.flush();
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (final Object o : statements) {
            final SqlStatement stmt = (SqlStatement) o;
            builder.append(stmt.toScript(dialect)).append("\n\n");
        }
        return builder.toString();
    }

}
