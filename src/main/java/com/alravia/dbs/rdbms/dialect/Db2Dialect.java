/*
 * Adapts the generic database support to Db2. It reads columns, check constraints, routines,
 * triggers, views and sequences from the SYSCAT catalog views into the schema model, and it
 * supplies Db2 DDL templates built from SqlKey placeholders. It uses reflection on the IBM JDBC
 * driver classes, loaded through the driver's own class loader, to add error text and error
 * offsets from driver exceptions and statements. Explain support takes two steps: explain runs
 * EXPLAIN PLAN and fills a table model through EXPLAIN_SQL, and parentIndexes then turns that
 * model's target_id column into parent rows for the plan tree. The load methods list routine and
 * trigger names first, and the import methods then fetch the source of each listed entry that is
 * related to the node set.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ConstraintReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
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
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;

import static com.alravia.dbs.rdbms.sync.ddl.SqlKey.*;

public class Db2Dialect extends DatabaseDialect {

    /**
     * Each operator row gets its cost and, through S2 (stream whose source is this operator), the
     * Target_ID of its parent operator. The join on S appends the name of an object read by that
     * operator. The target_id column feeds parentIndexes, which relies on the ordering by
     * Operator_ID.
     */
    private final static String EXPLAIN_SQL =
            "SELECT O.Operator_Type||' '|| S.Object_Name as operator_type, CAST(O.Total_Cost AS INTEGER) Cost,O.Operator_ID, S2.Target_ID\n" +
            "FROM EXPLAIN_OPERATOR O\n" +
            "  LEFT OUTER JOIN EXPLAIN_STREAM S2 ON O.Operator_ID=S2.Source_ID\n" +
            "LEFT OUTER JOIN EXPLAIN_STREAM S ON O.Operator_ID = S.Target_ID\n" +
            " AND O.Explain_Time = S.Explain_Time AND S.Object_Name IS NOT NULL\n" +
            "ORDER BY O.Explain_Time ASC, Operator_ID ASC;";

    /**
     * Registers the dialect with the base class under the name "Db2".
     */
    public Db2Dialect() {
        super("Db2");
    }

    @Override
    public int getRowLimit() {
        return 50000;
    }

    /**
     * Fills only the catalog columns whose table is found in the schema model and is related to
     * the nodes. A column missing from its table is added by name and an existing one is updated
     * in place, so a repeated import does not duplicate columns. The loop ends early once the
     * monitor reports cancellation.
     */
    @Override
    public void importColumns(ConnectionSession session, Schema schema, NodeSet nodes, ProgressMonitor monitor) {
        ResultSetWrapper rs = session.executeQuery(new SqlQuery("SELECT TABNAME, COLNAME , TYPENAME, LENGTH, SCALE, DEFAULT, IDENTITY, NULLS, KEYSEQ, REMARKS FROM SYSCAT.COLUMNS WHERE TABSCHEMA=?", schema.getName()));
        // Uses the dialect of the schema's database, which may differ from this one
        DatabaseDialect dialect = schema.project.getDbType();

        while (rs.next() && !monitor.isCancelled()) {
            TableLayout diagramTable = schema.findTable(rs.getString(1));
            if (diagramTable == null || !nodes.isRelated(diagramTable)) {
                continue;
            }
            Column column = diagramTable.columns.getByName(rs.getString(2));
            if (column == null) {
                column = diagramTable.addColumn(rs.getString(2));
            }
            // Columns 3 to 5 of the result (TYPENAME, LENGTH, SCALE) give the column's type.
            dialect.setColumnType(column, -1, rs.getString(3), rs.getInt(4), rs.getInt(5));
            column.setDefaultValue(rs.getString(6));
            // The catalog flags are single letters compared case-insensitively, so a row with
            // IDENTITY 'Y' and NULLS 'N' becomes auto-increment and mandatory. A null flag yields
            // false for either setting.
            column.setAutoIncrement("Y".equalsIgnoreCase(rs.getString(7)));
            column.setMandatory("N".equalsIgnoreCase(rs.getString(8)));
            // The comment comes from REMARKS, which is column 10.
            column.setComment(rs.getString(10));
        }
        rs.close();
        Watchdog.stopWatch();
    }

    /**
     * Prepends the Db2 SQLCA message to the base text when reflection can reach it. Any failure,
     * such as no driver class, an exception class without a declared getSqlca, or a failing call,
     * is logged at info level, and the base message is then returned unchanged.
     */
    @Override
    public String formatException(Throwable e, DatabaseConnection connection) {
        String errorMessage = super.formatException(e, connection);
        try {
            if (connection != null) {
                Class dbSqlca = connection.getDriver().loadDriver().getClass().getClassLoader().loadClass("com.ibm.db2.jcc.DB2Sqlca");
                // getDeclaredMethod looks only at the exception's own class. An exception that
                // lacks getSqlca or only inherits it therefore throws here and ends in the catch.
                Method getSqlca = e.getClass().getDeclaredMethod("getSqlca");
                if (dbSqlca != null && getSqlca != null) {
                    Object sqlca = getSqlca.invoke(e);
                    if (sqlca != null) {
                        Method getMessage = dbSqlca.getDeclaredMethod("getMessage");
                        if (getMessage != null) {
                            Object messageObj = getMessage.invoke(sqlca);
                            // The result is the SQLCA text, a line break, then the base message; a
                            // null message object becomes the text "null".
                            errorMessage = String.valueOf(messageObj) + "\n" + errorMessage;
                        }
                    }
                }
            }
        } catch (Throwable err) {
            Logger.logInfo("Cannot format Db2 exception: " + err);
        }
        return errorMessage;
    }

    /**
     * Asks the driver statement, by reflection, for the offset of the error in the SQL. It returns
     * -1 when there is no statement or when the call does not yield an Integer. Reflection
     * failures such as a missing class or method are not caught here and are thrown to the caller.
     */
    @Override
    public int getErrorPosition(SQLException ex, String sqlExec, Statement stm, ConnectionSession session)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException {
        if (stm == null) {
            return -1;
        }

        Class statementClass = session.connector.getDriver().loadDriver().getClass().getClassLoader().loadClass("com.ibm.db2.jcc.DB2Statement");
        if (statementClass == null) {
            return -1;
        }

        Method method = statementClass.getDeclaredMethod("getIDSSQLStatementOffSet");
        if (method == null) {
            return -1;
        }

        Object result = method.invoke(stm);
        if (result instanceof Integer) {
            return (Integer) result;
        }
        return -1;
    }

    /**
     * Checks known Db2 driver texts in order and returns the hint for the first match; any other
     * message falls back to the base translation. The EXPLAIN_INSTANCE case matches errors that
     * name that table, such as an error from the delete in explain.
     */
    @Override
    public String translateErrorMessage(String message, DatabaseConnection connection) {
        if (messageContains(message, "An attempt was made to access a database, io, which was either not found or does not support transactions.")) {
            return "Please check the database name and try again.";
        } else if (messageContains(message, "Reason: User ID or Password invalid.")) {
            return "Please check the username and password.";
        } else if (messageContains(message, "EXPLAIN_INSTANCE")) {
            return "Possible the explain plan tables are missing.\nCreate this tables by executing the db2 explain.ddl script.";
        }
        return super.translateErrorMessage(message, connection);
    }

    @Override
    public boolean supportsExplainPlan(){
        return true;
    }

    /**
     * Runs three steps in order on the same session: it empties explain_instance and commits,
     * explains the given SQL, then runs EXPLAIN_SQL into tableModel. The commit keeps the delete
     * even if the EXPLAIN PLAN that follows fails.
     */
    @Override
    public void explain(ConnectionSession connection, String sql, ResultTableModel tableModel){
        connection.execute("DELETE FROM explain_instance");
        connection.commit();
        connection.execute("EXPLAIN PLAN FOR " + sql);
        connection.execute(EXPLAIN_SQL, tableModel);
    }

    /**
     * Starts from the base parent indexes. Where a row's target_id is a number, it replaces that
     * row's entry with target_id minus one, which matches row indexes when operator IDs count from
     * 1 with one row each. For example, with operators 1, 2 and 3, where 2 targets 1 and 3 targets
     * 2, the last two rows get parents 0 and 1. Operator 1 has a null target_id and keeps the base
     * value.
     */
    @Override
    public int[] parentIndexes(ResultTableModel tableModel) {
        int parentRow[] = super.parentIndexes(tableModel);
        int parentColumn = tableModel.findColumnIgnoreCase("target_id");
        if (parentColumn > -1) {
            // The loop stops at the shorter of the base array and the model, so no index or row is
            // read out of range.
            for (int row = 0; row < parentRow.length && row < tableModel.getRowCount(); row++) {
                Object parentValue = tableModel.getValueAt(row, parentColumn);
                if (parentValue instanceof Number) {
                    parentRow[row] = ((Number) parentValue).intValue() - 1;
                }
            }
        }
        return parentRow;
    }

    @Override
    public void importConstraints(ConnectionSession session, Schema schema, NodeSet related, ProgressMonitor monitor) {
        // Check constraints come from syscat.checks for the schema; ConstraintReader reads them
        // and attaches them.
        ConstraintReader.readConstraints(monitor, session, schema, new SqlQuery("SELECT tabname, constname, text FROM syscat.checks WHERE tabschema=?", schema.getName()));
    }

    /**
     * Only names are listed here. importProcedures and importFunctions later fetch the bodies for
     * the entries these lists add.
     */
    @Override
    public void loadRoutineNames(ConnectionSession session, Schema schema) {
        ProcedureReader.listProcedures(session, schema, new SqlQuery("SELECT procname FROM syscat.procedures WHERE procschema=?", schema.getSchemaName()));
        ProcedureReader.listFunctions(session, schema, new SqlQuery("SELECT funcname FROM syscat.functions WHERE funcschema=?", schema.getSchemaName()));
    }

    @Override
    public void importProcedures(ConnectionSession session, Schema schema, NodeSet related, ProgressMonitor monitor) throws IOException, SQLException {
        // Reads only procedures that are already in the schema's list and related to the node set,
        // one query each. The monitor message names the current procedure.
        for (ProcedureNode procedure : schema.procedures) {
            if (!related.isRelated(procedure)) continue;
            monitor.setMessage("Procedure " + procedure);
            // Bodies are looked up by getName, while the lists in loadRoutineNames are queried with
            // getSchemaName.
            ProcedureReader.extractSql(session, procedure, new SqlQuery("SELECT text FROM syscat.procedures WHERE procschema=? AND procname = ?", schema.getName(), procedure.getName()));
        }
    }

    @Override
    public void importFunctions(ConnectionSession session, Schema schema, NodeSet related, ProgressMonitor monitor) throws IOException, SQLException {
        for (FunctionNode function : schema.functions) {
            if (!related.isRelated(function)) continue;
            monitor.setMessage("Function " + function);
            // Function source comes from the BODY column, while procedures and triggers use TEXT.
            ProcedureReader.extractSql(session, function, new SqlQuery("SELECT body FROM syscat.functions WHERE funcschema = ? AND funcname = ? ", schema.getName(), function.getName()));
        }
    }

    @Override
    public void loadTriggerNames(ConnectionSession session, Schema schema) {
        // Each trigger is listed with its table name, which importTriggers needs when it looks the
        // trigger up again.
        ProcedureReader.listTriggers(session, schema, new SqlQuery("SELECT trigname, tabname FROM syscat.triggers WHERE trigschema=?", schema.getSchemaName()));
    }

    @Override
    public void importTriggers(ConnectionSession session, Schema schema, NodeSet related, ProgressMonitor monitor) throws IOException, SQLException {
        for (Trigger trigger : schema.triggers) {
            if (related.isRelated(trigger)) {
                monitor.setMessage("Trigger " + trigger);
                // The table name is part of the lookup key; String.valueOf turns a trigger without
                // a table into the literal text "null".
                ProcedureReader.extractSql(session, trigger, new SqlQuery("SELECT text FROM syscat.triggers WHERE trigschema=? AND trigname=? AND tabname=? ", schema.getName(), trigger.getName(), String.valueOf(trigger.getTable())));
            }
        }
    }

    @Override
    public void importViews(ConnectionSession session, Schema schema, NodeSet related, ProgressMonitor monitor) throws IOException, SQLException {
        // Returns before any catalog query when no view of the schema is related.
        if ( !related.hasRelatedChildren(schema.views) ) return;

        new ViewImporter().importViews(monitor, session, schema, related, new SqlQuery("SELECT viewname, text FROM syscat.views WHERE viewschema=? ", schema.getName()));
    }

    @Override
    public void loadSequences(ConnectionSession session, Schema schema) {
        // Sequences are listed with their start value; unlike the routine lists, this query
        // filters on getName.
        ProcedureReader.listSequences(session, schema, new SqlQuery("SELECT seqname, start FROM syscat.sequences WHERE seqschema=?", schema.getName()));
    }

    @Override
    public SchemaDdl schemaDdl() {
        // Keys such as name, table, body and suffix are SqlKey placeholders joined into template
        // text, not values; setProperty fills them per statement. A schema is created owned by an
        // authorization ID of the same name and dropped with RESTRICT, and it has no rename
        // template.
        return new SchemaDdl(this).setCreateSql("CREATE SCHEMA " + name + " AUTHORIZATION " + name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + name + " RESTRICT");
    }

    @Override
    public TableDdl tableDdl() {
        // An anonymous subclass changes how a rename is emitted. The single RENAME TABLE statement
        // gets the quoted old table, new table and new name, and it carries a terminator note
        // saying the rename works only when no foreign key refers to the table.
        return new TableDdl(this) {
            @Override
            public StatementList renameChange(SyncRow syncRow, TableLayout oldTable, TableLayout newTable) {
                return new StatementList(dialect,
                        new SqlStatement(syncRow, renameSql)
                                .setProperty(table, dialect.quote(oldTable))
                                .setProperty(new_table, dialect.quote(newTable))
                                .setProperty(new_name, dialect.quote(newTable.getName())).setTerminator(
                                        "Db2 can rename tables if no foreign key are referring them.\n" +
                                                "Please drop the referring foreign keys, rename the table and than set the foreign keys back."));
            }
        }
                .setCreateSql("CREATE TABLE " + table + " ( " + body + " ) " + suffix)
                .setRenameSql("RENAME TABLE " + table + " TO " + new_name)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + name);
    }

    @Override
    public ColumnSql columnDdl() {
        // The column template puts the type, nullability, default and identity pieces in that
        // order, and the keyword setters below supply those pieces. Mandatory columns get NOT
        // NULL, nullable columns get nothing, and auto-increment columns get GENERATED ALWAYS AS
        // IDENTITY. The change-column statement only renames; type, default and nullability each
        // have their own ALTER COLUMN form.
        return new ColumnSql(this)
                .setColumnStatement(column + " " + type + mandatory + defo + identity)
                .setAddColumnStatement("ALTER TABLE " + table + " ADD " + column + " " + type + mandatory + defo + identity)
                .setChangeColumnStatement("ALTER TABLE " + table + " RENAME COLUMN " + column + " TO " + new_name)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DEFAULT " + defo + "")
                .setDropDefaultStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " DROP DEFAULT")
                .setModifyColumnStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DATA TYPE " + type)
                .setNotNullStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET NOT NULL")
                .setNullableStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " DROP NOT NULL")
                .setDropColumnStatement("ALTER TABLE " + table + " DROP COLUMN " + column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(" GENERATED ALWAYS AS IDENTITY")
                .setDefaultKeyword(" DEFAULT " + defo)
                ;
    }

    /**
     * Primary keys are named constraints, and renaming one uses RENAME INDEX on the constraint
     * name rather than ALTER TABLE.
     */
    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " PRIMARY KEY ( " + columns + " ) " + suffix)
                .setInlineSql("CONSTRAINT " + name + " PRIMARY KEY ( " + columns + " )")
                .setRenameSql("RENAME INDEX " + name + " TO " + new_name)
                .setDropSql("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Unique constraints use the same named-constraint and RENAME INDEX forms as primary keys.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " UNIQUE ( " + columns + " ) " + suffix)
                .setInlineSql("CONSTRAINT " + name + " UNIQUE ( " + columns + " )")
                .setRenameSql("RENAME INDEX " + name + " TO " + new_name)
                .setDropSql("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    @Override
    public IndexSql indexDdl() {
        // An index is dropped by its name alone, without naming the table.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + name + " ON " + table + " ( " + columns + " ) " + suffix)
                .setRenameIndexStatement("RENAME INDEX " + name + " TO " + new_name)
                .setDropIndexStatement("DROP INDEX " + name);
    }

    @Override
    public ConstraintSql constraintDdl() {
        // Check bodies are wrapped in parentheses. Unlike keys, check constraints are renamed
        // through ALTER TABLE RENAME CONSTRAINT.
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + table + " ADD CONSTRAINT " + name + " CHECK ( " + body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + table + " RENAME CONSTRAINT " + name + " TO " + new_name)
                .setDropConstraintStatement("ALTER TABLE " + table + " DROP CONSTRAINT " + name);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The key name follows FOREIGN KEY instead of a CONSTRAINT clause. The delete action comes
        // before the update action, separated by a space, and inline clauses and renames get no
        // template.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + table + " ADD FOREIGN KEY " + name + " ( " + columns + " ) REFERENCES " + target_table + "( " + target_columns + " ) " + delete_action + " " + update_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + table + " DROP FOREIGN KEY " + name)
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
        // A sequence is created with only its START WITH value.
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
    public int getMaxNameLength() {
        return maxNameLength;
    }

}
