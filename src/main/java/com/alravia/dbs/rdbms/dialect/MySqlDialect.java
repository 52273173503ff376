/*
 * Adapts the generic database dialect to MySQL. It names the driver, the default user and the
 * port. It refines the column metadata read over JDBC and fills in enum values, views, triggers,
 * procedures and functions by querying information_schema for one schema. For schema
 * synchronisation it returns DDL builders loaded with MySQL statement templates made from SqlKey
 * placeholders, plus a row filter that picks out certain differences. It also maps driver error
 * text to a position in a script and to HTML hints for the user, leaving shared work to the base
 * dialect or to helpers such as ProcedureReader and ViewImporter.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.SupportMode;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.CommentChange;
import com.alravia.dbs.rdbms.sync.actions.DataTypeChange;
import com.alravia.dbs.rdbms.sync.actions.RenameChange;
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

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declares no instance fields. Each DDL factory method and getSyncFilter builds a new object on
 * every call, so a returned builder or filter is never shared between calls.
 */
public class MySqlDialect extends DatabaseDialect {

    /**
     * Passes the display name "MySql" to the base dialect; no other setup happens here.
     */
    public MySqlDialect() {
        super("MySql");
    }


    /**
     * Returns the lower-case key "mysql", which differs from the "MySql" name given to the base
     * constructor.
     */
    @Override
    public String getDriverName() {
        return "mysql";
    }


    /**
     * Root is also the name translateErrorMessage compares, ignoring case, when it decides whether
     * to suggest logging in as root.
     */
    @Override
    public String getDefaultUserName() {
        return "root";
    }


    /**
     * Delegates wholly to the connection's own description and adds nothing dialect-specific.
     */
    @Override
    public String getConnectionDescription(DatabaseConnection conn) {
        return conn.getConnectionDescription();
    }


    /**
     * Returns the inherited maxNameLength field unchanged.
     */
    @Override
    public int getMaxNameLength() {
        return maxNameLength;
    }


    /**
     * Wraps a character-type default in single quotes unless it already starts with one, so abc
     * becomes 'abc' while 'abc' stays as it is; non-character values pass through. For character
     * types the value must not be null, since startsWith is called on it.
     */
    @Override
    public String cleanDefaultValue(DataType dataType, String value) {
        if (dataType.isCharacter() && !value.startsWith("'"))
            return "'" + value + "'";
        return value;
    }

    /**
     * Strips the unsigned qualifier before the base class maps the type and records it as a column
     * flag instead. When no marker is found, the column's unsigned flag is left as it was, not
     * cleared.
     */
    @Override
    public void setColumnType(Column column, int sqlType, String sqlTypeName, int length, int precision) {
        int unsignedAt;
        // A type name such as "int unsigned" is cut at " uns" and the flag set on the column, so
        // the base class only sees "int"; unsignedAt > 0 means a name that starts with " uns" is left
        // untouched.
        if (sqlTypeName != null && (unsignedAt = sqlTypeName.toLowerCase().indexOf(" uns")) > 0) {
            // The index is found in a lower-cased copy but applied to the original string, so
            // "BIGINT UNSIGNED ZEROFILL" becomes "BIGINT": the original case is kept and
            // everything after the marker is dropped.
            sqlTypeName = sqlTypeName.substring(0, unsignedAt);
            column.setUnsigned(true);
        }
        // Runs after the cut, so the base mapping sees the bare type name together with the
        // original sqlType, length and precision.
        super.setColumnType(column, sqlType, sqlTypeName, length, precision);
    }

    /**
     * Runs the base reader first, then corrects three MySQL points on the already filled column:
     * the auto-increment flag, an auto_increment default value, and the length of FLOAT and REAL
     * types.
     */
    @Override
    public void readColumnMetadata(Column c, ResultSet rs) throws SQLException {
        super.readColumnMetadata(c, rs);
        ResultSetMetaData metaData = rs.getMetaData();
        // Column 23 of the JDBC column metadata holds the auto-increment flag, read only when the
        // driver returns that many columns; otherwise the default-value fallback below is the only
        // source.
        if (metaData.getColumnCount() >= 23) { // The metadata may not include the auto increment column
            // A driver value of YES in any case sets the flag; any other value, null included,
            // sets it to false.
            c.setAutoIncrement("yes".equalsIgnoreCase(rs.getString(23)));
        }
        // Fallback
        if ("auto_increment".equals(c.getDefaultValue())) {
            // Matches only the exact lower-case text auto_increment. When it matches, the flag is
            // set and the default is cleared, so the marker is not kept as a literal default
            // value.
            c.setAutoIncrement(true);
            c.setDefaultValue(null);
        }
        // A FLOAT or REAL reported with length 12 is treated as having no explicit length, and
        // Integer.MAX_VALUE is stored in its place.
        if (12 == c.getLength() && ("FLOAT".equals(c.getType().toString()) || "REAL".equals(c.getType().toString()))) {
            // Type names are compared by exact upper-case toString, so a FLOAT column whose length
            // is anything other than 12 keeps the length it reported.
            c.setLength(Integer.MAX_VALUE);
        }
    }

    @Override
    public void importAdditions(ConnectionSession conn, Schema schema, ProgressMonitor importMonitor) {
        for (TableLayout table : schema.tables) {
            for (Column col : table.columns) {
                // The check ignores case, so both ENUM and enum trigger the extra query; columns
                // of any other type cost no query.
                if ("enum".equalsIgnoreCase(col.getType().toString())) {
                    // substring(column_type,5) drops the four characters of "enum", so
                    // "enum('a','b')" yields "('a','b')", and the step below leaves "'a','b'".
                    ResultSetWrapper rs = conn.executeQuery(
                            new SqlQuery(
                                    "SELECT substring(column_type,5) FROM information_schema.columns WHERE table_schema=? AND table_name=? AND column_name=?",
                                    schema.getName(), table.getName(), col.getName()));
                    // Only the first row is read; schema, table and column name together select
                    // the single column.
                    if (rs.next()) {
                        // Strip the parentheses around the value list
                        String enumValues = rs.getString(1);
                        if (enumValues != null) {
                            // Whitespace is trimmed before the parenthesis check so that a padded
                            // result still matches.
                            enumValues = enumValues.trim();
                            // The parentheses are stripped only when both are present; a null
                            // result leaves the column's enum values unchanged.
                            if (enumValues.startsWith("(") && enumValues.endsWith(")")) {
                                enumValues = enumValues.substring(1, enumValues.length() - 1);
                            }
                            // Without both parentheses, the trimmed text is stored as it came
                            // back; the quotes and commas inside the list are kept.
                            col.setEnumValues(enumValues);
                        }
                    }
                    // The result is closed for every enum column, also when no row is found, so
                    // one query per column never leaves results open.
                    rs.close();
                }
            }
        }
    }

    /**
     * The query returns every view of the schema; it is not narrowed by the selection, which is
     * handed to ViewImporter along with the monitor.
     */
    @Override
    public void importViews(ConnectionSession conn, Schema schema, NodeSet selectedTreeNodes, ProgressMonitor importMonitor) throws IOException, SQLException {
        // Views are read only when at least one view of this schema is selected.
        if (selectedTreeNodes.hasRelatedChildren(schema.views))
            new ViewImporter().importViews(importMonitor, conn, schema, selectedTreeNodes,
                    new SqlQuery(
                            "SELECT table_name, view_definition FROM information_schema.views WHERE table_schema=? ",
                            schema.getName()
                    )
            );
    }


    @Override
    public void loadTriggerNames(ConnectionSession conn, Schema schema) {
        // Yields name and table pairs, the two values importTriggers later uses, with the schema
        // name, to look up each trigger's body.
        ProcedureReader.listTriggers(conn, schema, new SqlQuery(
                "SELECT trigger_name, event_object_table FROM information_schema.triggers WHERE trigger_schema=?",
                schema.getName()
        ));
    }


    @Override
    public void importTriggers(ConnectionSession conn, Schema schema, NodeSet selectedTreeNodes, ProgressMonitor importMonitor) throws IOException, SQLException {
        // Triggers are matched by schema, name and table, since the same trigger name alone is not
        // used as the key.
        for (Trigger n : schema.triggers) {
            // Only triggers related to the selection are read, at one query each.
            if (selectedTreeNodes.isRelated(n)) {
                // The message is set before the query, so the monitor names the trigger being
                // read. The table is turned into text with String.valueOf, so a null table becomes
                // the string "null" and is compared as that text.
                importMonitor.setMessage("Trigger " + n);
                // The CREATE TRIGGER text is assembled from information_schema columns rather than
                // read as stored text.
                ProcedureReader.extractSql(conn, n, new SqlQuery(
                        "SELECT concat('CREATE TRIGGER ',trigger_name,' ',action_timing,' ',event_manipulation,' ON ',event_object_table,' FOR EACH ',action_orientation, ' ', action_statement,';') " +
                                "FROM information_schema.triggers " +
                                "WHERE trigger_schema=? AND trigger_name=? AND event_object_table=?",
                        schema.getName(),
                        n.getName(),
                        String.valueOf(n.getTable())
                ));
            }
        }
    }


    /**
     * Follows the same pattern as importTriggers: each selected procedure gets one query keyed by
     * schema and routine name, and the result goes to ProcedureReader.extractSql together with the
     * node.
     */
    @Override
    public void importProcedures(ConnectionSession conn, Schema schema, NodeSet selectedTreeNodes, ProgressMonitor importMonitor) throws IOException, SQLException {
        for (ProcedureNode n : schema.procedures) {
            if (selectedTreeNodes.isRelated(n)) {
                importMonitor.setMessage("Procedure " + n);
                // Only the routine body is read; the CREATE header is not part of
                // routine_definition.
                ProcedureReader.extractSql(conn, n, new SqlQuery(
                        "SELECT routine_definition FROM information_schema.routines where routine_schema = ? AND routine_name=?",
                        schema.getName(),
                        n.getName()
                ));
            }
        }
    }


    /**
     * Uses the same routines query as importProcedures; only the collection walked and the monitor
     * label differ.
     */
    @Override
    public void importFunctions(ConnectionSession conn, Schema schema, NodeSet selectedTreeNodes, ProgressMonitor importMonitor) throws IOException, SQLException {
        for (FunctionNode n : schema.functions) {
            if (selectedTreeNodes.isRelated(n)) {
                importMonitor.setMessage("Function " + n);
                ProcedureReader.extractSql(conn, n, new SqlQuery(
                        "SELECT routine_definition FROM information_schema.routines where routine_schema = ? AND routine_name=?",
                        schema.getName(),
                        n.getName()
                ));
            }
        }
    }

    /**
     * Captures the number after "line", allowing spaces or colons in between, to locate the
     * failing line of a script.
     */
    private final static Pattern lineNumberPattern = Pattern.compile("line[\\s:]*(\\d*)");
    /**
     * Captures the text after "near '" up to the last quote, across lines, as a second way to
     * locate the error in the script.
     */
    private final static Pattern nearTextPattern = Pattern.compile("near \\'(.*)\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Override
    public int getErrorPosition(SQLException e, String script, Statement stmt, ConnectionSession conn) {
        String msg = formatException(e, conn.connector);
        return findErrorPosition(script, msg, lineNumberPattern, null, null, nearTextPattern);
    }

    @Override
    public int getDefaultPort() {
        // 3306 is MySQL's standard port, the same one written into the sample JDBC URL in
        // translateErrorMessage.
        return 3306;
    }


    @Override
    public boolean supportsExtras() {
        // Returns true; getExtras below supplies the extra entries for this dialect.
        return true;
    }


    @Override
    public List getExtras(ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        // Lists the database names by running SHOW DATABASES through the base queryList helper.
        return queryList(connection, "show databases");
    }


    @Override
    public SupportMode getStorageMode() {
        return SupportMode.supportedUsingName;
    }


    /**
     * After this call the connection is left with an empty database name.
     */
    @Override
    public void createDatabase(DatabaseConnection connection, String schemaName) {
        // The database name is cleared first so the connection does not target the database that
        // is about to be created.
        connection.setDatabase("");
        // The session is opened only after the database name is cleared. It is released in
        // finally, so it is freed even when CREATE DATABASE throws; the exception still reaches
        // the caller.
        ConnectionSession session = connection.openSession("MySql create database");
        try {
            session.execute("CREATE DATABASE " + schemaName);
        } finally {
            session.release();
        }
    }


    @Override
    public SyncRowFilter getSyncFilter() {
        // Differences accepted here are ones this dialect treats as equivalent, not as real
        // changes.
        return new SyncRowFilter() {
            // No test returns false early, so the order of the tests does not change the result;
            // the first one that matches returns true.
            @Override
            public boolean accept(ChangeHandler change) {
                // Renames of indexes and foreign keys are accepted.
                if (change instanceof RenameChange && (change.context.getDisplayEntity() instanceof Index || change.context.getDisplayEntity() instanceof ForeignKey))
                    return true;
                // DECIMAL and NUMERIC are treated as the same type only when their sizes also
                // match.
                if (change instanceof DataTypeChange && ((DataTypeChange) change).matchesPair("DECIMAL", "NUMERIC") && ((DataTypeChange) change).hasSameSize())
                    return true;
                // INT and INTEGER are treated as the same type whatever their size.
                if (change instanceof DataTypeChange && ((DataTypeChange) change).matchesPair("INT", "INTEGER"))
                    return true;
                // All comment changes are accepted.
                if (change instanceof CommentChange)
                    return true;
                // Every other change returns false, including a DECIMAL and NUMERIC pair of
                // different sizes, which fails the size test and matches none of the later checks.
                return false;
            }
        };
    }


    @Override
    public SchemaDdl schemaDdl() {
        // Create and drop take the name placeholder, while rename is set to null, so schemas get
        // no rename statement.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name).setRenameSql(null).setDropSql("DROP SCHEMA " + SqlKey.name);
    }


    @Override
    public TableDdl tableDdl() {
        // The create template wraps the column body in parentheses and appends SqlKey.suffix. The
        // comment template puts SqlKey.comment inside single quotes, so the substituted text ends
        // up in a string literal. Drop uses the name placeholder rather than the table
        // placeholder.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql("ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_table)
                .setCommentSql("ALTER TABLE " + SqlKey.table + " COMMENT '" + SqlKey.comment + "' ")
                .setDropSql("DROP TABLE " + SqlKey.name);
    }


    @Override
    public ColumnSql columnDdl() {
        // Each template that restates the type repeats the whole chain of type, unsigned,
        // mandatory, default and identity, because MySQL's CHANGE COLUMN and MODIFY replace the
        // full column definition. The not-null and nullable templates hard-code NOT NULL or NULL
        // where the mandatory placeholder would go. The keywords below each begin with a space,
        // matching templates that join those placeholders with no separator, and the nullable
        // keyword is empty, so a nullable column adds no text.
        return new ColumnSql(this)
                /* createTable    */ .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                /* alterAddColumn */ .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                /* rename         */ .setChangeColumnStatement("ALTER TABLE " + SqlKey.table + " CHANGE COLUMN " + SqlKey.column + " " + SqlKey.new_name + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                /* comment        */ .setCommentColumnStatement("ALTER TABLE " + SqlKey.table + " MODIFY " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity + " COMMENT '" + SqlKey.comment + "'")
                /* addDefault     */ .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " SET DEFAULT " + SqlKey.defo + "")
                /* dropDefault    */ .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " DROP DEFAULT")
                /* ChangeType     */ .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " MODIFY " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                /* AddRequired    */ .setNotNullStatement("ALTER TABLE " + SqlKey.table + " MODIFY " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + " NOT NULL " + SqlKey.defo + SqlKey.identity)
                /* DropRequired   */ .setNullableStatement("ALTER TABLE " + SqlKey.table + " MODIFY " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + " NULL " + SqlKey.defo + SqlKey.identity)
                /* Drop           */ .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(" UNSIGNED")
                .setAutoIncrementKeyword(" AUTO_INCREMENT")
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }


    /**
     * Drop names only the table, since a MySQL table has at most one primary key and DROP PRIMARY
     * KEY takes no constraint name. The inline form is the one used inside a table body.
     */
    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // Primary key and foreign key renames are null, so no rename statement is offered for
        // them.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP PRIMARY KEY ");
    }


    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Unique constraints are dropped with DROP INDEX, since MySQL keeps them as indexes, and
        // they share their rename template with indexDdl.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP INDEX " + SqlKey.name);
    }


    @Override
    public IndexSql indexDdl() {
        // DROP INDEX also names the table, because MySQL index names belong to their table.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement("RENAME INDEX " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name + " ON " + SqlKey.table);
    }


    @Override
    public ConstraintSql constraintDdl() {
        // Check constraints are added through ALTER TABLE, with the check expression from
        // SqlKey.body inside parentheses.
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }


    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The delete and update action placeholders follow the referenced columns, separated by a
        // single space. Rename is null, and a drop uses DROP FOREIGN KEY with the constraint name.
        // The eight setters at the end hold the ON DELETE and ON UPDATE phrases for cascade,
        // restrict, set null and no action.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause("CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP FOREIGN KEY " + SqlKey.name)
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
        // Takes a name placeholder and a starting-value placeholder.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }


    @Override
    public ViewDdl viewDdl() {
        // The text placeholder follows AS directly, so it has to hold only the SELECT part; the
        // view_definition column read by importViews holds that part.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }


    @Override
    public void setRoutineTemplate(DbObjectNode n) {
        if (n instanceof ProcedureNode) {
            n.setLabel("CREATE PROCEDURE sp_name ([proc_parameter[,...]])\n" +
                    "    [characteristic ...] routine_body;");
        } else if (n instanceof FunctionNode) {
            n.setLabel("CREATE FUNCTION sp_name ([func_parameter[,...]])\n" +
                    "    RETURNS type\n" +
                    "    [characteristic ...] routine_body;");
        } else if (n instanceof Trigger) {
            n.setLabel("CREATE\n" +
                    "    [DEFINER = { user | CURRENT_USER }]\n" +
                    "    TRIGGER trigger_name trigger_time trigger_event\n" +
                    "    ON tbl_name FOR EACH ROW trigger_stmt;");
        }
    }

    @Override
    public String translateErrorMessage(String message, DatabaseConnection connection) {
        // A null connection counts as remote and not as a non-root user.
        boolean remote = !(connection != null && connection.isLocalHost());
        // For example, a local connection as admin gives remote false and notRoot true, so it gets
        // the root login hint. A remote root user gets the remote-connection hint, because remote
        // is tested first.
        boolean notRoot = connection != null && !("root".equalsIgnoreCase(connection.getUser()));

        // Login failures get advice chosen by whether the host is remote or the user is not root.
        if (messageContains(message, "is not allowed to connect to this MySQL server") ||
                messageContains(message, "Connection refused") ||
                messageContains(message, "Access denied for user")
        ) {
            // Built as an HTML unordered list, in the same markup style as the other hints
            // returned here.
            StringBuilder hint = new StringBuilder("<ul>");
            if (remote) {
                hint.append("<li><b>Enable remote connections during installation</b><br>");
                hint.append("If this has not been done you can try to recreate the MySql instance.<br>");
                hint.append("Press the Help button or search the net to learn how to.<br>");
                hint.append("<li>Make sure the password is correct.");
            } else if (notRoot) {
                hint.append("<li>Please try to <b>login as user root</b>.<li>Make sure the password is correct.");
            } else {
                hint.append("<li>Make sure the password is correct.");
            }
            return hint.toString();
        }

        // Zero dates that cannot become java.sql.Date are explained with a URL using
        // zeroDateTimeBehavior=convertToNull.
        if (messageContains(message, "00-00-0000") || messageContains(message, "can not be represented as java.sql.Date")) {
            // Returns fixed text. The host and database in the sample URL are written as &lt; and
            // &gt; so they show as literal placeholders when rendered as HTML.
            return "<b>The URL driver requires some parameters</b> so MySql will handle empty dates in a proper way.<br>" +
                    "Change the URL in the JDBC driver manager to :<br>" +
                    "jdbc:mysql://&lt;HOST&gt;:3306/&lt;DB&gt;?useUnicode=true&characterEncoding=UTF8&zeroDateTimeBehavior=convertToNull";
        }

        // The errno number after "errno:" is captured in group 3; DOTALL lets the message span
        // several lines.
        Pattern errnoPattern = Pattern.compile("(.*)errno:(\\s*)(\\d+)(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        // The whole message must match, but the leading .* with DOTALL lets any text come before
        // errno. For example, "Error on rename (errno: 150)" gives group 3 = "150".
        Matcher m = errnoPattern.matcher(message);
        if (m.matches()) {
            // The group holds only digits, but a very long run of digits would overflow and make
            // valueOf throw.
            int fileErrorCode = Integer.valueOf(m.group(3));
            // Codes 126 to 152, except 129, have fixed texts; errno 150, for example, returns the
            // foreign key text.
            switch (fileErrorCode) {
                case 126:
                    return "Index file is crashed.";
                case 127:
                    return "Record-file is crashed.";
                case 128:
                    return "Out of memory.";
                case 130:
                    return "Incorrect file format.";
                case 131:
                    return "Command not supported by database.";
                case 132:
                    return "Old database file.";
                case 133:
                    return "No record read before update.";
                case 134:
                    return "Record was already deleted (or record file crashed.";
                case 135:
                    return "No more room in record file.";
                case 136:
                    return "No more room in index file.";
                case 137:
                    return "No more records (read after end of file).";
                case 138:
                    return "Unsupported extension used for table.";
                case 139:
                    return "Too big row.";
                case 140:
                    return "Wrong create options.";
                case 141:
                    return "Duplicate unique key or constraint on write or update.";
                case 142:
                    return "Unknown character set used.";
                case 143:
                    return "Conflicting table definitions in sub-tables of MERGE table.";
                case 144:
                    return "Table is crashed and last repair failed.";
                case 145:
                    return "Table was marked as crashed and should be repaired.";
                case 146:
                    return "Lock timed out; Retry transaction.";
                case 147:
                    return "Lock table is full;  Restart program with a larger locktable.";
                case 148:
                    return "Updates are not allowed under a read only transactions.";
                case 149:
                    return "Lock deadlock; Retry transaction.";
                case 150:
                    return "Foreign key constraint is incorrectly formed or does bind columns with different data type.";
                case 151:
                    return "Cannot add a child ro.w";
                case 152:
                    return "Cannot delete a parent row.";
                default:
                    // Codes without a text here point the user to the perror utility with the same
                    // number.
                    return "Get more details about this error by executing the mysql utility 'perror " + fileErrorCode + "'.";
            }
        }
        // Messages matching none of the cases above fall back to the base class.
        return super.translateErrorMessage(message, connection);
    }
}
