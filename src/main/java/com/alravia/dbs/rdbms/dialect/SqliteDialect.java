/*
 * Supplies the SQLite behaviour for the generic database dialect. It reports file-based,
 * non-server storage with one fixed schema. It also hands out DDL builders whose statement
 * templates are strings assembled from SqlKey placeholders. Each ddl method creates a fresh
 * builder bound to this dialect, sets its templates through chained setters and returns it, so no
 * builder is shared between calls. A null template leaves that statement with no SQL, while a
 * non-null one holds placeholders that are filled in elsewhere.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.SupportMode;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;

/**
 * Holds no instance state; the only field is the shared schema-name constant, so every accessor
 * gives the same answer for every instance.
 */
public class SqliteDialect extends DatabaseDialect {

    /**
     * Serves as both the name and the third argument in createDefaultSchema, and is the only entry
     * getSchemas returns. Changing it changes all of these together.
     */
    public static final String DEFAULT_SCHEMA = "Default";

    /**
     * Passes the fixed dialect name to the base class; nothing else is set up.
     */
    public SqliteDialect() {
        super("Sqlite");
    }

    /**
     * Returns a fixed value even though isServerBased reports this dialect as not server based.
     */
    @Override
    public int getDefaultPort() {
        return 7210;
    }

    @Override
    public boolean isServerBased() {
        return false;
    }

    @Override
    public SupportMode getStorageMode() {
        return SupportMode.supportedUsingFile;
    }

    /**
     * The whole url argument replaces the connection URL. No database name is extracted or
     * appended, so the url alone identifies the database.
     */
    @Override
    public void applyDatabaseName(DatabaseConnection connection, String url) {
        connection.setUrl(url);
    }

    @Override
    public Schema createDefaultSchema(final Project project, String name) {
        // The name argument is ignored. The schema always gets DEFAULT_SCHEMA, so it matches the
        // single name that getSchemas reports.
        return project.addScheme(DEFAULT_SCHEMA, null, DEFAULT_SCHEMA);
    }

    @Override
    public String[] getSchemas(final ConnectionSession connection) {
        return new String[]{DEFAULT_SCHEMA};
    }

    /**
     * Returns null rather than an empty array, so callers must check for null before iterating.
     */
    @Override
    public String[] getCatalogs(final ConnectionSession connection) {
        return null;
    }

    /**
     * All three schema templates are null, which fits a dialect whose getSchemas only ever reports
     * one fixed schema.
     */
    @Override
    public SchemaDdl schemaDdl() {
        return new SchemaDdl(this).setCreateSql(null).setRenameSql(null).setDropSql(null);
    }

    /**
     * Create wraps the body placeholder in parentheses and adds the suffix after it. For example,
     * table t with body "id INTEGER" gives "CREATE TABLE t ( id INTEGER ) " followed by the suffix
     * text. Drop fills from the name placeholder, not the table one.
     */
    @Override
    public TableDdl tableDdl() {
        // Table comments have no template; table changes come only from the rename, drop and
        // per-object templates below.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name)
                ;
    }

    /**
     * No separator follows the type, so each keyword value carries its own leading space, as in "
     * NOT NULL" and " DEFAULT ". The default keyword itself embeds SqlKey.defo, nesting one
     * placeholder inside another. If mandatory resolves to " NOT NULL" for column id of type
     * INTEGER, the column statement starts "id INTEGER NOT NULL". The auto-increment keyword is
     * null.
     */
    @Override
    public ColumnSql columnDdl() {
        // The add statement includes SqlKey.unsigned, but the unsigned keyword is empty, so it adds
        // no text. definition leaves that placeholder out altogether. Rename, drop, type,
        // nullability and comment changes have no template.
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                .setChangeColumnStatement(null)
                .setDropColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo)
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " DROP DEFAULT")
                .setModifyColumnStatement(null)
                .setNotNullStatement(null)
                .setNullableStatement(null)
                .setCommentColumnStatement(null)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setUnsignedKeyword("")
                .setAutoIncrementKeyword(null)
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo)
        ;
    }

    /**
     * Drop needs only the table because it names no constraint, and renaming a primary key has no
     * template.
     */
    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The inline form goes inside the CREATE TABLE body. The add form also carries
        // SqlKey.suffix, which inline does not.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP PRIMARY KEY");
    }

    /**
     * Add and inline mirror the primary key forms with UNIQUE. Rename and drop, however, address
     * the constraint by name through index statements that carry no table.
     */
    @Override
    public UniqueConstraintDdl uniqueDdl() {
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("DROP INDEX " + SqlKey.name);
    }

    /**
     * The column list is one substituted string. For example, name idx, table t and columns "a, b"
     * give "CREATE INDEX idx ON t ( a, b ) " followed by the suffix.
     */
    @Override
    public IndexSql indexDdl() {
        // Sqlite has no index rename, and drops an index by its name alone.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement(null)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name);
    }

    /**
     * Add wraps the constraint body in parentheses and ends with a trailing space. Add, rename and
     * drop are all ALTER TABLE statements keyed by table and constraint name.
     */
    @Override
    public ConstraintSql constraintDdl() {
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    /**
     * The target column list follows the target table with no space before its parenthesis. The
     * delete action comes before the update action, separated by one space. For example, cascade
     * on delete and restrict on update with parent table p and column id end "REFERENCES p( id )
     * ON DELETE CASCADE ON UPDATE RESTRICT".
     */
    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The inline form has no constraint name, unlike add. Both NO ACTION clauses are null,
        // so only cascade, restrict and set null produce text.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD FOREIGN KEY " + SqlKey.name + " ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause(" FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP FOREIGN KEY " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict("ON DELETE RESTRICT")
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction(null)
                .setOnUpdateCascade("ON UPDATE CASCADE")
                .setOnUpdateRestrict("ON UPDATE RESTRICT")
                .setOnUpdateSetNull("ON UPDATE SET NULL")
                .setOnUpdateNoAction(null);
    }

    @Override
    public SequenceDdl sequenceDdl() {
        // Sqlite has no sequences.
        return new SequenceDdl(this)
                .setCreateSql(null)
                .setDropSql(null);
    }

    /**
     * SqlKey.text receives the full query text placed after AS. Only create and drop are
     * configured here.
     */
    @Override
    public ViewDdl viewDdl() {
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }

    /**
     * Returns fixed HTML text that takes no input and depends on nothing else in the dialect.
     */
    @Override
    public String getForeignKeyHelp() {
        return "<html><h3>Sqlite foreign keys</h3>" +
                "Sqlite does not support creation of foreign keys after a table has been created.<br>" +
                "<h3>Workaround</h3>" +
                "Create foreign keys when you create the table, from the Table Editor.<br>" +
                "For existing tables create a shadow table with foreign keys, copy the data and rename the tables.<br>" +
                "<h3>Remember Sqlite</h3>" +
                "Sqlite team is implementing the most requested features. Write them about the feature of adding foreign keys on existing tables.";
    }

}
