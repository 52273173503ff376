/*
 * Adapts the shared database dialect to Oracle in three areas: reading a schema, generating DDL,
 * and showing execution plans. Schema import queries the Oracle data dictionary views, using the
 * schema name as the owner, and passes the rows to shared readers or fills the layout model
 * directly. Routine, trigger and function source read this way is reshaped into a runnable CREATE
 * statement. DDL generation returns statement builders whose templates hold SqlKey placeholders.
 * For plans, explain fills a result model that parentIndexes and nodeText then read by column
 * position, so these three must change together.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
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
import com.alravia.dbs.rdbms.sync.actions.CascadeChange;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.RenameChange;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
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
import com.alravia.dbs.rdbms.sync.ui.SyncRowFilter;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;
import lombok.SneakyThrows;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers under the name "Oracle"; the overrides below change only the Oracle-specific parts of
 * the inherited behavior.
 */
public class OracleDialect extends DatabaseDialect {

    public OracleDialect() {
        super("Oracle");
    }

    /**
     * "orcl" and "sys" are the common Oracle defaults for the service name and the administrative
     * user.
     */
    @Override
    public String getDefaultDatabase() {
        return "orcl";
    }

    @Override
    public String getDefaultUserName() {
        return "sys";
    }

    /**
     * Oracle has no separate catalog level here, so the configured database (service or SID) is
     * passed through unchanged.
     */
    @Override
    public String toDatabaseName(DatabaseConnection connection) {
        return connection.getDatabase();
    }

    /**
     * Greedy groups split a type name around its last parenthesised digit run: group 1 is the text
     * before it, group 2 the digits, group 3 the text after. The digit group may be empty, so "()"
     * also matches.
     */
    private final static Pattern singleSizePattern = Pattern.compile("(.*)\\((\\d*)\\)(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches type names that carry two parenthesised sizes, such as interval types, capturing the
     * text around and between the two size groups.
     */
    private final static Pattern doubleSizePattern = Pattern.compile("(.*)\\((\\d*)\\)(.*)\\((\\d*)\\)(.*)", Pattern.CASE_INSENSITIVE);


    /**
     * Strips the size specifiers out of the reported type name so that the stored type is the bare
     * name and the size lives in length. For "NUMBER(10)" the single pattern gives "NUMBER" and
     * length 10. For "INTERVAL DAY(2) TO SECOND(6)" the double pattern gives "INTERVAL DAY TO
     * SECOND" and length 2; the second size is dropped and decimals passes through unchanged.
     */
    @Override
    public void setColumnType(Column column, int typeCode, String typeName, int length, int decimals) {
        // Remove the size specifiers from the type name and take the column size from them.
        Matcher matcher = doubleSizePattern.matcher(typeName);
        // The double-size form is removed first. Otherwise the single pattern would strip only the
        // last group and leave the first parenthesis in the name.
        while (matcher.find()) {
            typeName = matcher.group(1) + matcher.group(3) + matcher.group(5);
            String size = matcher.group(2);
            // An empty "()" leaves the caller's length unchanged instead of failing in
            // Integer.valueOf.
            if (TextUtils.isNotBlank(size)) {
                length = Integer.valueOf(size);
            }
        }
        matcher = singleSizePattern.matcher(typeName);
        while (matcher.find()) {
            typeName = matcher.group(1) + matcher.group(3);
            String size = matcher.group(2);
            if (TextUtils.isNotBlank(size)) {
                length = Integer.valueOf(size);
            }
        }
        // The cleaned name and extracted length go to the shared column setup.
        super.setColumnType(column, typeCode, typeName, length, decimals);
    }

    /**
     * When every table of the schema is selected, one schema-wide dictionary query loads all
     * indexes. Any narrower selection uses the inherited import. The boolean from loadIndexes is
     * not used here.
     */
    @Override
    public void importIndexes(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        if (nodes.allChildrenRelated(schema.tables)) {
            loadIndexes(connection, schema, monitor);
        } else {
            super.importIndexes(connection, schema, nodes, monitor);
        }
    }

    /**
     * Returns one row per index column, ordered so that each index's columns are contiguous and in
     * column_position order. The leading null column puts table, index, type and column at
     * positions 3 to 6. The type is 'p' when a constraint with the index's name is a primary key,
     * and 'u' when the index is unique. When no constraint has the index's name, the subquery
     * yields no row, the type is null, and loadIndexes sets no type.
     */
    private final String indexesSql = "" +
            "SELECT null, a.owner, a.table_name, a.index_name,\n" +
            "        ( SELECT\n" +
            "             CASE WHEN c.constraint_type='P' then 'p'\n" +
            "                  WHEN a.uniqueness='UNIQUE' then 'u'\n" +
            "                  ELSE 'n' end\n" +
            "          FROM all_constraints c WHERE ( c.owner=a.owner AND c.constraint_name=a.index_name ) ) as pk,\n" +
            "          b.column_name\n" +
            "        FROM all_indexes a JOIN all_ind_columns b\n" +
            "            ON ( a.owner=b.index_owner AND a.index_name=b.index_name AND a.table_name = b.table_name )" +
            "        WHERE a.owner=? \n" +
            "        ORDER BY a.owner, a.table_name, a.index_name, b.column_position";

    /**
     * Builds Index objects from the ordered rows of indexesSql, adding each row's column to the
     * index begun by the first row with that table and index name. Rows (T1, IX_A, u, C1), (T1,
     * IX_A, u, C2), (T1, PK_T1, p, ID) yield unique IX_A on C1, C2 and primary key PK_T1 on ID.
     * Errors are reported to the session and logged, not thrown. The result is true if at least
     * one index was added before any failure.
     */
    public boolean loadIndexes(ConnectionSession connection, Schema schema, ProgressMonitor monitor) {
        Watchdog.startWatch("SYNC: extract indexes for schema " + schema);
        boolean found = false;
        try {
            // The schema name fills the owner parameter.
            ResultSetWrapper rs = connection.executeQuery(new SqlQuery(indexesSql, schema.getName()));
            // table and index describe the index being filled; lastTable only limits progress
            // updates to one per table.
            TableLayout table = null;
            TableLayout lastTable = null;
            Index index = null;
            while (rs.next()) {
                String tableName = rs.getString(3);
                String indexName = rs.getString(4);
                String indexType = rs.getString(5);
                String columnName = rs.getString(6);
                // A new index begins when the index or the table name changes. When index is null,
                // a table lookup is retried on every row, so rows of tables missing from the
                // schema are skipped one by one.
                if (index == null || !index.getName().equals(indexName) || !table.getName().equals(tableName)) {
                    index = null;
                    // Tables not in the layout leave both table and index null, so the column step
                    // below ignores their rows.
                    table = schema.findTable(tableName);
                    if (table != null) {
                        index = table.addIndex(indexName);
                        found = true;
                        // The type letter is compared case-insensitively; 'n' or null leaves the
                        // type that addIndex gave the index.
                        if ("u".equalsIgnoreCase(indexType)) {
                            index.setType(IndexType.UNIQUE);
                        } else if ("p".equalsIgnoreCase(indexType)) {
                            index.setType(IndexType.PRIMARY_KEY);
                        }
                        // Progress advances once per table, not once per index, because rows are
                        // ordered by table name.
                        if (lastTable != table) {
                            monitor.setMessage("Indexes for " + quote(table));
                            monitor.complete();
                            lastTable = table;
                        }
                    }
                }
                if (table != null && index != null) {
                    // A column name not found in the layout is skipped, but its index stays,
                    // possibly with fewer columns.
                    Column column = table.columns.getByName(columnName);
                    if (column != null) {
                        index.addColumn(column);
                    }
                }
            }
            rs.close();
        } catch (Exception e) {
            // Failure is swallowed after reporting, so callers see only the found flag and
            // Watchdog.stopWatch still runs.
            connection.reportError(e);
            Logger.logErrorThrowable(e);
        }
        Watchdog.stopWatch();
        return found;
    }

    /**
     * Reads only check constraints (type 'C'), whose search_condition text becomes the constraint
     * body. The nodes selection is not consulted.
     */
    @Override
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) {
        ConstraintReader.readConstraints(monitor, connection, schema, new SqlQuery("SELECT table_name, constraint_name, search_condition FROM all_constraints WHERE constraint_type='C' AND owner=?", schema.getName()));
    }

    /**
     * Views are queried only when at least one view of the schema is selected; the importer
     * receives each view's name and stored query text.
     */
    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        if (nodes.hasRelatedChildren(schema.views)) {
            new ViewImporter().importViews(monitor, connection, schema, nodes, new SqlQuery("SELECT view_name, text FROM all_views WHERE owner=?", schema.getName()));
        }
    }

    /**
     * Lists the schema's sequences with last_number, the next value Oracle will hand out from its
     * cache; sequenceDdl later emits this as START WITH.
     */
    @Override
    public void loadSequences(ConnectionSession connection, Schema schema) {
        ProcedureReader.listSequences(connection, schema, new SqlQuery("SELECT sequence_name, last_number FROM all_sequences WHERE sequence_owner=?", schema.getName()));
    }

    /**
     * Only procedures selected in nodes are read; each one costs one dictionary query.
     */
    @Override
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        for (ProcedureNode procedure : schema.procedures) {
            if (nodes.isRelated(procedure)) {
                monitor.setMessage("Procedure " + procedure);
                monitor.complete();
                // all_source holds one row per source line, so ordering by line rebuilds the text
                // in order before normalizeSource reshapes it.
                ProcedureReader.extractSql(connection, procedure, new SqlQuery("SELECT text FROM all_source WHERE owner=? AND type='PROCEDURE' AND name=? ORDER BY line ", schema.getName(), procedure.getName()));
                normalizeSource(procedure);
            }
        }
    }

    /**
     * Trigger names come from user_triggers filtered by the owner of the table the trigger is on,
     * paired with that table's name.
     */
    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema) {
        ProcedureReader.listTriggers(connection, schema, new SqlQuery("SELECT trigger_name, table_name FROM user_triggers WHERE table_owner=?", schema.getName()));
    }

    /**
     * Same flow as importProcedures, with type TRIGGER; the progress message still says
     * "Procedure".
     */
    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        for (Trigger trigger : schema.triggers) {
            if (nodes.isRelated(trigger)) {
                monitor.setMessage("Procedure " + trigger);
                monitor.complete();
                ProcedureReader.extractSql(connection, trigger, new SqlQuery("SELECT text FROM all_source WHERE owner=? AND type='TRIGGER' AND name=? ORDER BY line ", schema.getName(), trigger.getName()));
                normalizeSource(trigger);
            }
        }
    }

    /**
     * Same flow as importProcedures, with type FUNCTION. Ordering by name first does not change
     * the result, since the query fixes a single name.
     */
    @Override
    public void importFunctions(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        for (FunctionNode function : schema.functions) {
            if (nodes.isRelated(function)) {
                monitor.setMessage("Procedure " + function);
                monitor.complete();
                ProcedureReader.extractSql(connection, function, new SqlQuery("SELECT text FROM all_source WHERE owner=? AND type='FUNCTION' AND name=? ORDER BY name, line ", schema.getName(), function.getName()));
                normalizeSource(function);
            }
        }
    }

    /**
     * The node's label holds the source text read from all_source. A null or blank label is left
     * untouched.
     */
    private void normalizeSource(DbObjectNode node){
        String source = node.getLabel();
        if(TextUtils.isNotBlank(source)) {
            // Turn /* */ markers into line breaks.
            String normalized = source.replaceAll("/\\* \\*/", "\n");
            // all_source stores text starting at the object keyword, so "PROCEDURE P IS ..."
            // becomes "CREATE OR REPLACE PROCEDURE P IS ...". The check ignores case, so source
            // that already begins with create is kept as is.
            if ( !normalized.toLowerCase().startsWith("create")) {
                // Prepend the CREATE clause when the source lacks it.
                normalized = "CREATE OR REPLACE "+normalized;
            }
            node.setLabel( normalized );
        }
    }


    /**
     * Asks the server where parsing of sql fails, through the helper function
     * errorPositionFunctionSql defines. The function is created in the connected schema when the
     * driver's string-function list does not name it. A null sql returns -1 without touching the
     * connection.
     */
    @Override
    public int getErrorPosition(SQLException t, String sql, Statement statement, ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        int errorPosition = -1;
        if (sql != null) {
            // getStringFunctions can return null; that case also triggers creation of the
            // function.
            String stringFunctions = connection.getMetaData().getStringFunctions();
            if (stringFunctions == null || stringFunctions.toUpperCase().indexOf("DBSCHEMA_ERROR_POSITION") < 0) {
                connection.execute(errorPositionFunctionSql);
            }
            // JDBC escape syntax: parameter 1 is the returned number, parameter 2 the statement
            // text.
            CallableStatement call = connection.prepareCall("{?=call DBSCHEMA_ERROR_POSITION(?)}");
            try {
                call.registerOutParameter(1, Types.INTEGER);
                call.setString(2, sql);
                call.execute();
                // If the parse succeeds, the function returns NULL and JDBC getInt reports 0. A
                // failing statement yields Oracle's offset of the error.
                errorPosition = call.getInt(1);
            } finally {
                call.close();
            }
            connection.release();
        }
        return errorPosition;
    }

    @Override
    public boolean supportsExtras() {
        return true;
    }

    /**
     * dbms_sql.parse only parses the text, so the checked statement is never run. authid
     * current_user resolves names with the caller's rights and schema. l_status is set only in the
     * exception handler, and the cursor is closed on both paths.
     */
    private static final String errorPositionFunctionSql = "" +
            "CREATE OR REPLACE FUNCTION DBSCHEMA_ERROR_POSITION\n" +
            " (query IN varchar2) RETURN number authid current_user \n" +
            "IS \n" +
            "   l_theCursor integer default dbms_sql.open_cursor; \n" +
            "   l_status integer; \n" +
            "BEGIN \n" +
            "   BEGIN \n" +
            "       dbms_sql.parse( " +
            " l_theCursor, query, dbms_sql.native ); \n" +
            "       EXCEPTION \n" +
            "       WHEN OTHERS THEN l_status := dbms_sql.last_error_position; \n" +
            "   END; \n" +
            "   dbms_sql.close_cursor( l_theCursor ); \n" +
            "   RETURN l_status; \n" +
            "END; \n";

    /**
     * Clears plan_table, runs EXPLAIN PLAN for sql, and loads the resulting step tree into model.
     * Clearing first keeps plan_table to the one statement being explained, because the query
     * below does not filter by statement id. If the table is missing and cannot be created, ok
     * stays false and an SQLException reports it.
     */
    @Override
    @SneakyThrows
    public void explain(ConnectionSession connection, String sql, ResultTableModel model) {
        boolean ok = false;
        try {
            connection.execute("DELETE FROM plan_table");
            connection.commit();
            ok = true;
        } catch (Exception th) {
            // Only a missing-table error leads to creating PLAN_TABLE. Every other error, the
            // SQLException the session passes on unchecked, is rethrown, and @SneakyThrows lets it
            // pass without a throws clause.
            if (th.toString().indexOf("does not exist") > -1) {
                Logger.logError("Explain plan does not work. I will create the PLAN_TABLE");
                try {
                    connection.execute(planTableSql);
                    ok = true;
                } catch (Exception e) {
                    Logger.logErrorThrowable(e);
                }
            } else {
                throw th;
            }
        }
        if (ok) {
            // Concatenated as is, so sql must be a single statement without a trailing terminator
            // that Oracle would reject.
            connection.execute("EXPLAIN PLAN FOR " + sql);
            connection.commit();
            // The tree is walked from the root step id=0 down through parent_id. The column order
            // here is the order that nodeText and parentIndexes read.
            connection.execute("select operation, object_owner, object_name, cpu_cost, io_cost, cost, time, optimizer, id, parent_id from plan_table start with id=0 connect by prior id = parent_id order by id", model);
        } else {
            // Reached only when the DELETE failed with "does not exist" and the CREATE TABLE also
            // failed.
            throw new SQLException("PLAN_TABLE is missing. \nFor explaining plans Oracle requires the PLAN_TABLE in the current schema.");
        }
    }

    /**
     * Used only after a "does not exist" failure from the DELETE in explain. Each plan step's ID
     * and PARENT_ID let the explain query rebuild the tree.
     */
    private static final String planTableSql = "" +
            "CREATE TABLE PLAN_TABLE (\n" +
            "  STATEMENT_ID                    VARCHAR2(30),\n" +
            "  TIMESTAMP                       DATE,\n" +
            "  REMARKS                         VARCHAR2(80),\n" +
            "  OPERATION                       VARCHAR2(30),\n" +
            "  OPTIONS                         VARCHAR2(30),\n" +
            "  OBJECT_NODE                     VARCHAR2(128),\n" +
            "  OBJECT_OWNER                    VARCHAR2(30),\n" +
            "  OBJECT_NAME                     VARCHAR2(30),\n" +
            "  OBJECT_INSTANCE                 NUMBER(38),\n" +
            "  OBJECT_TYPE                     VARCHAR2(30),\n" +
            "  OPTIMIZER                       VARCHAR2(255),\n" +
            "  SEARCH_COLUMNS                  NUMBER,\n" +
            "  ID                              NUMBER(38),\n" +
            "  PARENT_ID                       NUMBER(38),\n" +
            "  POSITION                        NUMBER(38),\n" +
            "  COST                            NUMBER(38),\n" +
            "  CARDINALITY                     NUMBER(38),\n" +
            "  BYTES                           NUMBER(38),\n" +
            "  OTHER_TAG                       VARCHAR2(255),\n" +
            "  PARTITION_START                 VARCHAR2(255),\n" +
            "  PARTITION_STOP                  VARCHAR2(255),\n" +
            "  PARTITION_ID                    NUMBER(38),\n" +
            "  OTHER                           LONG,\n" +
            "  DISTRIBUTION                    VARCHAR2(30)\n" +
            ");";

    /**
     * Replaces the inherited parent of each row with that row's parent_id value, used directly as
     * a row index. For ids 0, 1, 2 with parent_ids null, 0, 1, entries 1 and 2 become 0 and 1,
     * while row 0 keeps the inherited value. This relies on explain ordering rows by id from 0.
     */
    @Override
    public int[] parentIndexes(ResultTableModel model) {
        // Starts from the inherited array so rows without a numeric parent_id, such as the root,
        // keep its default.
        int[] parents = super.parentIndexes(model);
        int parentIdColumn = model.findColumnIgnoreCase("parent_id");
        if (parentIdColumn > -1) {
            // Bounded by both lengths so a model and an array of different sizes cannot index out
            // of range.
            for (int i = 0; i < parents.length && i < model.getRowCount(); i++) {
                Object parentValue = model.getValueAt(i, parentIdColumn);
                // Driver values arrive as Number subclasses such as BigDecimal, so intValue is
                // used instead of a cast to Integer.
                if (parentValue instanceof Number) {
                    parents[i] = ((Number) parentValue).intValue();
                }
            }
        }
        return parents;
    }

    /**
     * Builds a step label from columns 0 to 2 of the explain query: operation, owner, object name.
     * Operation "TABLE ACCESS", owner "HR" and name "EMP" give "TABLE ACCESS HR.EMP". Null parts
     * are skipped along with their separator, so the root step gives its operation and a trailing
     * space.
     */
    @Override
    public String nodeText(ResultTableModel model, int rowIndex) {
        // Positions are fixed by the select list in explain, not looked up by column name.
        Object operation = model.getRow(rowIndex)[0];
        Object owner = model.getRow(rowIndex)[1];
        Object objectName = model.getRow(rowIndex)[2];
        StringBuilder labelBuilder = new StringBuilder();
        if (operation != null)
            labelBuilder.append(operation).append(" ");
        if (owner != null)
            labelBuilder.append(owner).append(".");
        if (objectName != null)
            labelBuilder.append(objectName);
        return labelBuilder.toString();
    }

    @Override
    public String normalizeStatement(String sql) {
        sql = super.normalizeStatement(sql);
        if (sql != null && sql.trim().endsWith("/") && !sql.trim().endsWith("*/")) {
            sql = sql.substring(0, sql.lastIndexOf("/")) + ";";
        }
        return super.normalizeStatement(sql);
    }

    @Override
    public int getDefaultPort() {
        return 1521;
    }

    /**
     * The filter returns true in two cases. The first is a cascade change whose two foreign keys
     * differ only in on-update action, which foreignKeyDdl cannot express because all on-update
     * clauses are null. The second is a rename between two names that both start with SYS_, the
     * prefix of Oracle's system-generated constraint names.
     */
    @Override
    public SyncRowFilter getSyncFilter() {
        return new SyncRowFilter() {
            @Override
            public boolean accept(ChangeHandler change) {
                // Assumes that a CascadeChange's row compares two ForeignKey entities; the casts
                // below fail otherwise.
                if (change instanceof CascadeChange) {
                    SyncRow row = ((CascadeChange) change).context;
                    // On-update values are compared by identity, which gives the intended result
                    // when they are enum constants or shared instances.
                    if (((ForeignKey) row.leftEntity).getOnUpdate() != ((ForeignKey) row.rightEntity).getOnUpdate()) {
                        return true;
                    }
                }
                if (change instanceof RenameChange) {
                    SyncRow row = ((RenameChange) change).context;
                    // Both sides must carry the prefix; a rename to or from a user-chosen name is
                    // not matched.
                    if (row.leftEntity.getName().startsWith("SYS_") && row.rightEntity.getName().startsWith("SYS_")) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * An Oracle schema is a user, so creating one creates a user with that name, and dropping one
     * drops the user. Renaming has no template because it is set to null.
     */
    @Override
    public SchemaDdl schemaDdl() {
        return new SchemaDdl(this) {
            @Override
            public StatementList createChange(SyncRow row, Schema schema) {
                StatementList statements = new StatementList(OracleDialect.this);
                // The generated script is not runnable as is: %tablespace% must be replaced by
                // hand, and the password equals the quoted schema name until edited.
                statements.addStatement(new SqlStatement(row,
                        "-- IN THE FOLLOWING STATEMENT REPLACE THE %tablespace% WITH THE NAME OF THE TABLESPACE WHERE THE DATA SHOULD RESIDE \n" +
                                "-- GET THE LIST OF TABLESPACES USING 'SELECT tablespace_name FROM user_tablespaces' \n" +
                                "-- ALSO YOU CAN CHANGE THE SCHEMA USER PASSWORD DIRECTLY IN THE STATEMENT ( IDENTIFIED BY ... ) \n" +
                                "CREATE USER " + quote(schema) + " IDENTIFIED BY " + quote(schema) + " DEFAULT TABLESPACE %tablespace% "));
                statements.addStatement(new SqlStatement(row, "GRANT create session, resource, connect TO " + quote(schema)));
                return statements;
            }
        }
                .setRenameSql(null)
                .setDropSql("DROP USER " + SqlKey.name);
    }

    /**
     * SqlKey markers in each template are filled by the builder with the table, body, suffix,
     * names or comment of the object being synchronized.
     */
    @Override
    public TableDdl tableDdl() {
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name)
                .setCommentSql("COMMENT ON TABLE " + SqlKey.table + " IS '" + SqlKey.comment + "' ")
                .setDropSql("DROP TABLE " + SqlKey.name);
    }

    /**
     * Column templates. Changing a column's name uses RENAME COLUMN, and other changes go through
     * MODIFY with a parenthesised column clause. The nullable keyword is empty because Oracle
     * columns are nullable by default. The unsigned and auto-increment keywords are null, as
     * Oracle column syntax has neither.
     */
    @Override
    public ColumnSql columnDdl() {
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.mandatory)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.mandatory)
                .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " RENAME COLUMN " + SqlKey.column + " TO " + SqlKey.new_name)
                .setCommentColumnStatement("COMMENT ON COLUMN " + SqlKey.table + "." + SqlKey.column + " IS '" + SqlKey.comment + "'")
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
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }

    /**
     * Primary keys are named constraints, either added after table creation or written inline in
     * CREATE TABLE; rename and drop address the constraint by its name on the table.
     */
    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    /**
     * Same shape as the primary key templates, with UNIQUE in place of PRIMARY KEY.
     */
    @Override
    public UniqueConstraintDdl uniqueDdl() {
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    /**
     * Oracle indexes are schema objects with no table-qualified rename or drop, so those templates
     * address the index by schema and name.
     */
    @Override
    public IndexSql indexDdl() {
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement("ALTER INDEX " + SqlKey.schema + "." + SqlKey.name + " RENAME TO " + SqlKey.new_name)
                .setDropIndexStatement("DROP INDEX " + SqlKey.schema + "." + SqlKey.name);
    }

    /**
     * Check constraints place the stored condition text inside CHECK ( ... ); it is the same
     * search_condition that importConstraints reads.
     */
    @Override
    public ConstraintSql constraintDdl() {
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    /**
     * Oracle supports ON DELETE CASCADE and ON DELETE SET NULL. NO ACTION is its default, so it
     * emits nothing. RESTRICT, rename and every ON UPDATE clause are null because Oracle has no
     * such syntax, which is why getSyncFilter matches on-update differences.
     */
    @Override
    public ForeignKeySql foreignKeyDdl() {
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause("CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict(null)
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction("")
                .setOnUpdateCascade(null)
                .setOnUpdateRestrict(null)
                .setOnUpdateSetNull(null)
                .setOnUpdateNoAction(null);
    }

    /**
     * START WITH receives the start value; for imported sequences this is the last_number read by
     * loadSequences.
     */
    @Override
    public SequenceDdl sequenceDdl() {
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }

    /**
     * The view body is the query text that importViews reads from all_views.
     */
    @Override
    public ViewDdl viewDdl() {
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }

    /**
     * Puts a syntax skeleton into a new routine's label, with optional parts in square brackets
     * for the user to fill in. Nodes other than procedures, functions and triggers are left
     * unchanged.
     */
    @Override
    public void setRoutineTemplate(DbObjectNode node) {
        if (node instanceof ProcedureNode) {
            node.setLabel(
                    "CREATE [OR REPLACE] PROCEDURE procedure_name [ (parameter [,parameter]) ]\n" +
                            "IS\n" +
                            "    [declaration_section]\n" +
                            "BEGIN\n" +
                            "[EXCEPTION\n" +
                            "    exception_section]\n" +
                            "END [procedure_name];"
            );
        } else if (node instanceof FunctionNode) {
            node.setLabel(
                    "CREATE [OR REPLACE] FUNCTION function_name\n" +
                            "    [ (parameter [,parameter]) ]\n" +
                            "    RETURN return_datatype\n" +
                            "IS | AS\n" +
                            "    [declaration_section]\n" +
                            "BEGIN\n" +
                            "    executable_section\n" +
                            "[EXCEPTION\n" +
                            "    exception_section]\n" +
                            "END [function_name];"
            );
        } else if (node instanceof Trigger) {
            node.setLabel(
                    "CREATE [OR REPLACE] TRIGGER trigger_name\n" +
                            "[BEFORE|AFTER] [INSERT|DELETE|UPDATE] ON table_name\n" +
                            "[FOR EACH ROW [WHEN (<trigger_condition>)]]\n" +
                            "    [trigger_body];"
            );
        }
    }

    /**
     * Replaces two well-known Oracle connection errors with hints. ORA-12505 means the listener
     * does not know the given SID. ORA-28009 means SYS must connect as SYSDBA. Every other message
     * goes to the inherited translation.
     */
    @Override
    public String translateErrorMessage(String msg, DatabaseConnection connection) {
        if (messageContains(msg, "ORA-12505")) {
            return "Please check the value in the Service ( SID ) field.<br>You can find out the correct value by executing 'show parameter instance_name' from SQLPlus.";
        }
        if (messageContains(msg, "ORA-28009")) {
            return "Try to connect using the user 'sys as sysdba'";
        }
        return super.translateErrorMessage(msg, connection);
    }


    /**
     * Starter statements for the editor. The MERGE template covers Oracle's combined
     * update-or-insert form.
     */
    private static final String[] statementTemplates = new String[]{
            "SELECT * FROM ... WHERE ...;",
            "DELETE FROM ... WHERE ...;",
            "UPDATE ... SET ... WHERE ...;",
            "MERGE INTO ... USING\n\t... \n\tON ( ... ) \n" +
                    "WHEN MATCHED THEN UPDATE SET ... \n" +
                    "WHEN NOT MATCHED THEN INSERT ( ... ) VALUES ( ... );"
    };

    /**
     * The same static array is returned on every call, so a caller that writes into it changes the
     * templates for every later caller.
     */
    @Override
    public String[] getStatementTemplates() {
        return statementTemplates;
    }


}
