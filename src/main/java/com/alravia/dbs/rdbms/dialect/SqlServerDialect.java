/*
 * Describes how the schema-sync code handles SQL Server: default port and user name, DDL templates
 * for each schema object, and readable hints for common connection errors. Each DDL factory
 * returns a new builder filled through chained setters with literal SQL joined to SqlKey
 * placeholders. Renames of tables, columns, keys, indexes, check and foreign key constraints go
 * through the sp_rename procedure instead of ALTER statements. translateErrorMessage tests the raw
 * error text against fixed phrases in order and falls back to the base class when none match.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.rdbms.DatabaseDialect;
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
 * SQL Server dialect. Each get*Sql method builds statement templates from SqlKey placeholders.
 * Where a statement is set to null, no SQL text is supplied for that operation.
 */
public class SqlServerDialect extends DatabaseDialect {

    /**
     * Passes the label Pervasive to the DatabaseDialect constructor.
     */
    public SqlServerDialect() {
        super("Pervasive");
    }

    /**
     * 1583
     */
    @Override
    public int getDefaultPort() {
        return 1583;
    }

    @Override
    public String getDefaultUserName() {
        // Defaults to the login name of the local operating-system user.
        return System.getProperty("user.name");
    }

    /**
     * Returned verbatim by translateErrorMessage whenever the error text mentions a timeout, a
     * refused connection or denied access.
     */
    public static final String TCP_DISABLED_HINT = "SqlServer does not allow by default TCP/IP connections. Press the Help button to learn how to enable.";


    @Override
    public SchemaDdl schemaDdl() {
        // Schemas can be created and dropped, but renaming has no template.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + name);
    }

    @Override
    public TableDdl tableDdl() {
        // Rename calls sp_rename with the table placeholder inside single quotes and new_name
        // after the comma; drop fills the name placeholder rather than table.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + table + "" +
                        " ( " + body + " ) " +
                        suffix)
                .setRenameSql("sp_rename '" + table + "', " + new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + name);
    }

    @Override
    public ColumnSql columnDdl() {
        // The default keyword gives each default a constraint name by prefixing the column
        // placeholder with defo_, so a column filled as price yields CONSTRAINT defo_price DEFAULT
        // and then the value. The modify template separates mandatory, unsigned and identity with
        // spaces, while the column and add templates join them directly and rely on the leading
        // spaces in NOT NULL, NULL and IDENTITY; unsigned has no keyword. Column rename passes
        // 'COLUMN' so sp_rename targets table.column.
        return new ColumnSql(this)
                .setColumnStatement(column + " " + type + mandatory + defo + unsigned + identity)
                .setAddColumnStatement("ALTER TABLE " + table + " ADD " + column + " " + type + mandatory + defo + unsigned + identity)
                .setChangeColumnStatement("sp_rename '" + table + "." + column + "', " + new_name + ", 'COLUMN'")
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " " + type + " SET DEFAULT " + defo)
                .setDropDefaultStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " " + type + " DROP DEFAULT")
                .setModifyColumnStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " " + type + " " + mandatory + " " + unsigned + " " + identity)
                .setNotNullStatement(null)
                .setNullableStatement(null)
                .setDropColumnStatement("ALTER TABLE " + table + " DROP COLUMN " + column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(" IDENTITY")
                .setDefaultKeyword(" CONSTRAINT defo_" + column + " DEFAULT " + defo);
    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // Primary keys are renamed as indexes: sp_rename gets 'table.name', the quoted new name
        // and the 'Index' object type, while drop removes the constraint by name.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " PRIMARY KEY ( " + columns + " ) " + suffix)
                .setInlineSql("CONSTRAINT " + name + " PRIMARY KEY ( " + columns + " )")
                .setRenameSql("sp_rename '" + table + "." + name + "', '" + new_name + "', 'Index'")
                .setDropSql("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Same shape as primaryKeyDdl apart from the UNIQUE keyword, including the index-style
        // rename.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " UNIQUE ( " + columns + " ) " + suffix)
                .setInlineSql("CONSTRAINT " + name + " UNIQUE ( " + columns + " )")
                .setRenameSql("sp_rename '" + table + "." + name + "', '" + new_name + "', 'Index'")
                .setDropSql("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    @Override
    public IndexSql indexDdl() {
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + name + " ON " + table + " ( " + columns + " ) " + suffix)
                .setRenameIndexStatement("sp_rename '" + table + "." + name + "', '" + new_name + "', 'Index'")
                .setDropIndexStatement("DROP INDEX " + name + " ON " + table);
    }

    /**
     * Check constraint renames qualify the name with the schema placeholder rather than the table
     * and pass 'Object' as the sp_rename type.
     */
    @Override
    public ConstraintSql constraintDdl() {
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " CHECK ( " + body + " ) ")
                .setRenameConstraintStatement("sp_rename '" + schema + "." + name + "', '" + new_name + "', 'Object'")
                .setDropConstraintStatement("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The add template appends delete_action and then update_action, separated by a space;
        // restrict is null for both events, leaving cascade, set null and no action as the
        // keywords each can use. Rename follows the same schema-qualified 'Object' form as check
        // constraints.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " FOREIGN KEY ( " + columns + " ) REFERENCES " + target_table + "( " + target_columns + " ) " + delete_action + " " + update_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement("sp_rename '" + schema + "." + name + "', '" + new_name + "', 'Object'")
                .setDropForeignKeyStatement("ALTER TABLE " + table + " DROP CONSTRAINT " + name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict(null)
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction("ON DELETE NO ACTION")
                .setOnUpdateCascade("ON UPDATE CASCADE")
                .setOnUpdateRestrict(null)
                .setOnUpdateSetNull("ON UPDATE SET NULL")
                .setOnUpdateNoAction("ON UPDATE NO ACTION");

    }

    @Override
    public SequenceDdl sequenceDdl() {
        // Sequences take only a START WITH value.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + name + " START WITH " + start_with)
                .setDropSql("DROP SEQUENCE " + name);

    }

    @Override
    public ViewDdl viewDdl() {
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + name + " AS " + text)
                .setDropSql("DROP VIEW " + name);
    }


    @Override
    public String translateErrorMessage(String error, DatabaseConnection connection) {
        // Timeout, refusal and access-denied messages all map to the TCP/IP hint.
        if (messageContains(error, "Connection timed out") || messageContains(error, "Connection refused") || messageContains(error, "Access denied for user")) {
            // The first branch wins when a message holds several phrases, so a text with both a
            // refusal and a login failure gets the TCP/IP hint.
            return TCP_DISABLED_HINT;
        } else if (messageContains(error, "Login failed for user")) {
            // Login failures instead point to enabling mixed mode authentication, in a hint marked
            // up with HTML bold tags.
            return "<b>Enable the Mixed Mode Authentication</b> on server. Press the Help button to learn how.";
        }
        // Messages matching none of the four phrases are translated by the base class.
        return super.translateErrorMessage(error, connection);
    }

}
