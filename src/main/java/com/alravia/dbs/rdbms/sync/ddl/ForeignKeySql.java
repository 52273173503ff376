/*
 * Builds foreign key DDL for synchronization: add, rename and drop statements, plus a clause
 * Expression for embedding in another statement. The constructor sets default templates and
 * referential action clauses, and a dialect overrides them with chained setters. The build methods
 * quote the source and target tables, the key name and the column lists through the dialect. They
 * map the key's delete and update rules to action clauses through deleteActionClause and
 * updateActionClause. The clause and rename templates start null, so those two builders need a
 * setter call first.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.actions.Expression;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;

public class ForeignKeySql implements SqlScript {

    /**
     * Dialect that quotes every table, key name and column list; it is also handed to each
     * StatementList.
     */
    private final DatabaseDialect database;
    private String addForeignKeyStatement;
    private String foreignKeyClause;
    private String renameForeignKeyStatement;
    private String dropForeignKeyStatement;
    private String onDeleteCascade;
    private String onDeleteRestrict;
    private String onDeleteSetNull;
    private String onDeleteNoAction;
    private String onUpdateCascade;
    private String onUpdateRestrict;
    private String onUpdateSetNull;
    private String onUpdateNoAction;

    public ForeignKeySql(DatabaseDialect exporter) {
        this.database = exporter;
        addForeignKeyStatement = "ALTER TABLE " + SqlKey.table + " ADD FOREIGN KEY " + SqlKey.name + " ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table
                + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action;
        // No default exists for the clause or rename templates, so hasForeignKeyClause and
        // hasRenameForeignKeyStatement return false until a setter supplies one.
        foreignKeyClause = null;
        renameForeignKeyStatement = null;
        dropForeignKeyStatement = "ALTER TABLE " + SqlKey.table + " DROP FOREIGN KEY " + SqlKey.name;
        // Referential action texts that the two action methods pick per rule; each can be replaced
        // per dialect.
        onDeleteCascade = "ON DELETE CASCADE";
        onDeleteRestrict = "ON DELETE RESTRICT";
        onDeleteSetNull = "ON DELETE SET NULL";
        onDeleteNoAction = "ON DELETE NO ACTION";
        onUpdateCascade = "ON UPDATE CASCADE";
        onUpdateRestrict = "ON UPDATE RESTRICT";
        onUpdateSetNull = "ON UPDATE SET NULL";
        onUpdateNoAction = "ON UPDATE NO ACTION";
    }

    public boolean hasAddForeignKeyStatement() {
        return addForeignKeyStatement != null;
    }

    public boolean hasForeignKeyClause() {
        return foreignKeyClause != null;
    }

    public boolean hasRenameForeignKeyStatement() {
        return renameForeignKeyStatement != null;
    }

    public boolean hasDropForeignKeyStatement() {
        return dropForeignKeyStatement != null;
    }

    /**
     * Maps a rule to its ON DELETE text; any other enum value gives null, and a null action throws
     * NullPointerException at the switch. For example, RESTRICT returns onDeleteRestrict, which is
     * ON DELETE RESTRICT unless a dialect replaced it.
     */
    public String deleteActionClause(ForeignKeyAction action) {
        switch (action) {
            case CASCADE:
                return onDeleteCascade;
            case RESTRICT:
                return onDeleteRestrict;
            case SET_NULL:
                return onDeleteSetNull;
            case NO_ACTION:
                return onDeleteNoAction;
            default:
                return null;
        }
    }

    /**
     * Gives the same mapping for ON UPDATE; the builders feed it the key's getOnUpdate value.
     */
    public String updateActionClause(ForeignKeyAction action) {
        switch (action) {
            case CASCADE:
                return onUpdateCascade;
            case RESTRICT:
                return onUpdateRestrict;
            case SET_NULL:
                return onUpdateSetNull;
            case NO_ACTION:
                return onUpdateNoAction;
            default:
                return null;
        }
    }

    /**
     * The delete action comes from getDeleteRule and the update action from getOnUpdate; a null
     * result from the mapping is passed to setProperty as it is.
     */
    public StatementList buildAddForeignKey(SyncRow sr, ForeignKey foreignKey) {
        return new StatementList(database, new SqlStatement(sr, addForeignKeyStatement)
                .setProperty(SqlKey.table, database.quote(foreignKey.getSourceTable()))
                .setProperty(SqlKey.target_table, database.quote(foreignKey.getTargetTable()))
                .setProperty(SqlKey.name, database.quote(foreignKey))
                .setProperty(SqlKey.columns, database.quote(foreignKey.getSourceColumns()))
                .setProperty(SqlKey.target_columns, database.quote(foreignKey.getTargetColumns()))
                .setProperty(SqlKey.delete_action, deleteActionClause(foreignKey.getDeleteRule()))
                .setProperty(SqlKey.update_action, updateActionClause(foreignKey.getOnUpdate()))
        );
    }

    /**
     * Fills the same markers as the add statement, but into an Expression with no SyncRow;
     * foreignKeyClause must be set before this is called.
     */
    public Expression buildForeignKeyClause(ForeignKey foreignKey) {
        return new Expression(foreignKeyClause)
                .replaceMarker(SqlKey.table, database.quote(foreignKey.getSourceTable()))
                .replaceMarker(SqlKey.target_table, database.quote(foreignKey.getTargetTable()))
                .replaceMarker(SqlKey.name, database.quote(foreignKey))
                .replaceMarker(SqlKey.columns, database.quote(foreignKey.getSourceColumns()))
                .replaceMarker(SqlKey.target_columns, database.quote(foreignKey.getTargetColumns()))
                .replaceMarker(SqlKey.delete_action, deleteActionClause(foreignKey.getDeleteRule()))
                .replaceMarker(SqlKey.update_action, updateActionClause(foreignKey.getOnUpdate()))
                ;
    }

    /**
     * The schema marker gets the source table's schema name unquoted, unlike the table and key
     * names.
     */
    public StatementList buildRenameForeignKey(SyncRow sr, ForeignKey foreignKey, final ForeignKey new_foreignKey) {
        return new StatementList(database, new SqlStatement(sr, renameForeignKeyStatement)
                .setProperty(SqlKey.schema, foreignKey.getSourceTable().getSchema().getName())
                .setProperty(SqlKey.table, database.quote(foreignKey.getSourceTable()))
                .setProperty(SqlKey.name, database.quote(foreignKey))
                .setProperty(SqlKey.new_name, database.quote(new_foreignKey))
        );
    }

    /**
     * Needs only the source table and the key name.
     */
    public StatementList buildDropForeignKey(SyncRow sr, ForeignKey foreignKey) {
        return new StatementList(database, new SqlStatement(sr, dropForeignKeyStatement)
                .setProperty(SqlKey.table, database.quote(foreignKey.getSourceTable()))
                .setProperty(SqlKey.name, database.quote(foreignKey))
        );
    }

    /**
     * Setters return this so that a dialect can chain overrides after construction.
     */
    public ForeignKeySql setAddForeignKeyStatement(String addForeignKeyStatement) {
        this.addForeignKeyStatement = addForeignKeyStatement;
        return this;
    }

    public ForeignKeySql setForeignKeyClause(String foreignKeyClause) {
        this.foreignKeyClause = foreignKeyClause;
        return this;
    }

    public ForeignKeySql setRenameForeignKeyStatement(String renameForeignKeyStatement) {
        this.renameForeignKeyStatement = renameForeignKeyStatement;
        return this;
    }

    public ForeignKeySql setDropForeignKeyStatement(String dropForeignKeyStatement) {
        this.dropForeignKeyStatement = dropForeignKeyStatement;
        return this;
    }


    public ForeignKeySql setOnDeleteCascade(String onDeleteCascade) {
        this.onDeleteCascade = onDeleteCascade;
        return this;
    }

    public ForeignKeySql setOnDeleteRestrict(String onDeleteRestrict) {
        this.onDeleteRestrict = onDeleteRestrict;
        return this;
    }

    public ForeignKeySql setOnDeleteSetNull(String onDeleteSetNull) {
        this.onDeleteSetNull = onDeleteSetNull;
        return this;
    }

    public ForeignKeySql setOnDeleteNoAction(String onDeleteNoAction) {
        this.onDeleteNoAction = onDeleteNoAction;
        return this;
    }

    public ForeignKeySql setOnUpdateCascade(String onUpdateCascade) {
        this.onUpdateCascade = onUpdateCascade;
        return this;
    }

    public ForeignKeySql setOnUpdateRestrict(String onUpdateRestrict) {
        this.onUpdateRestrict = onUpdateRestrict;
        return this;
    }

    public ForeignKeySql setOnUpdateSetNull(String onUpdateSetNull) {
        this.onUpdateSetNull = onUpdateSetNull;
        return this;
    }

    public ForeignKeySql setOnUpdateNoAction(String onUpdateNoAction) {
        this.onUpdateNoAction = onUpdateNoAction;
        return this;
    }

    /**
     * Each of these has methods is true only when that action text is non-null, so setting an
     * action to null makes its check false.
     */
    public boolean hasOnDeleteCascade() {
        return onDeleteCascade != null;
    }

    public boolean hasOnDeleteRestrict() {
        return onDeleteRestrict != null;
    }

    public boolean hasOnDeleteNoAction() {
        return onDeleteNoAction != null;
    }

    public boolean hasOnDeleteSetNull() {
        return onDeleteSetNull != null;
    }

    public boolean hasOnUpdateCascade() {
        return onUpdateCascade != null;
    }

    public boolean hasOnUpdateRestrict() {
        return onUpdateRestrict != null;
    }

    public boolean hasOnUpdateNoAction() {
        return onUpdateNoAction != null;
    }

    public boolean hasOnUpdateSetNull() {
        return onUpdateSetNull != null;
    }
}
