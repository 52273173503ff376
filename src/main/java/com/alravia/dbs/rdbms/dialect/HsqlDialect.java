/*
 * Supplies the SQL text patterns the "HSql" dialect uses for schema-sync DDL, and fixes its
 * default schema. Each override builds a new holder bound to this dialect and fills it through
 * chained setters with literal SQL and SqlKey tokens; no state is shared between calls. Most
 * patterns match H2Dialect's text. The unsigned keyword is null here, a unique constraint is
 * dropped through ALTER TABLE ... DROP INDEX, and an index drop names its table. Null setter
 * arguments leave that operation without a pattern.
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
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;

public class HsqlDialect extends DatabaseDialect {

    public HsqlDialect() {
        super("HSql");
    }


    /**
     * Always answers "public" and never reads the connection, so no database lookup is made to
     * find the schema.
     */
    @Override
    public String getDefaultSchema(DatabaseConnection databaseConnection) {
        return "public";
    }

    @Override
    public SchemaDdl schemaDdl() {
        // Schemas are created and dropped by SqlKey.name alone, and no rename pattern is set.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + SqlKey.name);
    }


    @Override
    public TableDdl tableDdl() {
        // SqlKey.body sits inside the parentheses and SqlKey.suffix follows them. Rename uses
        // SqlKey.table with SqlKey.new_name, while drop uses SqlKey.name. No table comment pattern
        // is given.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name);
    }


    @Override
    public ColumnSql columnDdl() {
        // The type, identity, default and mandatory tokens are joined without spaces, so every
        // keyword set here starts with a space. The unsigned keyword is null, where H2Dialect
        // gives " UNSIGNED", so no unsigned modifier text exists for this dialect. The modify
        // pattern omits the mandatory token, so nullability goes through SET NOT NULL or SET NULL.
        // Dropping a default sets it to NULL.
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
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(" GENERATED ALWAYS AS IDENTITY")
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }


    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // Drop uses only SqlKey.table and ends with a trailing space. The inline form lacks the
        // suffix that the add form appends after the column list.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP PRIMARY KEY ");
    }


    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Unlike the H2 pattern, dropping a unique constraint goes through ALTER TABLE and needs
        // both SqlKey.table and SqlKey.name, for example "ALTER TABLE orders DROP INDEX uq_code".
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP INDEX " + SqlKey.name);
    }


    @Override
    public IndexSql indexDdl() {
        // Drop adds "ON" plus SqlKey.table, so unlike H2Dialect both the index name and its table
        // token are needed. No rename pattern is set.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " )")
                .setRenameIndexStatement(null)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name + " ON " + SqlKey.table);
    }


    @Override
    public ConstraintSql constraintDdl() {
        // Every generic constraint pattern is null. Key constraints use the primary-key, unique
        // and foreign-key holders instead.
        return new ConstraintSql(this)
                .setConstraintStatement(null)
                .setRenameConstraintStatement(null)
                .setDropConstraintStatement(null);
    }


    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The delete and update action tokens close the add pattern with one space between them.
        // The phrases below therefore have no leading space, giving a tail such as "ON DELETE SET
        // NULL ON UPDATE RESTRICT". Drop removes the key by constraint name; no inline clause or
        // rename pattern is set.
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
        // The create pattern takes only the sequence name and SqlKey.start_with.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        // A view is created from SqlKey.text after AS and dropped by name, with no rename pattern.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }


}
