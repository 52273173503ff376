/*
 * Connects the application to Firebird databases. The import methods read check constraints,
 * views, generators, procedures, triggers and functions from Firebird's rdb$ system tables through
 * shared reader helpers, and the export methods return statement templates built from SqlKey
 * placeholders. A single fixed schema stands in for Firebird's lack of schemas. Procedure, trigger
 * and function imports share one pattern: the source is fetched into the node, read back from its
 * label, and given a CREATE header when it lacks one.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ConstraintReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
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
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * Overrides the DatabaseDialect hooks with Firebird system-table queries, DDL templates,
 * connection defaults and error handling.
 */
public class FirebirdDialect extends DatabaseDialect {

    /**
     * Name of the only schema this dialect offers; createDefaultSchema and getSchemas both return
     * it.
     */
    public static final String DEFAULT_SCHEMA = "Default";


    /**
     * Hands the base class the dialect name "Firebird"; no other state is set here.
     */
    public FirebirdDialect() {
        super("Firebird");
    }

    @Override
    public Schema createDefaultSchema(Project project, String name) {
        // The name argument is ignored, so every call adds a scheme named DEFAULT_SCHEMA whatever
        // the caller asked for.
        return project.addScheme(DEFAULT_SCHEMA, null, DEFAULT_SCHEMA);
    }


    @Override
    public String[] getSchemas(ConnectionSession connection) {
        // No query is made and the connection is unused; the list is always this one name.
        return new String[]{DEFAULT_SCHEMA};
    }

    @Override
    public String[] getCatalogs(ConnectionSession connection) {
        // Returns null rather than an empty array, so callers must treat null as "no catalogs".
        return null;
    }

    private static final Pattern LINE_PATTERN = Pattern.compile("line[\\s:]*(\\d+)");
    private static final Pattern COLUMN_PATTERN = Pattern.compile("column[\\s:]*(\\d+)");

    @Override
    public int getErrorPosition(SQLException exception, String statement, Statement dbStatement, ConnectionSession connection) {
        // The message is formatted through the session's connector first, so the patterns run on
        // that text rather than on the raw exception.
        String message = formatException(exception, connection.connector);
        return findErrorPosition(statement, message,  LINE_PATTERN, COLUMN_PATTERN, null , null );
    }

    @Override
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor progressMonitor) {
        // Each row joins a CHECK constraint to the trigger that enforces it: trimmed table name,
        // constraint name, and the trigger source holding the check text. trim removes the blank
        // padding Firebird keeps on its fixed-width name columns.
        ConstraintReader.readConstraints(progressMonitor, connection, schema, new SqlQuery(
                        "SELECT trim(tr.rdb$relation_name), rc.rdb$constraint_name, tr.rdb$trigger_source " +
                                " FROM rdb$triggers tr INNER JOIN rdb$check_constraints cc ON " +
                                " cc.rdb$trigger_name = tr.rdb$trigger_name " +
                                " INNER JOIN rdb$relation_constraints rc " +
                                " ON cc.rdb$constraint_name = rc.rdb$constraint_name " +
                                " WHERE rc.rdb$constraint_type = 'CHECK'"
                )
        );
    }

    // view
    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor progressMonitor) throws IOException, SQLException {
        // Skips the query when none of the schema's views is among the nodes being imported.
        if (!nodeSet.hasRelatedChildren(schema.views)) return;
        // The query has no WHERE, so it returns a row for every relation, tables included, each
        // with its rdb$view_source column.
        new ViewImporter().importViews(progressMonitor, connection, schema, nodeSet,
                new SqlQuery(
                        "SELECT trim(rdb$relation_name), rdb$view_source FROM rdb$relations"
                )
        );
    }

    @Override
    public void loadSequences(ConnectionSession connection, Schema schema ) {
        // A system flag of 0 keeps only user-created generators and leaves out Firebird's own.
        ProcedureReader.listSequences(connection, schema, new SqlQuery(
                "SELECT trim(rdb$generator_name) FROM rdb$generators WHERE rdb$system_flag = '0'"
        ));
    }



    // procedure
    @Override
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor progressMonitor) throws IOException, SQLException {
        for (ProcedureNode procedureNode : schema.procedures) {
            // Only procedures the node set relates to are fetched; every other procedure keeps its
            // current label.
            if (nodeSet.isRelated(procedureNode)) {
                progressMonitor.setMessage("Procedure " + procedureNode);
                // The procedure name is matched against the trimmed stored name, because stored
                // names are blank-padded.
                ProcedureReader.extractSql(connection, procedureNode, new SqlQuery(
                        "SELECT rdb$procedure_sourcE FROM rdb$procedures WHERE trim(rdb$procedure_name)=?", procedureNode.getName()
                ));
                // The fetched source is read back from the node's label.
                String sql = procedureNode.getLabel();
                if (TextUtils.isNotBlank(sql)) {
                    // Firebird stores the body without its header. For a procedure P with source
                    // "AS BEGIN END", the label becomes "CREATE PROCEDURE P AS BEGIN END". The
                    // test ignores case, so a source already starting "Create" is kept as it is. A
                    // blank label is left untouched.
                    if (!sql.toLowerCase().startsWith("create")) {
                        sql = "CREATE PROCEDURE " + procedureNode.getName() + " " + sql;
                    }
                    procedureNode.setLabel(sql);
                }
            }
        }
    }


    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema) {
        // distinct with the relation name yields one row per trigger and table pair. System
        // triggers are excluded.
        ProcedureReader.listTriggers(connection, schema, new SqlQuery("SELECT distinct trim(rdb$trigger_name), trim(rdb$relation_name) FROM rdb$triggers WHERE rdb$system_flag=0"));
    }

    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor progressMonitor) throws IOException, SQLException {
        for (Trigger trigger : schema.triggers) {
            if (nodeSet.isRelated(trigger)) {
                progressMonitor.setMessage("Trigger " + trigger);
                // String.valueOf turns a null table into the text "null", which is what the query
                // then compares against. The relation name is compared untrimmed, and Firebird's
                // padded CHAR comparison ignores trailing blanks.
                ProcedureReader.extractSql(connection, trigger, new SqlQuery(
                        "SELECT trim(rdb$trigger_source) FROM rdb$triggers WHERE trim(rdb$trigger_name)=? and rdb$relation_name=?", trigger.getName(), String.valueOf(trigger.getTable())
                ));
                String sql = trigger.getLabel();
                if (TextUtils.isNotBlank(sql)) {
                    // The same header rule as for procedures: trigger T with source "AS BEGIN END"
                    // becomes "CREATE TRIGGER T AS BEGIN END".
                    if (!sql.toLowerCase().startsWith("create")) {
                        sql = "CREATE TRIGGER " + trigger.getName() + " " + sql;
                    }
                    trigger.setLabel(sql);
                }
            }
        }
    }

    // function
    @Override
    public void importFunctions(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor progressMonitor) throws IOException, SQLException {
        for (FunctionNode functionNode : schema.functions) {
            if (nodeSet.isRelated(functionNode)) {
                progressMonitor.setMessage("Function " + functionNode);
                // The column read is passed to extractSql like the procedure and trigger sources,
                // and the result is handled the same way below.
                ProcedureReader.extractSql(connection, functionNode, new SqlQuery(
                        "SELECT rdb$query_name FROM rdb$functions WHERE trim(rdb$function_name)=?", functionNode.getName()
                ));
                String sql = functionNode.getLabel();
                if (TextUtils.isNotBlank(sql)) {
                    if (!sql.toLowerCase().startsWith("create")) {
                        sql = "CREATE FUNCTION " + functionNode.getName() + " " + sql;
                    }
                    functionNode.setLabel(sql);
                }
            }
        }
    }

    @Override
    public int getDefaultPort() {
        // 3050 is Firebird's standard server port.
        return 3050;
    }

    // Export section, ddl

    @Override
    public SchemaDdl schemaDdl() {
        // In line with the single fixed schema above, no create, rename or drop template is given.
        return new SchemaDdl(this)
                .setCreateSql(null)
                .setRenameSql(null)
                .setDropSql(null);
    }

    @Override
    public TableDdl tableDdl() {
        // The TableDdl builder fills the SqlKey placeholders; a table ORDERS with body "ID
        // INTEGER" and an empty suffix gives "CREATE TABLE ORDERS ( ID INTEGER ) ". No rename or
        // comment template is set.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql(null)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name);
    }

    @Override
    public ColumnSql columnDdl() {
        // The change statement renames the column (ALTER COLUMN ... TO new name), while the modify
        // statement changes its type. Nullability has no ALTER template here. The NOT NULL keyword
        // carries its own leading space, and the nullable keyword is empty, so a nullable column
        // adds nothing after its default.
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + " " + SqlKey.defo + " " + SqlKey.mandatory)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + " " + SqlKey.defo + " " + SqlKey.mandatory)
                .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " TO " + SqlKey.new_name)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo + "")
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " DROP DEFAULT")
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " TYPE " + SqlKey.type)
                .setNotNullStatement(null)
                .setNullableStatement(null)
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(null)
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(null)
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The add form is a standalone ALTER TABLE statement, while the inline form is a clause
        // for a table body and so carries no table name or suffix.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Mirrors the primary key templates with UNIQUE in place of PRIMARY KEY.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public IndexSql indexDdl() {
        // No rename template is given; an index can only be created or dropped.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " )")
                .setRenameIndexStatement(null)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name);
    }

    @Override
    public ConstraintSql constraintDdl() {
        // The check body goes inside the parentheses, and rename and drop both address the
        // constraint by name.
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The delete_action and update_action placeholders take one of the ON DELETE or ON UPDATE
        // clauses set below, chosen by the key's referential rule.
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

    @Override
    public SequenceDdl sequenceDdl() {
        // Firebird's generator statements serve as its sequence DDL.
        return new SequenceDdl(this)
                .setCreateSql("CREATE GENERATOR " + SqlKey.name)
                .setDropSql("DROP GENERATOR " + SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        // The view text follows AS unchanged, so it must be a full SELECT.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }

    @Override
    public String getDefaultUserName() {
        // Firebird's standard administrator account, offered as the default user.
        return "SYSDBA";
    }

    @Override
    public String getDefaultPassword() {
        // Firebird's factory default password for that account.
        return "masterkey";
    }

    @Override
    public String translateErrorMessage(String message, DatabaseConnection connection) {
        // Firebird reports a wrong database path or file as an I/O error, so that message becomes
        // a hint about the database name. Every other message goes to the base class.
        if (messageContains(message, "I/O error for file")) {
            return "Please check the database name and try again.";
        }
        return super.translateErrorMessage(message, connection);
    }

    @Override
    public int getMaxNameLength() {
        // Returns the inherited maxNameLength unchanged.
        return maxNameLength;
    }

    @Override
    public String cleanDefaultValue(DataType dataType, String defVal) {
        // A NOW default, in any case, is written as the current date, time or timestamp after the
        // column's type; every other default passes through unchanged, null included.
        if ("NOW".equalsIgnoreCase(defVal)) {
            // A missing type counts as TIMESTAMP, so a null dataType with default "now" gives
            // CURRENT_TIMESTAMP. A DATE column gives CURRENT_DATE, and a TIME column gives
            // CURRENT_TIME.
            int code = dataType != null ? dataType.getTypeCode() : java.sql.Types.TIMESTAMP;
            return code == java.sql.Types.DATE ? "CURRENT_DATE" : code == java.sql.Types.TIME ? "CURRENT_TIME" : "CURRENT_TIMESTAMP";
        }
        return defVal;
    }

}
