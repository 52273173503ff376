/*
 * Builds the add-check, rename and drop statements for table constraints, each wrapped in a
 * StatementList tied to the dialect. The constructor installs default templates containing SqlKey
 * markers, and the chained setters let a dialect swap any of them, or null one out to mark it
 * unsupported. The build methods pass the template to SqlStatement without testing it, so callers
 * consult the matching has* method first. Names go through the dialect's quote, while the check
 * body does not.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;

/**
 * Constraint DDL templates for one dialect; a null template means the statement is unsupported.
 */
public class ConstraintSql implements SqlScript {

    /**
     * The dialect supplies identifier quoting and is handed to every StatementList these builders
     * return.
     */
    private final DatabaseDialect database;
    private String constraintStatement;
    private String renameConstraintStatement;
    private String dropConstraintStatement;

    public ConstraintSql(DatabaseDialect exporter){
        this.database = exporter;
        // The body marker receives the constraint text unchanged, without quoting.
        constraintStatement = "ALTER TABLE "+SqlKey.table+" ADD CONSTRAINT " +SqlKey.name+" CHECK ( "+SqlKey.body+" )";
        // The default rename template has no schema marker, so the schema property set in
        // buildRenameConstraint is used only by a dialect template that includes one.
        renameConstraintStatement = "ALTER TABLE "+SqlKey.table+" RENAME CONSTRAINT "+SqlKey.name+" TO "+SqlKey.new_name+"";
        dropConstraintStatement = "ALTER TABLE "+SqlKey.table+" DROP CONSTRAINT "+SqlKey.name;
    }

    /**
     * Each has* method reports only whether the matching template is non-null.
     */
    public boolean hasConstraintStatement() {
        return constraintStatement != null;
    }

    public boolean hasRenameConstraintStatement() {
        return renameConstraintStatement != null;
    }

    public boolean hasDropConstraintStatement() {
        return dropConstraintStatement != null;
    }

    /**
     * The table comes from the constraint's own table, so the constraint must be attached to one
     * before this is called.
     */
    public StatementList buildAddConstraint(SyncRow sr, Constraint constraint){
        return new StatementList(database, new SqlStatement(sr, constraintStatement)
                .setProperty(SqlKey.table, database.quote(constraint.getTable()))
                .setProperty(SqlKey.name, database.quote(constraint))
                .setProperty(SqlKey.body, constraint.getText()));
    }

    /**
     * Schema and table are taken from the new constraint and the old name from the old one; the
     * name property is set twice with the same value.
     */
    public StatementList buildRenameConstraint(SyncRow sr, Constraint constraint, final Constraint new_con) {
        return new StatementList(database, new SqlStatement(sr, renameConstraintStatement)
                .setProperty(SqlKey.name, database.quote(constraint))
                .setProperty(SqlKey.schema, database.quote(new_con.getTable().getSchema()))
                .setProperty(SqlKey.table, database.quote(new_con.getTable()))
                .setProperty(SqlKey.name, database.quote(constraint))
                .setProperty(SqlKey.new_name, database.quote(new_con))
        );
    }


    /**
     * Only the table and the quoted constraint name are filled; the constraint text is not needed
     * to drop it.
     */
    public StatementList buildDropConstraint(SyncRow sr, Constraint constraint){
        return new StatementList(database, new SqlStatement(sr, dropConstraintStatement)
                .setProperty(SqlKey.table, database.quote(constraint.getTable()))
                .setProperty(SqlKey.name, database.quote(constraint))
        );
    }

    /**
     * Passing null here makes hasConstraintStatement report the add statement as unsupported.
     */
    public ConstraintSql setConstraintStatement(String constraintStatement) {
        this.constraintStatement = constraintStatement;
        return this;
    }

    /**
     * Passing null disables renaming, as hasRenameConstraintStatement then reports.
     */
    public ConstraintSql setRenameConstraintStatement(String renameConstraintStatement) {
        this.renameConstraintStatement = renameConstraintStatement;
        return this;
    }

    /**
     * A dialect needing a different drop syntax can use the same table and name markers.
     */
    public ConstraintSql setDropConstraintStatement(String dropConstraintStatement) {
        this.dropConstraintStatement = dropConstraintStatement;
        return this;
    }

}
