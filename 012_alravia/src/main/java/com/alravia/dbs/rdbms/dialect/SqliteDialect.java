package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.layout.model.LayoutSchema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.Dialect;
import com.alravia.dbs.rdbms.SupportLevel;
import com.alravia.dbs.rdbms.connect.model.ConnectionConfig;
import com.alravia.dbs.rdbms.connect.model.DbsConnection;
import com.alravia.dbs.rdbms.sync.model.ddl.ColumnTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.ConstraintTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.ForeignKeyTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.IndexTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.Placeholder;
import com.alravia.dbs.rdbms.sync.model.ddl.PrimaryKeyTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.SchemaTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.SequenceTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.TableTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.UniqueTemplates;
import com.alravia.dbs.rdbms.sync.model.ddl.ViewTemplates;

/**
 * Dialect for file-based Sqlite databases. Every connection shows one fixed schema and no
 * catalogs.
 */
public class SqliteDialect extends Dialect {

    /**
     * Serves as both the name and the third argument in createDefaultSchema, and is the only entry
     * listSchemaNames returns. Changing it changes all of these together.
     */
    public static final String DEFAULT_SCHEMA = "Default";

    public SqliteDialect() {
        super("Sqlite");
    }

    @Override
    public int getDialectId() {
        return 7210;
    }

    @Override
    public boolean isServerBased() {
        return false;
    }

    @Override
    public SupportLevel getSupportLevel() {
        return SupportLevel.supportedUsingFile;
    }

    @Override
    public void applyUrl(ConnectionConfig connection, String url) {
        // The url is stored exactly as given, with no host or port parsing, in line with
        // isServerBased returning false.
        connection.setUrl(url);
    }

    @Override
    public LayoutSchema createDefaultSchema(final Project project, String name) {
        // The name argument is ignored. The schema always gets DEFAULT_SCHEMA, so it matches the
        // single name that listSchemaNames reports.
        return project.createSchema(DEFAULT_SCHEMA, null, DEFAULT_SCHEMA);
    }

    @Override
    public String[] listSchemaNames(final DbsConnection dbsConnection) {
        // Always returns exactly one entry, whatever the connection. Nothing is read from the
        // database.
        return new String[]{DEFAULT_SCHEMA};
    }

    @Override
    public String[] listCatalogNames(final DbsConnection dbsConnection) {
        // Returns null, not an empty array, so callers must check for null before iterating.
        return null;
    }

    @Override
    public SchemaTemplates getSchemaTemplates() {
        // All three schema operations get null, because only the fixed default schema exists.
        return new SchemaTemplates(this).create(null).rename(null).drop(null);
    }

    @Override
    public TableTemplates getTableTemplates() {
        // alter has no template, so table changes come only from the rename, drop and per-object
        // templates below.
        return new TableTemplates(this)
                .create("CREATE TABLE " + Placeholder.table + " ( " + Placeholder.body + " ) " + Placeholder.suffix)
                .rename("ALTER TABLE " + Placeholder.table + " RENAME TO " + Placeholder.new_name)
                .alter(null)
                .drop("DROP TABLE " + Placeholder.name)
                ;
    }

    @Override
    public ColumnTemplates getColumnTemplates() {
        // The add statement includes Placeholder.unsigned, but unsignedClause is empty, so it adds
        // no text. definition leaves that placeholder out altogether. Rename, drop, type,
        // nullability and comment changes have no template.
        return new ColumnTemplates(this)
                .definition(Placeholder.column + " " + Placeholder.type + Placeholder.mandatory + Placeholder.defo + Placeholder.identity)
                .add("ALTER TABLE " + Placeholder.table + " ADD " + Placeholder.column + " " + Placeholder.type + Placeholder.unsigned + Placeholder.mandatory + Placeholder.defo + Placeholder.identity)
                .rename(null)
                .drop(null)
                .setDefault("ALTER TABLE " + Placeholder.table + " ALTER COLUMN " + Placeholder.column + " SET DEFAULT " + Placeholder.defo)
                .dropDefault("ALTER TABLE " + Placeholder.table + " ALTER COLUMN " + Placeholder.column + " DROP DEFAULT")
                .alterType(null)
                .setMandatory(null)
                .setOptional(null)
                .setComment(null)
                .notNullClause(" NOT NULL")
                .nullClause(" NULL")
                .unsignedClause("")
                .identityClause(null)
                .commentClause(null)
                .defaultClause(" DEFAULT " + Placeholder.defo)
        ;
    }

    @Override
    public PrimaryKeyTemplates getPrimaryKeyTemplates() {
        // The inline form goes inside the CREATE TABLE body. The add form also carries
        // Placeholder.suffix, which inline does not.
        return new PrimaryKeyTemplates(this)
                .add("ALTER TABLE " + Placeholder.table + " ADD CONSTRAINT " + Placeholder.name + " PRIMARY KEY ( " + Placeholder.columns + " ) " + Placeholder.suffix)
                .inline("CONSTRAINT " + Placeholder.name + " PRIMARY KEY ( " + Placeholder.columns + " )")
                .rename(null)
                .drop("ALTER TABLE " + Placeholder.table + " DROP PRIMARY KEY");
    }

    @Override
    public UniqueTemplates getUniqueTemplates() {
        return new UniqueTemplates(this)
                .add("ALTER TABLE " + Placeholder.table + " ADD CONSTRAINT " + Placeholder.name + " UNIQUE ( " + Placeholder.columns + " ) " + Placeholder.suffix)
                .inline("CONSTRAINT " + Placeholder.name + " UNIQUE ( " + Placeholder.columns + " )")
                .rename("RENAME INDEX " + Placeholder.name + " TO " + Placeholder.new_name)
                .drop("ALTER TABLE " + Placeholder.table + " DROP INDEX " + Placeholder.name);
    }

    @Override
    public IndexTemplates getIndexTemplates() {
        return new IndexTemplates(this)
                .create("CREATE INDEX " + Placeholder.name + " ON " + Placeholder.table + " ( " + Placeholder.columns + " ) " + Placeholder.suffix)
                .rename("RENAME INDEX " + Placeholder.name + " TO " + Placeholder.new_name)
                .drop("DROP INDEX " + Placeholder.name + " ON " + Placeholder.table);
    }

    @Override
    public ConstraintTemplates getConstraintTemplates() {
        return new ConstraintTemplates(this)
                .add("ALTER TABLE " + Placeholder.table + " ADD CONSTRAINT " + Placeholder.name + " ( " + Placeholder.body + " ) ")
                .rename("ALTER TABLE " + Placeholder.table + " RENAME CONSTRAINT " + Placeholder.name + " TO " + Placeholder.new_name)
                .drop("ALTER TABLE " + Placeholder.table + " DROP CONSTRAINT " + Placeholder.name);
    }

    @Override
    public ForeignKeyTemplates getForeignKeyTemplates() {
        // The inline form has no constraint name, unlike add. Both SET DEFAULT actions are null,
        // so only cascade, restrict and set null produce text.
        return new ForeignKeyTemplates(this)
                .add("ALTER TABLE " + Placeholder.table + " ADD FOREIGN KEY " + Placeholder.name + " ( " + Placeholder.columns + " ) REFERENCES " + Placeholder.target_table + "( " + Placeholder.target_columns + " ) " + Placeholder.delete_action + " " + Placeholder.update_action)
                .inline(" FOREIGN KEY ( " + Placeholder.columns + " ) REFERENCES " + Placeholder.target_table + "( " + Placeholder.target_columns + " ) " + Placeholder.delete_action + " " + Placeholder.update_action)
                .rename(null)
                .drop("ALTER TABLE " + Placeholder.table + " DROP FOREIGN KEY " + Placeholder.name)
                .onDeleteCascade("ON DELETE CASCADE")
                .onDeleteRestrict("ON DELETE RESTRICT")
                .onDeleteSetNull("ON DELETE SET NULL")
                .onDeleteSetDefault(null)
                .onUpdateCascade("ON UPDATE CASCADE")
                .onUpdateRestrict("ON UPDATE RESTRICT")
                .onUpdateSetNull("ON UPDATE SET NULL")
                .onUpdateSetDefault(null);
    }

    @Override
    public SequenceTemplates getSequenceTemplates() {
        return new SequenceTemplates(this)
                .create("CREATE SEQUENCE " + Placeholder.name + " START WITH " + Placeholder.start_with)
                .drop("DROP SEQUENCE " + Placeholder.name);
    }

    @Override
    public ViewTemplates getViewTemplates() {
        return new ViewTemplates(this)
                .create("CREATE VIEW " + Placeholder.name + " AS " + Placeholder.text)
                .drop("DROP VIEW " + Placeholder.name);
    }

    @Override
    public String getForeignKeyHelp() {
        // HTML help text. It advises declaring foreign keys inline when the table is created, or
        // rebuilding an existing table through a shadow copy.
        return "<html><h3>Sqlite foreign keys</h3>" +
                "Sqlite does not support creation of foreign keys after a table has been created.<br>" +
                "<h3>Workaround</h3>" +
                "Create foreign keys when you create the table, from the Table Editor.<br>" +
                "For existing tables create a shadow table with foreign keys, copy the data and rename the tables.<br>" +
                "<h3>Remember Sqlite</h3>" +
                "Sqlite team is implementing the most requested features. Write them about the feature of adding foreign keys on existing tables.";
    }

}
