/*
 * Describes how the schema-sync code handles SAP MaxDB: a fixed default port, a database name
 * written straight onto the connection, and one factory method per kind of schema object. Each
 * factory method builds a new DDL object bound to this dialect and fills it through chained
 * setters with templates made by joining literal SQL to SqlKey placeholders such as table, name,
 * columns and new_name. The class declares no fields, so its methods may be called in any order
 * and each call returns a new object.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.SupportMode;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;

import static com.alravia.dbs.rdbms.sync.ddl.SqlKey.*;

/**
 * SAP MaxDB dialect. Null templates mark operations for which no SQL text is supplied, such as
 * schema DDL, column rename, modify and drop.
 */
public class SapMaxDbDialect extends DatabaseDialect {

    /**
     * Hands the label SapMaxDb to the DatabaseDialect constructor; nothing else is set up here.
     */
    public SapMaxDbDialect() {
        super("SapMaxDb");
    }

    @Override
    public boolean supportsFileDatabase() {
        return false;
    }

    /**
     * Returns the supportedUsingFile constant on every call; the value does not depend on any
     * connection setting.
     */
    @Override
    public SupportMode getStorageMode() {
        return SupportMode.supportedUsingFile;
    }

    @Override
    public void applyDatabaseName(DatabaseConnection connection, String databaseName) {
        // The chosen database name is stored straight on the connection.
        connection.setDatabase(databaseName);
    }

    /**
     * 7210
     */
    @Override
    public int getDefaultPort() {
        return 7210;
    }


    @Override
    public SchemaDdl schemaDdl() {
        // All three schema statements are null, so schemas get no create, rename or drop SQL.
        return new SchemaDdl(this)
                .setCreateSql(null)
                .setRenameSql(null)
                .setDropSql(null);
    }

    /**
     * Create wraps the body placeholder in parentheses and puts suffix after them, so table
     * options land after the closing parenthesis; rename uses ALTER TABLE ... RENAME TO, table
     * comments have no template, and drop fills the name placeholder rather than table.
     */
    @Override
    public TableDdl tableDdl() {
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + table + "" +
                        " ( " + body + " ) " +
                        suffix)
                .setRenameSql("ALTER TABLE " + table + " RENAME TO " + new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + name);
    }

    /**
     * The column template joins type, mandatory, defo and identity with no spaces between them, so
     * the keyword values below carry their own leading space; the add-column template also
     * includes unsigned, whose keyword is null here. Default changes use ALTER TABLE ... COLUMN
     * without an ALTER before COLUMN, while change, modify, the nullability toggles and drop have
     * no text.
     */
    @Override
    public ColumnSql columnDdl() {
        return new ColumnSql(this)
                .setColumnStatement(column + " " + type + mandatory + defo + identity)
                .setAddColumnStatement("ALTER TABLE " + table + " ADD " + column + " " + type + unsigned + mandatory + defo + identity)
                .setChangeColumnStatement(null)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + table + " COLUMN " + column + " SET DEFAULT " + defo)
                .setDropDefaultStatement("ALTER TABLE " + table + " COLUMN " + column + " DROP DEFAULT")
                .setModifyColumnStatement(null)
                .setNotNullStatement(null)
                .setNullableStatement(null)
                .setDropColumnStatement(null)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(null)
                .setDefaultKeyword(" DEFAULT " + defo);
    }

    /**
     * Dropping needs no constraint name because the template removes the table's primary key
     * directly; renaming a primary key has no template.
     */
    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " PRIMARY KEY ( " + columns + " ) " + suffix)
                .setInlineSql("CONSTRAINT " + name + " PRIMARY KEY ( " + columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + table + " DROP PRIMARY KEY");
    }


    /**
     * Unique constraints are added with ALTER TABLE ... ADD CONSTRAINT, yet rename and drop treat
     * them as indexes, using RENAME INDEX and DROP INDEX with the constraint name.
     */
    @Override
    public UniqueConstraintDdl uniqueDdl() {
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " UNIQUE ( " + columns + " ) " + suffix)
                .setInlineSql("CONSTRAINT " + name + " UNIQUE ( " + columns + " )")
                .setRenameSql("RENAME INDEX " + name + " TO " + new_name)
                .setDropSql("ALTER TABLE " + table + " DROP INDEX " + name);
    }

    /**
     * Rename addresses the index by name alone, while drop also names the table in an ON clause.
     */
    @Override
    public IndexSql indexDdl() {
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + name + " ON " + table + " ( " + columns + " ) " + suffix)
                .setRenameIndexStatement("RENAME INDEX " + name + " TO " + new_name)
                .setDropIndexStatement("DROP INDEX " + name + " ON " + table);
    }


    @Override
    public ConstraintSql constraintDdl() {
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " CHECK ( " + body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + table + " RENAME CONSTRAINT " + name + " TO " + new_name)
                .setDropConstraintStatement("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    /**
     * The add template ends with the delete_action placeholder only, so only the three on-delete
     * keywords set here (cascade, restrict, set null) can appear; no action and every on-update
     * keyword are null, as are the inline clause and rename.
     */
    @Override
    public ForeignKeySql foreignKeyDdl() {
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " FOREIGN KEY ( " + columns + " ) REFERENCES " + target_table + "( " + target_columns + " ) " + delete_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + table + " DROP FOREIGN KEY " + name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict("ON DELETE RESTRICT")
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction(null)
                .setOnUpdateCascade(null)
                .setOnUpdateRestrict(null)
                .setOnUpdateSetNull(null)
                .setOnUpdateNoAction(null);
    }

    /**
     * Sequences take only a starting value; the template has no increment or other options.
     */
    @Override
    public SequenceDdl sequenceDdl() {
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + name + " START WITH " + start_with)
                .setDropSql("DROP SEQUENCE " + name);
    }

    /**
     * The text placeholder supplies the whole query that follows AS.
     */
    @Override
    public ViewDdl viewDdl() {
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + name + " AS " + text)
                .setDropSql("DROP VIEW " + name);
    }

}
