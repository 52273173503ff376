/*
 * Supplies the SQL text patterns the "H2" dialect uses for schema-sync DDL. Each overridden method
 * builds a new DDL holder bound to this dialect, fills it through chained setters with strings
 * made from literal SQL and SqlKey tokens, and returns it. No state is kept between calls, so
 * every call yields a fresh object. A null passed to a setter leaves that operation without a
 * pattern here, as with schema, primary-key, unique and index renames and every generic constraint
 * statement.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;

public class H2Dialect extends DatabaseDialect {

    public H2Dialect() {
        super("H2");
    }


    @Override
    public SchemaDdl schemaDdl() {
        // Create and drop address the schema only through SqlKey.name, and no rename pattern is
        // set.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + SqlKey.name);
    }


    @Override
    public TableDdl tableDdl() {
        // Create puts SqlKey.body inside parentheses and appends SqlKey.suffix after them. Rename
        // names the table through SqlKey.table and SqlKey.new_name, while drop uses SqlKey.name,
        // so these patterns refer to the table with different tokens. No table comment pattern is
        // set.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name);
    }


    @Override
    public ColumnSql columnDdl() {
        // The column and add-column patterns join the type, identity, default and mandatory tokens
        // with no spaces, so every keyword below begins with its own space, as in " NOT NULL" and
        // " GENERATED ALWAYS AS IDENTITY". The order differs: an inline column puts identity
        // before default, while add-column puts default before identity. The modify pattern has no
        // mandatory token, so nullability goes through the separate SET NOT NULL and SET NULL
        // statements. A default is dropped by setting it to NULL. The nullable keyword is empty,
        // while the null keyword is " NULL".
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.identity + SqlKey.defo + SqlKey.mandatory)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.identity + SqlKey.mandatory)
                .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " RENAME TO " + SqlKey.new_name)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo + "")
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT NULL")
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " " + SqlKey.type + SqlKey.defo)
                .setNotNullStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET NOT NULL")
                .setNullableStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET NULL")
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(" UNSIGNED")
                .setAutoIncrementKeyword(" GENERATED ALWAYS AS IDENTITY")
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }


    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The add form ends with SqlKey.suffix after the column list, while the inline form has no
        // ALTER TABLE prefix and no suffix. Drop needs only SqlKey.table because a table has at
        // most one primary key.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP PRIMARY KEY ");
    }


    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // A unique constraint is added with ALTER TABLE ... ADD CONSTRAINT but dropped with a bare
        // DROP INDEX on SqlKey.name, the same drop text indexDdl uses.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("DROP INDEX " + SqlKey.name);
    }


    @Override
    public IndexSql indexDdl() {
        // Create lists SqlKey.columns in parentheses after SqlKey.table. Drop names only the
        // index, with no table qualifier.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " )")
                .setRenameIndexStatement(null)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name);
    }


    @Override
    public ConstraintSql constraintDdl() {
        // All three generic constraint patterns are null. Primary, unique and foreign keys get
        // their patterns from their own holders instead.
        return new ConstraintSql(this)
                .setConstraintStatement(null)
                .setRenameConstraintStatement(null)
                .setDropConstraintStatement(null);
    }


    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The add pattern ends with SqlKey.delete_action, one space and SqlKey.update_action. The
        // action phrases below therefore carry no leading space, unlike the column keywords; with
        // cascade on delete and no action on update, the tail reads "ON DELETE CASCADE ON UPDATE
        // NO ACTION". No inline foreign-key clause and no rename pattern are set.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) " +
                        "REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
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

    @Override
    public SequenceDdl sequenceDdl() {
        // Only a name and SqlKey.start_with go into the create pattern, with no increment or other
        // sequence options.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        // The view body follows AS from SqlKey.text, and no rename or replace pattern is given.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }


}
