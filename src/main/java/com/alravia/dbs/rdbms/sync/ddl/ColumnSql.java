/*
 * Builds column-level DDL for schema synchronization from string templates that hold SqlKey
 * markers. The constructor loads default templates and keywords. A dialect can override any of
 * them through the chained setters before calling a build method. Each build method wraps a
 * template in a SqlStatement tied to a SyncRow and sets the quoted table and column names. It then
 * fills the type, default, identity, unsigned and nullability markers from a Column through the
 * private append helpers. The has methods report which templates are non-null, so callers can
 * check whether a template is present before building.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.actions.Expression;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.sql.ui.IdentifierChars;

public class ColumnSql implements SqlScript {

    /**
     * Dialect used to quote table and column names; it is also handed to every StatementList built
     * here.
     */
    private final DatabaseDialect database;
    private String columnStatement;
    private String addColumnStatement;
    private String changeColumnStatement;
    private String commentColumnStatement;
    private String defaultStatement;
    private String dropDefaultStatement;
    private String modifyColumnStatement;
    private String notNullStatement;
    private String nullableStatement;
    private String dropColumnStatement;
    private String notNullKeyword;
    private String nullKeyword;
    private String nullableKeyword;
    private String unsignedKeyword;
    private String autoIncrementKeyword;
    private String defaultKeyword;


    public ColumnSql(DatabaseDialect database) {
        this.database = database;

        // Template for a bare column definition; buildColumnDefinition fills it without a table
        // marker or a SyncRow.
        columnStatement = SqlKey.column + " " + SqlKey.type + " " + SqlKey.mandatory + " " + SqlKey.defo + " " + SqlKey.unsigned + " " + SqlKey.identity;
        addColumnStatement = "ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + " " + SqlKey.mandatory + " " + SqlKey.defo + " " + SqlKey.unsigned + " " + SqlKey.identity;
        changeColumnStatement = "ALTER TABLE " + SqlKey.table + " CHANGE COLUMN " + SqlKey.column + " " + SqlKey.new_name + " " + SqlKey.type + " " + SqlKey.mandatory + " " + SqlKey.defo + " " + SqlKey.unsigned + " " + SqlKey.identity;
        // The comment text sits between single quotes, so buildCommentColumn escapes the
        // description before it fills this marker.
        commentColumnStatement = "COMMENT ON COLUMN " + SqlKey.table + "." + SqlKey.column + " IS '" + SqlKey.comment + "'";
        defaultStatement = "ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo + "";
        dropDefaultStatement = "ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " DROP DEFAULT";
        modifyColumnStatement = "ALTER TABLE " + SqlKey.table + " MODIFY " + SqlKey.column + " " + SqlKey.type + " " + SqlKey.mandatory + " " + SqlKey.defo + " " + SqlKey.unsigned + " " + SqlKey.identity;
        // These two start null, so buildSetNotNull and buildDropNotNull work only after a dialect
        // sets its own template.
        notNullStatement = null;
        nullableStatement = null;
        dropColumnStatement = "ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column;
        notNullKeyword = "NOT NULL";
        nullKeyword = "NULL";
        unsignedKeyword = "UNSIGNED";
        autoIncrementKeyword = "AUTO_INCREMENT";
        // The default keyword is itself a template: appendTypeAndDefault and appendDiff fill its
        // SqlKey.defo marker with the column's default value before inserting it into the
        // statement.
        defaultKeyword = "DEFAULT " + SqlKey.defo;
    }

    /**
     * Each has method only tests whether the template is non-null, and a dialect can set any
     * template to null through its setter.
     */
    public boolean hasColumnStatement() {
        return columnStatement != null;
    }

    public boolean hasChangeColumnStatement() {
        return changeColumnStatement != null;
    }

    public boolean hasDropColumnStatement() {
        return dropColumnStatement != null;
    }

    public boolean hasCommentColumnStatement() {
        return commentColumnStatement != null;
    }

    /**
     * Fills the mandatory marker with notNullKeyword for a mandatory column and with
     * nullableKeyword otherwise. A null column throws NullPointerException before anything is
     * replaced.
     */
    private void appendNullability(final Expression expression, final Column column ) {
        if ( column==null )
            throw new NullPointerException();
        if (column.isMandatory()) {
            expression.replaceMarker(SqlKey.mandatory, new Expression(notNullKeyword));
        } else {
            expression.replaceMarker(SqlKey.mandatory, new Expression(nullableKeyword));
        }
    }

    /**
     * Works like appendNullability but uses nullKeyword for a non-mandatory column; the modify,
     * set-not-null and drop-not-null builders use this variant.
     */
    private void appendNullMarker(final Expression expression, final Column column ) {
        if ( column==null )
            throw new NullPointerException();
        if (  column.isMandatory()) {
            expression.replaceMarker(SqlKey.mandatory, new Expression(notNullKeyword));
        } else {
            expression.replaceMarker(SqlKey.mandatory, new Expression(nullKeyword));
        }
    }

    /**
     * Fills every type, default, identity and unsigned marker a template may hold from one column,
     * passing null for an attribute the column lacks. The identity_or_mandatory marker takes the
     * auto-increment keyword for an identity column. Otherwise it takes text built from the
     * not-null keyword for a mandatory column, and null otherwise. For example, a mandatory column
     * that is not an identity column gets the not-null text there.
     */
    private void appendTypeAndDefault(Expression expression, Column column) {
        if ( column==null )
            throw new NullPointerException();
        expression
                .replaceMarker(SqlKey.type, column.getTypeText())
                .replaceMarker(SqlKey.defo, column.hasDefaultValue() ? new Expression(defaultKeyword).replaceMarker(SqlKey.defo, column.getDefaultValue()).replaceMarker(SqlKey.column, column.getName()) : null)
                .replaceMarker(SqlKey.identity, column.isIdentity() ? new Expression(autoIncrementKeyword) : null)
                .replaceMarker(SqlKey.identity_or_mandatory, column.isIdentity() ? new Expression(autoIncrementKeyword) : column.isMandatory() ? new Expression(notNullKeyword) + " " : null)
                .replaceMarker(SqlKey.unsigned, column.isUnsigned() ? new Expression(unsignedKeyword) : null);
    }

    // The *_diff markers are filled only with the parts that differ between the two columns.
    public void appendDiff(Expression expression, Column column, Column new_col ){
        // Compares the old column with new_col one attribute at a time: type text, default through
        // hasSameDefault, the identity flag and the unsigned flag. A diff marker gets the new
        // value only when that attribute differs, and null otherwise.
        if ( column==null )
            throw new NullPointerException();
            // After the diff markers are filled, the full markers are filled from new_col, so a
            // template can use either form. For example, changing INT to BIGINT with an unchanged
            // default fills type_diff with BIGINT and defo_diff with null.
            appendTypeAndDefault( expression
                        .replaceMarker( SqlKey.type_diff, !new_col.getTypeText().equals(column.getTypeText()) ? new_col.getTypeText() : null)
                        .replaceMarker( SqlKey.defo_diff, !new_col.hasSameDefault(column) ? new Expression( defaultKeyword ).replaceMarker(SqlKey.defo, new_col.getDefaultValue() ).replaceMarker(SqlKey.column, new_col.getName()) : null )
                        .replaceMarker( SqlKey.auto_increment_diff, new_col.isIdentity() != column.isIdentity() ? new Expression(autoIncrementKeyword) : null)
                        .replaceMarker( SqlKey.unsigned_diff, new_col.isUnsigned() != column.isUnsigned() ? new Expression(unsignedKeyword) : null)
                        , new_col
            );
    }

    /**
     * The column marker keeps the old quoted name, while new_col supplies both the new name and
     * the whole new definition.
     */
    public StatementList buildChangeColumn(final SyncRow syncRow, final Column column, final Column new_col) {
        SqlStatement statement = new SqlStatement(syncRow, changeColumnStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column))
                .setProperty(SqlKey.new_name, database.quote(new_col));

        appendTypeAndDefault(statement, new_col);
        appendNullability(statement, new_col);

        return new StatementList(database, statement);
    }

    /**
     * Unlike the other builders, returns a bare SqlStatement rather than a StatementList.
     */
    public SqlStatement buildCommentColumn(final SyncRow syncRow, final Column column) {
        SqlStatement statement = new SqlStatement(syncRow, commentColumnStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column))
                .setProperty(SqlKey.comment, IdentifierChars.escape(column.getDescription()));

        appendTypeAndDefault(statement, column);
        appendNullability(statement, column);

        return statement;
    }

    /**
     * Builds a definition fragment with no table and no SyncRow, returned as an Expression for a
     * caller to embed.
     */
    public Expression buildColumnDefinition(final Column column, boolean add_spaces) {
        // With add_spaces, the quoted name is padded to 20 characters; for example, a 6-character
        // name gets 14 trailing spaces.
        String name = database.quote(column);

        // Optionally pad the column name so the definitions line up.
        final Expression expression = new Expression(columnStatement)
                .replaceMarker(SqlKey.column, name + (add_spaces ? TextUtils.spaces(20 - name.length()) : ""));

        appendTypeAndDefault(expression, column);
        appendNullability(expression, column);
        return expression;
    }

    public StatementList buildAddColumn(final SyncRow syncRow, final Column column) {
        SqlStatement statement = new SqlStatement(syncRow, addColumnStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column));

        appendTypeAndDefault(statement, column);
        appendNullability(statement, column);

        return new StatementList(database, statement);
    }

    /**
     * Only the attributes that differ from new_col fill the diff markers, while the full markers
     * and nullability come from new_col.
     */
    public StatementList buildModifyColumn(final SyncRow syncRow, final Column column, final Column new_col) {
        SqlStatement statement = new SqlStatement(syncRow, modifyColumnStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column));

        appendDiff(statement, column, new_col);
        appendNullMarker(statement, new_col);

        return new StatementList(database, statement);
    }

    /**
     * Fills notNullStatement the same way buildModifyColumn fills its template, using the diff of
     * column and new_col.
     */
    public StatementList buildSetNotNull(final SyncRow syncRow, final Column column, final Column new_col) {
        SqlStatement statement = new SqlStatement(syncRow, notNullStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column));

        appendDiff(statement, column, new_col);
        appendNullMarker(statement, new_col);

        return new StatementList(database, statement);
    }

    /**
     * Fills nullableStatement the same way as buildSetNotNull, including the diff markers and
     * nullKeyword-based nullability.
     */
    public StatementList buildDropNotNull(final SyncRow syncRow, final Column column, final Column new_col) {
        SqlStatement statement = new SqlStatement(syncRow, nullableStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column));

        appendDiff(statement, column, new_col);
        appendNullMarker(statement, new_col);

        return new StatementList(database, statement);
    }

    /**
     * The default value is set directly as the defo property for this template.
     * appendTypeAndDefault then fills any other markers a dialect template contains.
     */
    public StatementList    buildSetDefault(final SyncRow syncRow, final Column column) {
        SqlStatement statement = new SqlStatement(syncRow, defaultStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column))
                .setProperty(SqlKey.defo, column.getDefaultValue());

        appendTypeAndDefault(statement, column);
        appendNullability(statement, column);

        return new StatementList(database, statement);
    }


    /**
     * The default template needs only the table and the column, but the type, default and
     * nullability markers are still filled for dialect templates that contain them.
     */
    public StatementList    buildDropDefault(final SyncRow syncRow, final Column column) {
        SqlStatement statement = new SqlStatement(syncRow, dropDefaultStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column));

        appendTypeAndDefault(statement, column);
        appendNullability(statement, column);

        return new StatementList(database, statement);
    }

    /**
     * Only the table and column names are needed, so no append helper runs.
     */
    public StatementList    buildDropColumn(final SyncRow syncRow, final Column column) {
        return new StatementList(database, new SqlStatement(syncRow, dropColumnStatement)
                .setProperty(SqlKey.table, database.quote(column.getTable()))
                .setProperty(SqlKey.column, database.quote(column)));
    }


    /**
     * Setters return this so that several overrides can be chained after construction.
     */
    public ColumnSql setColumnStatement(final String column_statement) {
        this.columnStatement = column_statement;
        return this;
    }

    public ColumnSql setAddColumnStatement(final String addColumnStatement) {
        this.addColumnStatement = addColumnStatement;
        return this;
    }

    public ColumnSql setChangeColumnStatement(final String changeColumnStatement) {
        this.changeColumnStatement = changeColumnStatement;
        return this;
    }

    public ColumnSql setCommentColumnStatement(final String commentColumnStatement) {
        this.commentColumnStatement = commentColumnStatement;
        return this;
    }

    public ColumnSql setDefaultStatement(final String defaultStatement) {
        this.defaultStatement = defaultStatement;
        return this;
    }

    public ColumnSql setDropDefaultStatement(final String dropDefaultStatement) {
        this.dropDefaultStatement = dropDefaultStatement;
        return this;
    }

    public ColumnSql setModifyColumnStatement(final String modifyColumnStatement) {
        this.modifyColumnStatement = modifyColumnStatement;
        return this;
    }

    public ColumnSql setNotNullStatement(final String notNullStatement) {
        this.notNullStatement = notNullStatement;
        return this;
    }

    public ColumnSql setNullableStatement(final String nullableStatement) {
        this.nullableStatement = nullableStatement;
        return this;
    }

    public ColumnSql setDropColumnStatement(final String dropColumnStatement) {
        this.dropColumnStatement = dropColumnStatement;
        return this;
    }

    public String getNotNullKeyword() {
        return notNullKeyword;
    }

    public ColumnSql setNotNullKeyword(final String notNullKeyword) {
        this.notNullKeyword = notNullKeyword;
        return this;
    }

    public ColumnSql setNullKeyword(final String nullKeyword) {
        this.nullKeyword = nullKeyword;
        return this;
    }

    public ColumnSql setNullableKeyword(final String nullableKeyword) {
        this.nullableKeyword = nullableKeyword;
        return this;
    }

    public String getUnsignedKeyword() {
        return unsignedKeyword;
    }

    public ColumnSql setUnsignedKeyword(final String unsignedKeyword) {
        this.unsignedKeyword = unsignedKeyword;
        return this;
    }

    public String getAutoIncrementKeyword() {
        return autoIncrementKeyword;
    }

    public ColumnSql setAutoIncrementKeyword(final String autoIncrementKeyword) {
        this.autoIncrementKeyword = autoIncrementKeyword;
        return this;
    }

    public ColumnSql setDefaultKeyword(final String defaultKeyword) {
        this.defaultKeyword = defaultKeyword;
        return this;
    }

    /**
     * True only when the unsigned keyword is non-null.
     */
    public boolean hasUnsignedKeyword(){
        return unsignedKeyword != null;
    }

    /**
     * True only when the auto-increment keyword is non-null.
     */
    public boolean hasAutoIncrementKeyword(){
        return autoIncrementKeyword != null;
    }

}
