/*
 * Adapts the generic database dialect to Apache Derby: it gives the connection defaults,
 * folder-based database creation, the column metadata fix-up, a filter over schema-sync changes,
 * and one DDL template set per object kind. Each template method builds a fresh builder object
 * whose SQL strings join literal Derby syntax with SqlKey placeholders. Every setter returns the
 * builder, so each method is a single chained expression. Templates set to null cover operations
 * such as renaming an index or commenting a table, and the sync filter returns true for the
 * matching rename and comment changes.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.SupportMode;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.CommentChange;
import com.alravia.dbs.rdbms.sync.actions.DataTypeChange;
import com.alravia.dbs.rdbms.sync.actions.RenameChange;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;
import com.alravia.dbs.rdbms.sync.ui.SyncRowFilter;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;
import lombok.SneakyThrows;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Dialect for Apache Derby. It supplies the connection defaults and the DDL templates built from
 * SqlKey placeholders. A null template marks an operation this dialect does not generate.
 */
public class DerbyDialect extends DatabaseDialect {

    public DerbyDialect() {
        super("Derby");
    }

    @Override
    public int getDefaultPort() {
        return 1527;
    }

    @Override
    public String getDefaultSchema(DatabaseConnection databaseConnection) {
        return "APP";
    }

    @Override
    public SupportMode getStorageMode() {
        return SupportMode.supportedUsingFolder;
    }

    @Override
    public int getMaxNameLength() {
        // The value comes from the inherited maxNameLength field and is not set in this class.
        return maxNameLength;
    }

    @Override
    public void readColumnMetadata(Column column, ResultSet rs) throws SQLException {
        // The base class reads the metadata first, so the auto-increment check below sees the
        // default value it stored.
        super.readColumnMetadata(column, rs);
        // The match ignores case, so a default such as "AUTOINCREMENT: start 1 increment 1" is not
        // kept as a literal default; it becomes an auto-increment flag with no default.
        if (column.getDefaultValue() != null && column.getDefaultValue().toLowerCase().startsWith("autoincrement")) {
            column.setDefaultValue(null);
            column.setAutoIncrement(true);
        }
    }

    @Override
    @SneakyThrows
    public void createDatabase(DatabaseConnection conn, String name) {
        // SneakyThrows lets the SQLExceptions below leave this method without a throws clause. The
        // name is used both as a file path and as the Derby database name.
        File dbFolder = new File(name);
        if (!dbFolder.exists()) {
            throw new SQLException("Folder '" + name + "' does not exists. Cannot create the database.");
        }
        if (!dbFolder.isDirectory()) {
            throw new SQLException("'" + name + "' is not a folder. Cannot create the database.");
        }
        // listFiles is null when the path cannot be listed, so the length check runs only on a
        // real listing; a folder holding even one entry is rejected.
        if (dbFolder.listFiles() != null && dbFolder.listFiles().length > 0) {
            throw new SQLException("'" + name + "' is not a empty. Please choose an empty folder.");
        }
        // The checked, empty folder is removed, so the path no longer exists when the create=true
        // connection is opened below.
        dbFolder.delete();
        ConnectionSession session = null;
        try {
            // Appending ";create=true" to the database name makes this one connection create the
            // database instead of opening an existing one.
            conn.setDatabase(name + ";create=true");
            session = conn.openSession("Derby create database");
            // The session is opened only for its side effect; asking for the native connection
            // makes the connection, and so the creation, actually take place.
            session.getNativeConnection();
            conn.setDatabase(name);
        } finally {
            if (session != null) {
                session.release();
            }
            // The name is reset here as well as in the try block, so the ";create=true" suffix is
            // also removed when opening the session fails; the connection is then disconnected in
            // every case.
            conn.setDatabase(name);
            conn.disconnect();
        }
    }


    @Override
    public SyncRowFilter getSyncFilter() {
        return new SyncRowFilter() {
            @Override
            public boolean accept(ChangeHandler change) {
                // Index and foreign-key renames match the null rename templates below.
                if (change instanceof RenameChange && (change.context.getDisplayEntity() instanceof Index || change.context.getDisplayEntity() instanceof ForeignKey)) {
                    return true;
                }
                // DECIMAL and NUMERIC are paired only when the size is unchanged; a DECIMAL(10,2)
                // to NUMERIC(12,2) change returns false.
                if (change instanceof DataTypeChange && ((DataTypeChange) change).matchesPair("DECIMAL", "NUMERIC") && ((DataTypeChange) change).hasSameSize()) {
                    return true;
                }
                // INT and INTEGER pairs return true with no size check.
                if (change instanceof DataTypeChange && ((DataTypeChange) change).matchesPair("INT", "INTEGER")) {
                    return true;
                }

                // Every comment change returns true, in line with the null table and column
                // comment templates; all other changes fall through to false.
                if (change instanceof CommentChange) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Schema DDL Syntax
     */
    @Override
    public SchemaDdl schemaDdl() {
        // Schema rename is not generated. RESTRICT makes the drop apply only to a schema with no
        // objects in it.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + SqlKey.name + " RESTRICT");
    }

    /**
     * Table DDL Syntax
     */
    @Override
    public TableDdl tableDdl() {
        // The body placeholder takes the column and inline constraint definitions, and the suffix
        // follows the closing parenthesis.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("RENAME TABLE " + SqlKey.table + " TO " + SqlKey.new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name);
    }

    /**
     * Column DDL Syntax
     */
    @Override
    public ColumnSql columnDdl() {
        // Placeholders are joined with no separator, so each keyword set below begins with a
        // space; for example, "ID" with type "INTEGER", not-null and identity gives "ID INTEGER
        // NOT NULL GENERATED ALWAYS AS IDENTITY".
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD COLUMN " + SqlKey.column + " " + SqlKey.type + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                .setChangeColumnStatement(null)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo + "")
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT NULL")
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER " + SqlKey.column + " SET DATA TYPE " + SqlKey.type)
                .setNotNullStatement(null)
                .setNullableStatement(null)
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(null)
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(" GENERATED ALWAYS AS IDENTITY")
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }

    /**
     * Primary Key DDL Syntax
     */
    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The drop statement needs no constraint name because a table has at most one primary key;
        // rename is not generated.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP PRIMARY KEY ");
    }

    /**
     * Unique Constraint DDL Syntax
     */
    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Unique constraints, unlike primary keys, are dropped by name.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public IndexSql indexDdl() {
        // The drop statement names only the index, with no table; rename is not generated.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement(null)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name);
    }


    @Override
    public ConstraintSql constraintDdl() {
        // Check constraints are the one kind here with both an add and a rename template.
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);

    }


    /**
     * Foreign Key DDL Syntax
     */
    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The delete and update actions are joined by one space, each filled from the ON DELETE
        // and ON UPDATE phrases set below. The inline foreign-key clause is null, so keys are only
        // added with ALTER TABLE.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict("ON DELETE RESTRICT")
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction("ON DELETE NO ACTION")
                .setOnUpdateCascade("ON UPDATE CASCADE")
                .setOnUpdateRestrict("ON UPDATE RESTRICT")
                .setOnUpdateSetNull("ON UPDATE SET NULL")
                .setOnUpdateNoAction("ON UPDATE NO ACTION");
    }

    /**
     * Sequence DDL Syntax
     */
    @Override
    public SequenceDdl sequenceDdl() {
        // Only the start value is set; the other sequence options are left to the database
        // defaults.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }


    @Override
    public ViewDdl viewDdl() {
        // The view text placeholder holds the whole query that follows AS.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }


    @Override
    public void setRoutineTemplate(DbObjectNode node) {
        // The label becomes a syntax skeleton for the routine kind; a node that is not a
        // procedure, function or trigger keeps its label.
        if (node instanceof ProcedureNode) {
            node.setLabel("CREATE PROCEDURE procedure-Name ( [ ProcedureParameter\n" +
                    "   [, ProcedureParameter] ] * )\n" +
                    "[ ProcedureElement ] *;");
        } else if (node instanceof FunctionNode) {
            node.setLabel("CREATE FUNCTION function-name ( [ FunctionParameter \n" +
                    "   [, FunctionParameter] ] * ) RETURNS DataType [ FunctionElement ] *;");
        } else if (node instanceof Trigger) {
            // The trigger skeleton includes the MODE DB2SQL clause and both the row and statement
            // forms.
            node.setLabel("CREATE TRIGGER TriggerName\n" +
                    "{ AFTER | NO CASCADE BEFORE } \n" +
                    "{ INSERT | DELETE | UPDATE } [ OF column-Name [, column-Name]* ]\n" +
                    "ON table-Name\n" +
                    "[ ReferencingClause ]\n" +
                    "FOR EACH { ROW | STATEMENT } MODE DB2SQL \n" +
                    "Triggered-SQL-statement");
        }
    }

}
