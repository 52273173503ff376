/*
 * Adapts the generic database dialect to PostgreSQL: connection defaults, reverse engineering of a
 * Schema from the system catalogs, EXPLAIN plan parsing, error-position and error-message
 * handling, and the DDL templates used when syncing. Each import method builds a SqlQuery with the
 * schema name, and sometimes an object name, bound as parameters, then hands it to a shared reader
 * (ConstraintReader, ViewImporter or ProcedureReader). The DDL methods return fresh builder
 * objects whose SQL strings embed SqlKey placeholders for the builder to fill in. getSyncFilter
 * returns a filter that picks out default-value and condition differences that this dialect treats
 * as equivalent.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ConstraintReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.ConditionAction;
import com.alravia.dbs.rdbms.sync.actions.DefaultValueChange;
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
import com.alravia.dbs.deadlock.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps no state of its own; each DDL factory method returns a new builder on every call, and
 * getMaxNameLength reads the inherited maxNameLength field.
 */
public class PostgresDialect extends DatabaseDialect {

    public PostgresDialect() {
        // The display name is passed to the base dialect, which holds it.
        super("PostgreSQL");
    }

    @Override
    public String getMaintenanceDatabase(){
        // The maintenance database and the default database both use the built-in database that a
        // standard PostgreSQL install creates.
        return "postgres";
    }

    @Override
    public String getDefaultDatabase() {
        return "postgres";
    }

    @Override
    public String getDefaultSchema(DatabaseConnection connection) {
        // The connection is not consulted, so every connection gets the standard public schema.
        return "public";
    }

    @Override
    public void setColumnType(Column column, int typeCode, String typeName, int size, int digits) {
        // This one reported size is stored as Integer.MAX_VALUE; every other size is passed on
        // unchanged.
        if ( size == 0x20011 ){
            size = Integer.MAX_VALUE;
        }
        // A serial column reports a nextval(...) default; clearing it keeps the sequence call from
        // showing up as an explicit default. The match ignores case, and a null default is left
        // alone.
        if ( "serial".equalsIgnoreCase( typeName ) && column.getDefaultValue() != null  && column.getDefaultValue().toLowerCase().indexOf("nextval") > -1 ){
            column.setDefaultValue(null);
        }
        // Columns with type code -1 are only logged, so the base setColumnType is never called for
        // them, although the default clearing above has already run.
        if ( typeCode == -1 ){
            Logger.logInfo("Omit imported data type " + typeCode + " " + typeName);
        }else{
            super.setColumnType(column, typeCode, typeName, size, digits);
        }
    }

    @Override
    public  String cleanDefaultValue(DataType type, String value){
        // Example: "nextval('t_id_seq'::regclass)" on a SERIAL or BIGSERIAL type returns null,
        // while the same value on INTEGER, or any value without nextval, is returned unchanged; a
        // null value comes back as null.
        if (value != null && value.toLowerCase().indexOf("nextval") > -1 && ("SERIAL".equalsIgnoreCase( type.toString() ) || "BIGSERIAL".equalsIgnoreCase( type.toString() )) ){
            return null;
        }else{
            return value;
        }
    }

    @Override
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) {
        // Selects only check constraints (contype 'c') on relations in the named schema, returning
        // the table name, the constraint name and its source text in consrc.
        ConstraintReader.readConstraints( monitor, connection, schema, new SqlQuery(
                "SELECT relname, conname, consrc " +
                "      FROM pg_constraint c JOIN pg_class cl ON cl.oid=conrelid " +
                "      JOIN pg_namespace nl ON nl.oid=relnamespace " +
                "      WHERE contype = 'c' AND nspname=?", schema.getName() ) );
    }

    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        // The views query runs only when the node set relates to something in schema.views;
        // otherwise nothing is read.
        if (nodes.hasRelatedChildren( schema.views ) ){
            new ViewImporter().importViews( monitor, connection, schema, nodes,
                    new SqlQuery(
                            "SELECT viewname, definition FROM pg_catalog.pg_views WHERE schemaname=?", schema.getName() ) );
        }
    }

    @Override
    public void importFunctions(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        // The relation check decides only whether a progress message is shown; extractSql below
        // runs for every function in the schema.
        for ( FunctionNode function : schema.functions ) {
            if (nodes.isRelated( function )) {
                monitor.setMessage( "Function " + function );
            }
            // pg_get_functiondef returns the full CREATE statement. The filters drop aggregates
            // and functions that return or take cstring as their first argument, keep only
            // functions visible on the search path, then match schema and name.
            ProcedureReader.extractSql(connection, function,
                    new SqlQuery(
                            "SELECT pg_get_functiondef(p.oid) " +
                                    "   FROM pg_catalog.pg_proc p " +
                                    "       LEFT JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace " +
                                    "   WHERE p.prorettype <> 'pg_catalog.cstring'::pg_catalog.regtype " +
                                    "       AND (p.proargtypes[0] IS NULL OR p.proargtypes[0] <> 'pg_catalog.cstring'::pg_catalog.regtype) " +
                                    "       AND NOT p.proisagg " +
                                    "       AND pg_catalog.pg_function_is_visible(p.oid)" +
                                    "       AND n.nspname=? and proname=?", schema.getName(), function.getName() ) );
            String body = function.getLabel();
            if (body != null) {
                function.setLabel( body.replaceAll( "/\\* \\*/", "\n" ) );
            }
        }
    }

    @Override
    public void loadSequences(ConnectionSession connection, Schema schema ) {
        // relkind 'S' marks sequences in pg_class, so only sequence names in the schema are
        // listed.
        ProcedureReader.listSequences( connection, schema,
                new SqlQuery(
                        "SELECT c.relname   FROM pg_class c JOIN pg_namespace n on ( c.relnamespace=n.oid ) WHERE relkind = 'S' AND n.nspname=?", schema.getName() ) );
    }

    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema ) {
        // Only trigger names and their tables are listed here; importTriggers fetches the
        // definitions later, matching on schema, name and table.
        ProcedureReader.listTriggers( connection, schema,
                new SqlQuery(
                        "SELECT trigger_name, event_object_table FROM information_schema.triggers WHERE trigger_schema=?", schema.getName() ) );
    }

    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        // System schemas are skipped
        String schemaName = schema.getName();
        // The schema names are compared exactly and case-sensitively.
        if (!"information_schema".equals( schemaName ) && !"pg_catalog".equals( schemaName )) {
            for (Trigger trigger : schema.triggers) {
                // Only triggers related to the node set are queried, and each one runs a separate
                // query.
                if (nodes.isRelated( trigger )) {
                    monitor.setMessage( "Trigger " + trigger );
                    // information_schema.triggers holds one row per event, so the query rebuilds a
                    // single CREATE TRIGGER text. Each distinct event_manipulation gets a rank
                    // equal to the number of distinct events that sort after it, the events at
                    // ranks 0 to 2 are joined with " or ", and rtrim strips the trailing
                    // separator. Example: if the table holds UPDATE, INSERT and DELETE, a trigger
                    // on INSERT and UPDATE gives "UPDATE or INSERT". The table is bound through
                    // String.valueOf, so a null table becomes the text "null".
                    ProcedureReader.extractSql(connection, trigger,
                            new SqlQuery(
                                    "SELECT" +
                                            " 'CREATE TRIGGER ' || t.trigger_name || ' '" +
                                            " || action_timing || ' '" +
                                            " || v.manip" +
                                            " || ' on '" +
                                            " || event_object_table" +
                                            " || ' for each ' || action_orientation" +
                                            " || ' ' || action_statement as trigdef" +
                                            " FROM information_schema.triggers t," +
                                            " (SELECT  trigger_schema," +
                                            "         trigger_name," +
                                            "         rtrim(" +
                                            "             max(case when pos=0 then manip else '' end)||" +
                                            "             max(case when pos=1 then manip else '' end)||" +
                                            "             max(case when pos=2 then manip else '' end), ' or '" +
                                            "             ) as manip" +
                                            " FROM (" +
                                            "     select a.trigger_schema," +
                                            "            a.trigger_name," +
                                            "            a.event_manipulation||' or ' as manip," +
                                            "            d.cnt," +
                                            "            a.rnk as pos" +
                                            "     from (  select trigger_name," +
                                            "                    trigger_schema," +
                                            "                    event_manipulation," +
                                            "                    (select count(distinct is1.event_manipulation)" +
                                            "                     from information_schema.triggers is1" +
                                            "                     where is2.event_manipulation < is1.event_manipulation) as rnk" +
                                            "             from information_schema.triggers is2" +
                                            "           ) a," +
                                            "          (select trigger_schema, trigger_name, count(event_manipulation) as cnt" +
                                            "           from (" +
                                            "                 select trigger_schema," +
                                            "                        trigger_name," +
                                            "                        event_manipulation," +
                                            "                        (select count(distinct is3.event_manipulation)" +
                                            "                         from information_schema.triggers is3" +
                                            "                         where is4.event_manipulation < is3.event_manipulation) as rnk" +
                                            "                 from information_schema.triggers is4" +
                                            "                 ) y" +
                                            "           group by trigger_schema, trigger_name) d" +
                                            "     where d.trigger_name = a.trigger_name" +
                                            "     and d.trigger_schema = a.trigger_schema" +
                                            " ) x" +
                                            " group by trigger_schema, trigger_name order by 1) v" +
                                            " where t.trigger_schema = v.trigger_schema" +
                                            " and t.trigger_name = v.trigger_name" +
                                            " and t.trigger_schema = ?"+
                                            " and t.trigger_name = ?"+
                                            " and t.event_object_table = ?"+
                                            " group by trigdef, t.trigger_name",schema.getName(), trigger.getName(), String.valueOf( trigger.getTable() ) ) );
                }
            }
        }
    }

    @Override
    public boolean supportsSequences(){
        // Used together with loadSequences and sequenceDdl.
        return  true;
    }

    /**
     * A plain EXPLAIN prefix returns the plan without running the statement, and sql is appended
     * as given.
     */
    @Override
    public void explain(ConnectionSession connection, String sql, ResultTableModel result){
        // The query's result rows are written into the given result model. The plan text is in
        // column 0, which parentIndexes reads.
        connection.execute("explain "+sql, result);
    }

    @Override
    public int[] parentIndexes(ResultTableModel tableModel) {
        // A result with no columns falls back to the base implementation.
        if (  tableModel.getColumnCount() > 0 ){
            int[] parentIndexes = new int[ tableModel.getRowCount() ];
            int[] indentLevels = new int[ tableModel.getRowCount() ];
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                // Each "->" marker becomes two spaces so that it counts toward the indent; "  ->
                // Seq Scan" becomes six leading spaces.
                String statement = String.valueOf( tableModel.getValueAt(row, 0) );
                statement = statement.replaceAll("->", "  ");
                int index;
                // The empty loop body only advances index past leading spaces and tabs, each
                // counting as one, so index ends as the row's indent.
                for (index = 0; index < statement.length() && ( statement.charAt(index) == ' ' || statement.charAt(index) == '\t' ); index++) {
                }
                indentLevels[row]=index;
                int parentIndex = -1;
                // The parent is the last earlier row with a smaller indent, or -1 when there is
                // none. Example: indents 0, 6, 12, 6 give parents -1, 0, 1, 0, because row 3 skips
                // rows 1 and 2, whose indents are not below 6. The scan is quadratic in the number
                // of rows.
                for (int upperRow=0; upperRow < row; upperRow++){
                    if ( indentLevels[upperRow] < index){
                        parentIndex = upperRow;
                    }
                }
                parentIndexes[row]= parentIndex;
            }
            return parentIndexes;
        }else{
            return super.parentIndexes(tableModel);
        }
    }

    /**
     * Group 1 takes everything after "Position: " up to the end of that line, since "." does not
     * match line terminators.
     */
    private static final Pattern POSITION_PATTERN = Pattern.compile("Position: (.*)", Pattern.CASE_INSENSITIVE);

    @Override
    public int getErrorPosition(SQLException sqlException, String sql, Statement stmt, ConnectionSession connection) {
        // The message is first formatted with the connection's connector, and only the position
        // pattern is supplied to the shared finder; its other optional inputs are null.
        String message = formatException(sqlException, connection.connector);
        return findErrorPosition(sql, message, null, null, POSITION_PATTERN, null);
    }

    /**
     * Returned by translateErrorMessage in place of any message that mentions a missing
     * pg_hba.conf entry.
     */
    public static final String NO_HBA_MESSAGE = "You have to take a configuration change in Postgres to get rid of this error."+
            "By default Postgres allows you to connect only from the same computer. " +
            "Please check the Help to learn how you can enable remote connections.";

    @Override
    public int getDefaultPort(){
        // 5432 is the standard PostgreSQL server port.
        return 5432;
    }

    @Override
    public boolean supportsExtras() {
        return true;
    }

    @Override
    public List getExtras(ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        // The extras are the names of every database in the cluster, read from pg_database,
        // including template databases.
        return queryList(connection, "select datname from pg_database");
    }

    @Override
    public SchemaDdl schemaDdl() {
        // The SqlKey values are placeholders that SchemaDdl substitutes. Dropping uses CASCADE, so
        // objects inside the schema are dropped with it.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name)
                .setRenameSql( "ALTER SCHEMA " + SqlKey.name + " RENAME TO " + SqlKey.new_name)
                .setDropSql("DROP SCHEMA " + SqlKey.name + " CASCADE");
    }

    @Override
    public TableDdl tableDdl() {
        // Create, rename and comment use the table placeholder, while drop uses the name
        // placeholder. The comment text is wrapped in single quotes by the template.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name)
                .setCommentSql("COMMENT ON TABLE " + SqlKey.table + " IS '" + SqlKey.comment + "' ")
                .setDropSql("DROP TABLE " + SqlKey.name);
    }

    @Override
    public ColumnSql columnDdl() {
        // Renaming a column is the only change statement; type, default and nullability each have
        // their own ALTER COLUMN form. Nullable columns get an empty keyword, and the unsigned and
        // auto-increment keywords are left null.
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.mandatory)
                .setAddColumnStatement( "ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.defo + SqlKey.mandatory)
                .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " RENAME COLUMN " + SqlKey.column + " TO " + SqlKey.new_name)
                .setCommentColumnStatement("COMMENT ON COLUMN " + SqlKey.table + "." + SqlKey.column + " IS '" + SqlKey.comment + "'")
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo)
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " DROP DEFAULT")
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " TYPE " + SqlKey.type)
                .setNotNullStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET NOT NULL")
                .setNullableStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " DROP NOT NULL")
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
                .setNotNullKeyword( " NOT NULL" )
                .setNullKeyword( " NULL" )
                .setNullableKeyword("")
                .setUnsignedKeyword( null )
                .setAutoIncrementKeyword( null )
                .setDefaultKeyword( " DEFAULT " + SqlKey.defo );
    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // No rename template is set for primary keys.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " +SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql( null )
                .setDropSql( "ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " +SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }
    @Override
    public IndexSql indexDdl() {
        // In PostgreSQL an index belongs to a schema rather than a table, so the drop statement
        // qualifies the name with the schema and has no table clause.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " +SqlKey.suffix)
                .setRenameIndexStatement("RENAME INDEX "+SqlKey.name+" TO "+SqlKey.new_name)
                .setDropIndexStatement("DROP INDEX " + SqlKey.schema + "."+SqlKey.name);
    }

    @Override
    public ConstraintSql constraintDdl() {
        // The body placeholder carries the check expression, wrapped in CHECK ( ... ).
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The NO ACTION choices are empty strings, so the clause is simply left out and the server
        // default applies. The delete action comes before the update action, separated by a space.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause("CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setRenameForeignKeyStatement( null )
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict("ON DELETE RESTRICT")
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction("")
                .setOnUpdateCascade("ON UPDATE CASCADE")
                .setOnUpdateRestrict("ON UPDATE RESTRICT")
                .setOnUpdateSetNull("ON UPDATE SET NULL")
                .setOnUpdateNoAction("");
    }

    @Override
    public SequenceDdl sequenceDdl() {
        // The start_with placeholder sets the first value; no other sequence options are
        // templated.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql( "DROP SEQUENCE " +SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        // The text placeholder carries the view's query after AS.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW "+SqlKey.name+" AS "+SqlKey.text)
                .setDropSql( "DROP VIEW "+SqlKey.name);
    }

    @Override
    public SyncRowFilter getSyncFilter() {
        // accept returns true only for the two cases below: default-value changes whose two sides
        // match under this dialect's rules, and condition changes whose words are all contained.
        return new SyncRowFilter() {
            @Override
            public boolean accept(ChangeHandler change) {
                if ( change instanceof DefaultValueChange){
                    // The list is rebuilt on every call, and the lookup is exact and
                    // case-sensitive, so "NOW()" does not match.
                    List< String > allowed = new ArrayList<>();
                    allowed.add("now()");
                    allowed.add("current_timestamp");
                    allowed.add("current_time");
                    SyncRow syncRow = ((DefaultValueChange) change).context;
                    // Both sides only need to be in the list, not equal; for example now() against
                    // current_timestamp returns true.
                    if ( allowed.contains( ((Column) syncRow.leftEntity).getDefaultValue() ) && allowed.contains( ((Column) syncRow.rightEntity).getDefaultValue() ) ){
                        return true;
                    }
                    String defaultLeft = ((Column) syncRow.leftEntity).getDefaultValue();
                    // Example: "'abc'::character varying" against "'abc'" becomes "'abc'" on both
                    // sides, so the change is accepted.
                    defaultLeft = TextUtils.removeSuffix( defaultLeft, "::character varying" );
                    String defaultRight = ((Column) syncRow.rightEntity).getDefaultValue();
                    defaultRight = TextUtils.removeSuffix( defaultRight, "::character varying" );
                    // A null left default never matches, even when the right default is null too.
                    if ( defaultLeft != null && defaultLeft.equals( defaultRight )){
                        return true;
                    }
                }else if (change instanceof ConditionAction ){
                    ConditionAction conditionAction = (ConditionAction)change;
                    // The decision for condition changes is left entirely to allWordsContained.
                    if (conditionAction.allWordsContained()){
                        return true;
                    }
                }
                // Any other change type, and any default change that does not match above, returns
                // false.
                return false;
            }
        };
    }

    @Override
    public void setRoutineTemplate(DbObjectNode object) {
        // Procedures and functions both get the CREATE FUNCTION syntax template; objects of any
        // other type keep their label.
        if ( object instanceof ProcedureNode || object instanceof FunctionNode ) {
                object.setLabel(
                        "CREATE [ OR REPLACE ] FUNCTION\n" +
                        "    name ( [ [ argmode ] [ argname ] argtype [, ...] ] )\n" +
                        "    [ RETURNS rettype ]\n" +
                        "  { LANGUAGE langname\n" +
                        "    | IMMUTABLE | STABLE | VOLATILE\n" +
                        "    | CALLED ON NULL INPUT | RETURNS NULL ON NULL INPUT | STRICT\n" +
                        "    | [ EXTERNAL ] SECURITY INVOKER | [ EXTERNAL ] SECURITY DEFINER\n" +
                        "    | AS 'definition'\n" +
                        "    | AS 'obj_file', 'link_symbol'\n" +
                        "  } ...\n" +
                        "    [ WITH ( attribute [, ...] ) ];");
        }else if ( object instanceof Trigger ){
            object.setLabel(
                    "CREATE TRIGGER name { BEFORE | AFTER } { event [ OR ... ] }\n" +
                    "    ON table [ FOR [ EACH ] { ROW | STATEMENT } ]\n" +
                    "    EXECUTE PROCEDURE funcname ( arguments );");
        }
    }

    @Override
    public String translateErrorMessage(String msg, DatabaseConnection connection) {
        // messageContains decides whether the text appears; any other message goes to the base
        // translation.
        if (messageContains(msg, "no pg_hba.conf entry")) {
            return NO_HBA_MESSAGE;
        }
        return super.translateErrorMessage(msg, connection);
    }

    @Override
    public int getMaxNameLength(){
        return maxNameLength;
    }
}
