/*
 * Adapts the generic database dialect to Sybase: it supplies connection defaults, reverse
 * engineers views, constraints, routines and triggers, locates errors in server messages and
 * provides DDL templates. Every catalog query joins sysobjects to sysusers and binds the schema
 * name as the owner, selecting object kinds by the type codes 'V', 'P', 'SF' and 'TR'. The import
 * loops walk schema.procedures and schema.triggers, so they only reach nodes already present in
 * those lists. DDL templates are literal SQL joined with SqlKey tokens, and null is passed for
 * statements this dialect leaves unset.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Schema;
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
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SybaseDialect extends DatabaseDialect {

    public SybaseDialect() {
        super("Sybase");
    }


    @Override
    public int getDefaultPort() {
        // A fixed value; nothing in this method depends on the connection or its settings.
        return 2638;
    }

    @Override
    public String getDefaultSchema(DatabaseConnection connection) {
        return "DBA";
    }

    @Override
    public boolean supportsExtras() {
        return true;
    }


    @Override
    public List getExtras(ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        // The list is raw and holds catalog names as strings; if the driver reports no catalogs,
        // an empty list is returned rather than null.
        final List list = new ArrayList();
        final ResultSet resultSet = connection.getMetaData().getCatalogs();
        try {
            while (resultSet.next()) {
                // Column 1 of a JDBC getCatalogs() result set is the catalog name.
                list.add(resultSet.getString(1));
            }
        } finally {
            // Closing in finally releases the result set even when next() or getString() throws,
            // and the SQLException still reaches the caller.
            resultSet.close();
        }
        return list;
    }

    @Override
    public void readColumnMetadata(Column column, ResultSet resultSet) throws SQLException {
        // The superclass call must run first, because it fills in the default value that the check
        // below inspects. The comparison is exact and case-sensitive, and a null default simply
        // fails the test, leaving the column unchanged.
        super.readColumnMetadata(column, resultSet);
        // A default value of 'autoincrement' marks an identity column
        if ("autoincrement".equals(column.getDefaultValue())) {
            column.setDefaultValue(null);
            column.setAutoIncrement(true);
        }
    }

    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) throws IOException, SQLException {
        // The catalog query runs only when the node set has related children among the schema's
        // views, so schemas whose views are not in the selection cost no round trip.
        if (nodeSet.hasRelatedChildren(schema.views)) {
            new ViewImporter().importViews(monitor, connection, schema, nodeSet,
                    new SqlQuery("SELECT s.name, c.text FROM sysobjects s INNER JOIN syscomments c ON s.id = c.id " +
                            " INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='V' and u.name=?", schema.getSchemaName()
                    ));
        }
    }

    @Override
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) {
        // Each row yields the table name, the constraint name and the constraint text, covering
        // every table whose owner matches the schema name. The node set is not used to narrow this
        // query.
        ConstraintReader.readConstraints(monitor, connection, schema,
                new SqlQuery("select ct.name, co.name, o.text\n" +
                        "  FROM sysconstraints c JOIN sysobjects co ON c.constrid=co.id\n" +
                        "  JOIN sysobjects ct ON c.tableid=ct.id\n" +
                        "  JOIN syscomments o ON c.constrid = o.id \n" +
                        "  JOIN sysusers u ON u.uid=ct.uid\n" +
                        "  WHERE u.name=?", schema.getSchemaName()
                )
        );
    }

    @Override
    public void loadRoutineNames(ConnectionSession connection, Schema schema) {
        // Procedure names are fetched with DISTINCT and function names without it. Procedures are
        // listed before functions.
        ProcedureReader.listProcedures(connection, schema,
                new SqlQuery("SELECT distinct s.name FROM sysobjects s  INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='P' and u.name=?",
                        schema.getSchemaName()));
        ProcedureReader.listFunctions(connection, schema,
                new SqlQuery("SELECT s.name FROM sysobjects s INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='SF' and u.name=?",
                        schema.getSchemaName()));
    }

    /**
     * Procedures and functions share schema.procedures, so this loop and importFunctions visit the
     * same nodes; the 'P' type filter in the query decides which entries actually return source
     * text.
     */
    @Override
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet nodeSet,
                               ProgressMonitor monitor) throws IOException, SQLException {
        for (final ProcedureNode procedure : schema.procedures) {
            if (nodeSet.isRelated(procedure)) {
                monitor.setMessage("Procedure " + procedure);
                // Runs one query per related procedure, binding the owner and the procedure name
                // to the two placeholders in that order.
                ProcedureReader.extractSql(connection, procedure,
                        new SqlQuery("SELECT c.text FROM sysobjects s INNER JOIN syscomments c ON s.id = c.id " +
                                " INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='P' and u.name=? and s.name=?", schema.getSchemaName(), procedure.getName())
                );
            }
        }
    }

    @Override
    public void importFunctions(ConnectionSession connection, Schema schema, NodeSet nodeSet,
                              ProgressMonitor monitor) throws IOException, SQLException {
        // Iterates the same schema.procedures list as importProcedures; only objects of type 'SF'
        // match this query, so procedures yield no rows here and functions yield none there.
        for (final ProcedureNode procedure : schema.procedures) {
            if (nodeSet.isRelated(procedure)) {
                monitor.setMessage("Function " + procedure);
                // The SQL here contains a newline where the procedure query has a space; both are
                // whitespace to the server, so the two queries behave alike.
                ProcedureReader.extractSql(connection, procedure,
                        new SqlQuery("SELECT c.text FROM sysobjects s INNER JOIN syscomments c ON s.id = c.id \n" +
                                " INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='SF' and u.name=? AND s.name=?", schema.getSchemaName(), procedure.getName())
                );
            }
        }
    }

    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema) {
        // Only objects of type 'TR' owned by the schema's user are listed, and importTriggers
        // later walks the resulting schema.triggers.
        ProcedureReader.listTriggers(connection, schema,
                new SqlQuery("SELECT s.name FROM sysobjects s INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='TR' and u.name=?", schema.getSchemaName())
        );
    }

    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) throws IOException, SQLException {
        for (final Trigger trigger : schema.triggers) {
            if (nodeSet.isRelated(trigger)) {
                monitor.setMessage("Trigger " + trigger);
                // One query per related trigger. Unrelated triggers are skipped before any SQL is
                // sent.
                ProcedureReader.extractSql(connection, trigger, new SqlQuery(
                        "SELECT c.text FROM sysobjects s INNER JOIN syscomments c ON s.id = c.id " +
                                " INNER JOIN sysusers u ON s.uid=u.uid WHERE s.type='TR' and u.name=? AND s.name=?",
                        schema.getSchemaName(), trigger.getName()
                ));
            }
        }
    }


    /**
     * Captures the digits after "line", allowing any run of spaces or colons between them; for
     * example, "line: 12" captures "12".
     */
    private final static Pattern
            linePattern = Pattern.compile("line[\\s:]*(\\d+)");


    /**
     * The capture is greedy, so it runs to the last quote in the message. For "near 'a' and 'b'"
     * the group is "a' and 'b", not "a".
     */
    private final static Pattern
            nearPattern = Pattern.compile("near[\\s:]*'(.+)'");

    @Override
    public int getErrorPosition(SQLException exception, String sql, Statement statement, ConnectionSession connection) {
        // The exception is formatted through the connection's connector before matching. Only the
        // line and near patterns are supplied; the two other pattern slots are null.
        return findErrorPosition(sql, formatException(exception, connection.connector), linePattern, null, null, nearPattern);
    }


    @Override
    public SchemaDdl schemaDdl() {
        // CREATE and DROP templates are given, while the rename template is set to null.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name).setRenameSql(null)
                .setDropSql("DROP SCHEMA " + SqlKey.name);
    }

    @Override
    public TableDdl tableDdl() {
        // The create template wraps the body in parentheses and appends the suffix after the
        // closing parenthesis. The comment template is null.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME " + SqlKey.new_name).setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name);
    }

    @Override
    public ColumnSql columnDdl() {
        // In the column and add-column templates, type, default and identity-or-mandatory are
        // concatenated with no spaces between them. That is why the keywords set at the end each
        // begin with a space, for example " NOT NULL" and " IDENTITY". The nullable keyword is
        // empty, so a nullable column adds nothing after its type.
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.identity_or_mandatory)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.identity_or_mandatory)
                .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " RENAME " + SqlKey.column + " TO " + SqlKey.new_name)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT defo_" + SqlKey.column + " DEFAULT( " + SqlKey.defo + " ) FOR " + SqlKey.column + "")
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT defo_" + SqlKey.column)
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " MODIFY " + SqlKey.column + " " + SqlKey.type + " " + SqlKey.identity_or_mandatory)
                .setNotNullStatement(null).setNullableStatement(null)
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DELETE " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL").setNullKeyword(" NULL").setNullableKeyword("").setUnsignedKeyword(null).setAutoIncrementKeyword(" IDENTITY").setDefaultKeyword(" DEFAULT " + SqlKey.defo);

    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The add template appends the suffix after the column list, while the inline form used
        // inside CREATE TABLE has no suffix.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )").setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public IndexSql indexDdl() {
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropIndexStatement("DROP INDEX " + SqlKey.table + "." + SqlKey.name);
    }

    @Override
    public ConstraintSql constraintDdl() {
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD FOREIGN KEY " + SqlKey.name + " ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP FOREIGN KEY " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE").setOnDeleteRestrict("ON DELETE RESTRICT").setOnDeleteSetNull("ON DELETE SET NULL").setOnDeleteNoAction("")
                .setOnUpdateCascade("ON UPDATE CASCADE").setOnUpdateRestrict("ON UPDATE RESTRICT").setOnUpdateSetNull("ON UPDATE SET NULL").setOnUpdateNoAction("");
    }

    @Override
    public SequenceDdl sequenceDdl() {
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }

}
