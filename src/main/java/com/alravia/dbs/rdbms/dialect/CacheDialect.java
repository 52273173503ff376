/*
 * Supplies the SQL templates and connection details for the "CacheDb" dialect, whose default port
 * is 1972. Each DDL method builds a new builder object bound to this dialect and fills it with
 * strings made by joining literal SQL to SqlKey placeholders. The methods keep no state between
 * calls. translateErrorMessage turns access-denied errors into an HTML checklist and passes every
 * other message to DatabaseDialect.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;

/**
 * SQL templates for the CacheDb dialect, built from SqlKey placeholders that are filled in per
 * object when statements are generated.
 */
public class CacheDialect extends DatabaseDialect {

    /**
     * Passes the dialect name "CacheDb" to DatabaseDialect, which these overrides extend.
     */
    public CacheDialect() {
        super("CacheDb");
    }

    @Override
    public int getDefaultPort() {
        return 1972;
    }


    @Override
    public SchemaDdl schemaDdl() {
        // Both placeholders in the create statement are SqlKey.name, so the same substitution
        // fills the user name and the password slot.
        return new SchemaDdl(this)
                .setCreateSql("CREATE USER " + SqlKey.name + " IDENTIFIED BY " + SqlKey.name)
                .setRenameSql(null)
                .setDropSql("DROP USER " + SqlKey.name)
        ;
    }


    /**
     * Create and rename use the SqlKey.table slot, while drop uses SqlKey.name, so callers must
     * fill whichever key each template holds.
     */
    @Override
    public TableDdl tableDdl() {
        // A null comment statement leaves no table comment template for this dialect.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name)
        ;

    }


    @Override
    public ColumnSql columnDdl() {
        // The column and add-column templates append SqlKey.defo and SqlKey.mandatory straight
        // after the type with no space. That is why the not-null, null and default keywords set
        // below each start with a space. The nullable keyword is empty, so a nullable column adds
        // nothing. Unsigned and auto-increment keywords are null. All changes to an existing
        // column use MODIFY with the column clause in parentheses, and dropping a default sets it
        // to DEFAULT null.
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.mandatory)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.mandatory)
                .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " RENAME COLUMN " + SqlKey.column + " TO " + SqlKey.new_name)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " MODIFY ( " + SqlKey.column + " DEFAULT " + SqlKey.defo + " ) ")
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " MODIFY ( " + SqlKey.column + " DEFAULT null ) ")
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " MODIFY ( " + SqlKey.column + " " + SqlKey.type_diff + " " + SqlKey.defo_diff + " " + SqlKey.mandatory + " )")
                .setNotNullStatement("ALTER TABLE " + SqlKey.table + " MODIFY ( " + SqlKey.column + " NOT NULL )")
                .setNullableStatement("ALTER TABLE " + SqlKey.table + " MODIFY ( " + SqlKey.column + " NULL )")
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(null)
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo)
        ;
    }


    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The add form changes an existing table through ALTER TABLE. The inline form is the same
        // constraint clause without it, for use inside a table body. Both end with SqlKey.suffix.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
        ;
    }


    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Has the same four-template shape as the primary key, with UNIQUE in place of PRIMARY
        // KEY.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
        ;
    }


    @Override
    public IndexSql indexDdl() {
        // Rename and drop name only the index, not its table.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name)
        ;
    }


    @Override
    public ConstraintSql constraintDdl() {
        // The check expression goes into SqlKey.body, wrapped in parentheses.
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
        ;
    }


    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The statement ends with the SqlKey.delete_action and SqlKey.update_action slots,
        // separated by a space. Only cascade and set-null give text for delete actions. No-action
        // is an empty string and restrict is null. All four update actions, the inline clause and
        // rename are null.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict(null)
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction("")
                .setOnUpdateCascade(null)
                .setOnUpdateRestrict(null)
                .setOnUpdateSetNull(null)
                .setOnUpdateNoAction(null)

        ;
    }


    @Override
    public SequenceDdl sequenceDdl() {
        // Only a start value is given, so no increment or bounds appear in the create statement.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name)
        ;
    }


    @Override
    public ViewDdl viewDdl() {
        // The view query from SqlKey.text follows AS unchanged.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name)
        ;
    }


    @Override
    public String translateErrorMessage(String errorMessage, DatabaseConnection connection) {
        // The firewall hint is shown unless the connection is known to be local
        boolean suggestFirewall = connection == null || !connection.isLocalHost();
        // Only messages containing "Access Denied" get this HTML hint; every other message goes to
        // the base dialect.
        if (messageContains(errorMessage, "Access Denied")) {
            // For example, a local connection gives "Please check : <ul><li>Check the user name
            // and password</ul>". A remote or null connection puts the firewall item before that
            // one.
            StringBuilder sb = new StringBuilder("Please check : <ul>");
            if (suggestFirewall) {
                // The list item is left unclosed, and the output is HTML that is returned, not
                // plain text.
                sb.append("<li>Disable the Windows Firewall ");
            }
            sb.append("<li>Check the user name and password");
            sb.append("</ul>");
            return sb.toString();
        }
        // Messages without the access-denied text fall through here, so the base dialect decides
        // their wording.
        return super.translateErrorMessage(errorMessage, connection);
    }


}
