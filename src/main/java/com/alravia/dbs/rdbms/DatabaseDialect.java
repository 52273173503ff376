package com.alravia.dbs.rdbms;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseMode;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.JavaSqlType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.connect.config.ConnectErrorHint;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ConstraintReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.IndexImporter;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.SchemaReverser;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.DropSql;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;
import com.alravia.dbs.rdbms.sync.ui.SyncRowFilter;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;
import lombok.SneakyThrows;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One RDBMS as the program targets it: its settings (functions, formats, quoting, letter case,
 * keywords, storage and data types, read from and written to its settings file), the DDL templates
 * its schema changes are generated with, its connection defaults and error hints, and how its
 * catalog is read when a database is reverse engineered. The generic behaviour here follows
 * standard SQL and JDBC metadata; each dialect in rdbms.dialect overrides what its database does
 * differently. A name without its own dialect gets a plain instance of this class.
 */
public class DatabaseDialect {

    /**
     * Generic patterns to locate an error in a statement: a line, a column, an absolute position,
     * or the quoted text the error is "near".
     */
    private static final Pattern LINE_PATTERN = Pattern.compile("line[\\s:]*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern COLUMN_PATTERN = Pattern.compile("column[\\s:]*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern POSITION_PATTERN = Pattern.compile("position[\\s:]*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NEAR_PATTERN = Pattern.compile("near[\\s:]*[\"'](.+?)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * Unquoted identifiers: a letter or underscore, then letters, digits, underscores, $ or #.
     */
    private static final Pattern PLAIN_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

    /**
     * Used where the reverse engineering runs without a progress dialog; it only logs.
     */
    private static final ProgressMonitor LOG_MONITOR = new ProgressMonitor() {
        @Override
        public void setMessage(String message) {
            Logger.logDebug(message);
        }

        @Override
        public void complete() {
            // Nothing is shown, so a finished step needs no update.
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    private final String dialectName;

    /**
     * Longest identifier the database accepts. The field is read by the dialects' overrides.
     */
    protected int maxNameLength = 128;

    private final DataTypeList dataTypes = new DataTypeList();
    private final Map<Character, String> escapeChars = new LinkedHashMap<>();

    private String systemDateFunction = "CURRENT_DATE";
    private String systemTimeFunction = "CURRENT_TIME";
    private String systemTimestampFunction = "CURRENT_TIMESTAMP";
    private String dateFormat = "yyyy-MM-dd";
    private String datetimeFormat = "yyyy-MM-dd HH:mm:ss";
    private String timestampFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    private String statementTerminator = ";";
    private String quotedNamesDelimiter = "\"";
    private String stringDelimiter = "'";
    private String reservedKeywords = "";
    private String tableStorage = "";
    private String indexStorage = "";
    private CaseMode quotedNamesCase = CaseMode.mixed;
    private CaseMode unquotedNamesCase = CaseMode.mixed;

    public DatabaseDialect(String name) {
        this.dialectName = name;
    }

    public String getName() {
        return dialectName;
    }

    @Override
    public String toString() {
        return dialectName;
    }

    // ---------------------------------------------------------------- settings file

    /**
     * The settings file to read: the user's own copy when one was saved, else the file shipped
     * with the program.
     */
    public File getTemplateFile() {
        File userFile = getTemplateSaveFile();
        return userFile.exists() ? userFile : new File(new File(Logger.appTemplatesDir), dialectName + ".xml");
    }

    /**
     * Changed settings are saved in the user's folder, so the shipped file stays as it came.
     */
    public File getTemplateSaveFile() {
        return new File(new File(Logger.templatesDir), dialectName + ".xml");
    }

    public String getSystemDateFunction() {
        return systemDateFunction;
    }

    public void setSystemDateFunction(String systemDateFunction) {
        this.systemDateFunction = systemDateFunction;
    }

    public String getSystemTimeFunction() {
        return systemTimeFunction;
    }

    public void setSystemTimeFunction(String systemTimeFunction) {
        this.systemTimeFunction = systemTimeFunction;
    }

    public String getSystemTimestampFunction() {
        return systemTimestampFunction;
    }

    public void setSystemTimestampFunction(String systemTimestampFunction) {
        this.systemTimestampFunction = systemTimestampFunction;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDatetimeFormat() {
        return datetimeFormat;
    }

    public void setDatetimeFormat(String datetimeFormat) {
        this.datetimeFormat = datetimeFormat;
    }

    public String getTimestampFormat() {
        return timestampFormat;
    }

    public void setTimestampFormat(String timestampFormat) {
        this.timestampFormat = timestampFormat;
    }

    /**
     * Written after every generated statement.
     */
    public String getStatementTerminator() {
        return statementTerminator;
    }

    public void setStatementTerminator(String statementTerminator) {
        this.statementTerminator = statementTerminator;
    }

    /**
     * One character opens and closes a quoted name; two, such as "[]", open and close it
     * separately. Empty means names are never quoted.
     */
    public String getQuotedNamesDelimiter() {
        return quotedNamesDelimiter;
    }

    public void setQuotedNamesDelimiter(String quotedNamesDelimiter) {
        this.quotedNamesDelimiter = quotedNamesDelimiter;
    }

    public String getStringDelimiter() {
        return stringDelimiter;
    }

    public void setStringDelimiter(String stringDelimiter) {
        this.stringDelimiter = stringDelimiter;
    }

    /**
     * Words separated by blanks or commas.
     */
    public String getReservedKeywords() {
        return reservedKeywords;
    }

    public void setReservedKeywords(String reservedKeywords) {
        this.reservedKeywords = reservedKeywords;
    }

    /**
     * Storage clause proposed for new tables.
     */
    public String getTableStorage() {
        return tableStorage;
    }

    public void setTableStorage(String tableStorage) {
        this.tableStorage = tableStorage;
    }

    /**
     * Storage clause proposed for new indexes.
     */
    public String getIndexStorage() {
        return indexStorage;
    }

    public void setIndexStorage(String indexStorage) {
        this.indexStorage = indexStorage;
    }

    public CaseMode getQuotedNamesCase() {
        return quotedNamesCase;
    }

    public void setQuotedNamesCase(CaseMode quotedNamesCase) {
        this.quotedNamesCase = quotedNamesCase;
    }

    /**
     * The case the database stores unquoted names in.
     */
    public CaseMode getUnquotedNamesCase() {
        return unquotedNamesCase;
    }

    public void setUnquotedNamesCase(CaseMode unquotedNamesCase) {
        this.unquotedNamesCase = unquotedNamesCase;
    }

    /**
     * Characters of a text value replaced when the value is written into SQL, with their
     * replacement. The live map is returned, in insertion order.
     */
    public Map<Character, String> getEscapeChars() {
        return escapeChars;
    }

    public void putEscapeCharacter(char character, String replacement) {
        escapeChars.put(character, replacement);
    }

    // ---------------------------------------------------------------- data types

    /**
     * The live list of the data types the database offers, in the order the settings list them.
     */
    public DataTypeList getDataTypes() {
        return dataTypes;
    }

    /**
     * The type of that name, ignoring case, or null.
     */
    public DataType getDataType(String name) {
        if (name != null) {
            for (DataType type : dataTypes) {
                if (name.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Adds a new type to the list and returns it.
     */
    public DataType createDataType(int typeCode, String name, DataSizeKind kind) {
        DataType type = new DataType(this, typeCode, name, kind);
        dataTypes.add(type);
        return type;
    }

    public void removeDataType(DataType type) {
        dataTypes.remove(type);
    }

    /**
     * The type a database column reports: known by name; else, for a plain JDBC code, the first
     * type of the list with that code, since drivers report their own names for the standard types
     * (int4 for integer, CHARACTER VARYING for VARCHAR); else added to the list. A type learned
     * this way takes a length only when its JDBC code is a character or binary type, and a length
     * and decimals only for DECIMAL and NUMERIC, so its DDL never gets a size the database would
     * refuse.
     */
    public DataType resolveType(int typeCode, String typeName) {
        String name = typeName != null ? typeName : nameOfCode(typeCode);
        DataType type = getDataType(name);
        if (type == null && isStandardCode(typeCode)) {
            for (DataType candidate : dataTypes) {
                if (candidate.getTypeCode() == typeCode) {
                    type = candidate;
                    break;
                }
            }
        }
        if (type == null) {
            type = createDataType(typeCode, name, learnedKind(typeCode));
        }
        return type;
    }

    /**
     * Codes that stand for one kind of value; OTHER and the object codes cover many unrelated
     * types.
     */
    private static boolean isStandardCode(int typeCode) {
        switch (typeCode) {
            case Types.OTHER:
            case Types.JAVA_OBJECT:
            case Types.DISTINCT:
            case Types.STRUCT:
            case Types.ARRAY:
            case Types.REF:
            case Types.NULL:
                return false;
            default:
                return true;
        }
    }

    private static String nameOfCode(int typeCode) {
        for (JavaSqlType javaType : JavaSqlType.values()) {
            if (javaType.getCode() == typeCode) {
                return javaType.name();
            }
        }
        return "TYPE" + typeCode;
    }

    private static DataSizeKind learnedKind(int typeCode) {
        switch (typeCode) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                return DataSizeKind.LENGTH;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DataSizeKind.DECIMAL;
            default:
                return DataSizeKind.NONE;
        }
    }

    /**
     * The first type with the given JDBC code, else the first whose name starts with the given
     * name, else the default type.
     */
    private DataType findType(int typeCode, String namePrefix) {
        for (DataType type : dataTypes) {
            if (type.getTypeCode() == typeCode) {
                return type;
            }
        }
        for (DataType type : dataTypes) {
            if (type.toString().toLowerCase().startsWith(namePrefix)) {
                return type;
            }
        }
        return dataTypes.getDefaultType();
    }

    public DataType getVarcharType() {
        return findType(Types.VARCHAR, "varchar");
    }

    public DataType getCharType() {
        return findType(Types.CHAR, "char");
    }

    public DataType getIntegerType() {
        return findType(Types.INTEGER, "int");
    }

    public DataType getDateType() {
        return findType(Types.DATE, "date");
    }

    public DataType getTimestampType() {
        return findType(Types.TIMESTAMP, "timestamp");
    }

    /**
     * The column's type as DDL writes it, with its length, decimals or enumeration values as the
     * type's size kind asks; a size the column leaves open is the type's default size, if any.
     */
    public String format(Column column) {
        DataType type = column.getType();
        StringBuilder text = new StringBuilder(type.toString());
        switch (type.getKind()) {
            case LENGTH:
            case PRECISION:
                if (column.effectiveLength() >= 0) {
                    text.append('(').append(column.effectiveLength()).append(')');
                }
                break;
            case DECIMAL:
                if (column.effectiveLength() >= 0) {
                    text.append('(').append(column.effectiveLength());
                    if (column.effectivePrecision() >= 0) {
                        text.append(',').append(column.effectivePrecision());
                    }
                    text.append(')');
                }
                break;
            case ENUMERATION:
                if (column.getEnumValues() != null) {
                    text.append('(').append(column.getEnumValues()).append(')');
                }
                break;
            default:
                break;
        }
        return text.toString();
    }

    /**
     * Sets a column's type and sizes from what the database reports for it.
     */
    public void setColumnType(Column column, int typeCode, String typeName, int length, int decimals) {
        DataType type = resolveType(typeCode, typeName);
        column.setType(type);
        switch (type.getKind()) {
            case LENGTH:
            case PRECISION:
                column.setLength(length);
                break;
            case DECIMAL:
                column.setLength(length);
                column.setPrecision(decimals);
                break;
            default:
                break;
        }
    }

    /**
     * A default value as the database reports it, made fit for the model and for DDL.
     */
    public String cleanDefaultValue(DataType type, String value) {
        return value;
    }

    /**
     * Fills a column from its row of DatabaseMetaData.getColumns: default, nullability, comment
     * and, where the driver reports it, auto-increment.
     */
    public void readColumnMetadata(Column column, ResultSet rs) throws SQLException {
        String defaultValue = rs.getString(13);
        column.setDefaultValue(defaultValue != null ? cleanDefaultValue(column.getType(), defaultValue) : null);
        column.setMandatory(rs.getInt(11) == DatabaseMetaData.columnNoNulls);
        column.setComment(rs.getString(12));
        if (rs.getMetaData().getColumnCount() >= 23) {
            column.setAutoIncrement("YES".equalsIgnoreCase(rs.getString(23)));
        }
    }

    // ---------------------------------------------------------------- names

    public int getMaxNameLength() {
        return maxNameLength;
    }

    /**
     * The case new names are typed in: the one the database stores unquoted names in.
     */
    public CaseMode getLetterCase() {
        return unquotedNamesCase;
    }

    /**
     * The name in the database's letter case, so it needs no quotes.
     */
    public String toIdentifierCase(String name) {
        if (name == null) {
            return null;
        }
        switch (unquotedNamesCase) {
            case upper:
                return name.toUpperCase();
            case lower:
                return name.toLowerCase();
            default:
                return name;
        }
    }

    public String[] getKeywords() {
        String text = reservedKeywords != null ? reservedKeywords.trim() : "";
        return text.isEmpty() ? new String[0] : text.split("[\\s,]+");
    }

    public boolean isReservedKeyword(String word) {
        if (word != null) {
            for (String keyword : getKeywords()) {
                if (keyword.equalsIgnoreCase(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A name gets quotes when it is not a plain identifier, is a reserved keyword, or mixes upper
     * and lower case while the database folds unquoted names to one case.
     */
    private boolean needsQuotes(String name) {
        if (!PLAIN_IDENTIFIER.matcher(name).matches() || isReservedKeyword(name)) {
            return true;
        }
        return unquotedNamesCase != CaseMode.mixed && !name.equals(name.toUpperCase()) && !name.equals(name.toLowerCase());
    }

    public String quote(String identifier) {
        if (identifier == null || identifier.isEmpty() || quotedNamesDelimiter == null || quotedNamesDelimiter.isEmpty() || !needsQuotes(identifier)) {
            return identifier;
        }
        char open = quotedNamesDelimiter.charAt(0);
        char close = quotedNamesDelimiter.charAt(quotedNamesDelimiter.length() - 1);
        return open + identifier + close;
    }

    /**
     * The quoted name of a model object. Objects that belong straight to a schema (tables, views,
     * sequences) are qualified with the schema's name when the schema has a name of its own.
     */
    public String quote(Diagram object) {
        if (object == null) {
            return null;
        }
        String name = quote(object.getName());
        ModelTreeNode group = object.getParentNode();
        ModelTreeNode owner = group != null ? group.getParentNode() : null;
        if (owner instanceof Schema && ((Schema) owner).isUserNamed()) {
            return quote(((Schema) owner).getName()) + "." + name;
        }
        return name;
    }

    /**
     * The quoted names of a list of objects, such as the columns of a key, joined with commas.
     */
    public String quote(List objects) {
        StringBuilder names = new StringBuilder();
        for (Object object : objects) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(object instanceof Diagram ? quote((Diagram) object) : quote(String.valueOf(object)));
        }
        return names.toString();
    }

    // ---------------------------------------------------------------- DDL templates

    public SchemaDdl schemaDdl() {
        return new SchemaDdl(this);
    }

    public TableDdl tableDdl() {
        return new TableDdl(this);
    }

    public ColumnSql columnDdl() {
        return new ColumnSql(this);
    }

    public PrimaryKeyDdl primaryKeyDdl() {
        return new PrimaryKeyDdl(this);
    }

    public UniqueConstraintDdl uniqueDdl() {
        return new UniqueConstraintDdl(this);
    }

    public IndexSql indexDdl() {
        return new IndexSql(this);
    }

    public ConstraintSql constraintDdl() {
        return new ConstraintSql(this);
    }

    public ForeignKeySql foreignKeyDdl() {
        return new ForeignKeySql(this);
    }

    public SequenceDdl sequenceDdl() {
        return new SequenceDdl(this);
    }

    public ViewDdl viewDdl() {
        return new ViewDdl(this);
    }

    /**
     * Drops, and creates from their text, the objects kept as scripts: procedures, functions and
     * triggers.
     */
    public DropSql dropDdl() {
        return new DropSql(this);
    }

    public boolean supportsSequences() {
        return sequenceDdl().hasCreateSql();
    }

    /**
     * Help shown when the database cannot create foreign keys as the others do, or null.
     */
    public String getForeignKeyHelp() {
        return null;
    }

    /**
     * Gives a new procedure, function or trigger the skeleton of its CREATE statement.
     */
    public void setRoutineTemplate(DbObjectNode node) {
        if (node instanceof ProcedureNode) {
            node.setLabel("CREATE PROCEDURE procedure_name ( parameters )\n" +
                    "BEGIN\n" +
                    "    statements;\n" +
                    "END;");
        } else if (node instanceof FunctionNode) {
            node.setLabel("CREATE FUNCTION function_name ( parameters ) RETURNS data_type\n" +
                    "BEGIN\n" +
                    "    RETURN expression;\n" +
                    "END;");
        } else if (node instanceof Trigger) {
            node.setLabel("CREATE TRIGGER trigger_name { BEFORE | AFTER } { INSERT | UPDATE | DELETE }\n" +
                    "ON table_name FOR EACH ROW\n" +
                    "    statement;");
        }
    }

    /**
     * Statement skeletons offered in the SQL editor.
     */
    public String[] getStatementTemplates() {
        return new String[]{
                "SELECT * FROM ... WHERE ...;",
                "INSERT INTO ... ( ... ) VALUES ( ... );",
                "UPDATE ... SET ... WHERE ...;",
                "DELETE FROM ... WHERE ...;"
        };
    }

    /**
     * Skips the differences this database reports although nothing changed; the generic filter
     * skips none.
     */
    public SyncRowFilter getSyncFilter() {
        return change -> false;
    }

    /**
     * Direction a project comparison starts with; none, so the user chooses.
     */
    public SyncAction getDefaultSyncAction() {
        return SyncAction.noAction;
    }

    /**
     * What the database calls the groups tables live in.
     */
    public String getSchemaKind() {
        return "Schema";
    }

    /**
     * A statement as it goes to the database: trimmed and without one trailing statement
     * terminator.
     */
    public String normalizeStatement(String sql) {
        if (sql == null) {
            return null;
        }
        sql = sql.trim();
        if (statementTerminator != null && !statementTerminator.isEmpty() && sql.endsWith(statementTerminator)) {
            sql = sql.substring(0, sql.length() - statementTerminator.length()).trim();
        }
        return sql;
    }

    // ---------------------------------------------------------------- connections

    /**
     * -1 when the database listens on no port of its own.
     */
    public int getDefaultPort() {
        return -1;
    }

    public String getDefaultUserName() {
        return null;
    }

    public String getDefaultPassword() {
        return null;
    }

    public String getDefaultDatabase() {
        return null;
    }

    /**
     * The database to connect to when no other one is given, for instance to create a database.
     */
    public String getMaintenanceDatabase() {
        return getDefaultDatabase();
    }

    /**
     * The schema objects go to when none is named, or null when the database decides.
     */
    public String getDefaultSchema(DatabaseConnection connection) {
        return null;
    }

    /**
     * The schemas to select first in a new reverse engineering.
     */
    public String[] getDefaultSchemas(ConnectionSession connection) throws SQLException {
        return getSchemas(connection);
    }

    public String getDriverName() {
        return dialectName;
    }

    public String getHostLabel() {
        return "Host";
    }

    public String getDatabaseLabel() {
        return "Database";
    }

    /**
     * Label of the instance field, or null when the database has no instances.
     */
    public String getInstanceLabel() {
        return null;
    }

    /**
     * Code the database's installation is known by, or null.
     */
    public String getVendorCode() {
        return null;
    }

    public boolean isServerBased() {
        return true;
    }

    /**
     * How a new database is addressed when one is created.
     */
    public SupportMode getStorageMode() {
        return SupportMode.unsupported;
    }

    public boolean supportsFileDatabase() {
        SupportMode mode = getStorageMode();
        return mode == SupportMode.supportedUsingFile || mode == SupportMode.supportedUsingFolder;
    }

    public String getConnectionDescription(DatabaseConnection connection) {
        return dialectName + " " + connection.getUrl();
    }

    /**
     * The database a connection works on.
     */
    public String toDatabaseName(DatabaseConnection connection) {
        return connection.getDatabase();
    }

    /**
     * The schema or catalog a connection works in: its default schema, else its database.
     */
    public String getActiveCatalogOrScheme(DatabaseConnection connection) {
        String schema = getDefaultSchema(connection);
        return schema != null ? schema : toDatabaseName(connection);
    }

    /**
     * Stores the database chosen for a connection.
     */
    public void applyDatabaseName(DatabaseConnection connection, String databaseName) {
        connection.setDatabase(databaseName);
    }

    /**
     * Creates a database by name, connected to the server itself.
     */
    public void createDatabase(DatabaseConnection connection, String name) {
        connection.setDatabase(getMaintenanceDatabase() != null ? getMaintenanceDatabase() : "");
        ConnectionSession session = connection.openSession("Create database");
        try {
            session.execute("CREATE DATABASE " + quote(name));
        } finally {
            session.release();
        }
    }

    /**
     * Creates the schema a project gets when the database has no schemas of its own.
     */
    public Schema createDefaultSchema(Project project, String name) {
        return project.addScheme(name, null, name);
    }

    public String[] getSchemas(ConnectionSession connection) throws SQLException {
        List<String> names = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getSchemas()) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Null when the database has no catalogs.
     */
    public String[] getCatalogs(ConnectionSession connection) throws SQLException {
        List<String> names = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getCatalogs()) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * True when the database offers the other databases of its server to choose from.
     */
    public boolean supportsExtras() {
        return false;
    }

    /**
     * The databases of the server: here the schemas the driver lists.
     */
    public List getExtras(ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        List list = new ArrayList();
        try (ResultSet rs = connection.getMetaData().getSchemas()) {
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        }
        return list;
    }

    /**
     * The first column of each row of a query.
     */
    protected List queryList(ConnectionSession connection, String sql) {
        List list = new ArrayList();
        ResultSetWrapper rs = connection.executeQuery(new SqlQuery(sql));
        while (rs.next()) {
            list.add(rs.getString(1));
        }
        rs.close();
        return list;
    }

    /**
     * Most rows one query reads, or -1 for no limit of the database's own.
     */
    public int getRowLimit() {
        return -1;
    }

    // ---------------------------------------------------------------- errors

    protected static boolean messageContains(String message, String text) {
        return message != null && text != null && message.toLowerCase().contains(text.toLowerCase());
    }

    /**
     * The message of an exception as the user reads it, with the messages of the SQL exceptions
     * chained to it.
     */
    public String formatException(Throwable e, DatabaseConnection connection) {
        StringBuilder message = new StringBuilder(e.getMessage() != null ? e.getMessage() : e.toString());
        if (e instanceof SQLException) {
            for (SQLException next = ((SQLException) e).getNextException(); next != null; next = next.getNextException()) {
                if (next.getMessage() != null) {
                    message.append('\n').append(next.getMessage());
                }
            }
        }
        return message.toString();
    }

    /**
     * A hint for an error message, or null: the first ConnectErrorHint matching the message and
     * this database's name.
     */
    public String translateErrorMessage(String message, DatabaseConnection connection) {
        if (message == null) {
            return null;
        }
        for (ConnectErrorHint hint : ConnectErrorHint.values()) {
            String text = hint.hintFor(message + " " + dialectName);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Offset in the statement where the database reports the error, or -1.
     */
    public int getErrorPosition(SQLException e, String sql, Statement statement, ConnectionSession connection) throws Exception {
        return findErrorPosition(sql, formatException(e, connection.connector), LINE_PATTERN, COLUMN_PATTERN, POSITION_PATTERN, NEAR_PATTERN);
    }

    /**
     * Finds an error offset in the statement from the message, with any of the patterns given
     * (null to skip one): a 1-based line, with an optional 1-based column in it, a 1-based
     * position in the whole statement, or the text the error is near (searched from the line
     * found, if any). Returns -1 when none matches.
     */
    protected int findErrorPosition(String sql, String message, Pattern linePattern, Pattern columnPattern, Pattern positionPattern, Pattern nearPattern) {
        if (sql == null || message == null) {
            return -1;
        }
        if (positionPattern != null) {
            Matcher m = positionPattern.matcher(message);
            if (m.find() && !m.group(1).isEmpty()) {
                int position = Integer.parseInt(m.group(1)) - 1;
                return position >= 0 && position < sql.length() ? position : -1;
            }
        }
        int lineStart = -1;
        if (linePattern != null) {
            Matcher m = linePattern.matcher(message);
            if (m.find() && !m.group(1).isEmpty()) {
                int line = Integer.parseInt(m.group(1));
                lineStart = 0;
                for (int i = 1; i < line && lineStart >= 0; i++) {
                    int next = sql.indexOf('\n', lineStart);
                    lineStart = next >= 0 ? next + 1 : -1;
                }
            }
        }
        if (lineStart >= 0 && columnPattern != null) {
            Matcher m = columnPattern.matcher(message);
            if (m.find() && !m.group(1).isEmpty()) {
                int position = lineStart + Integer.parseInt(m.group(1)) - 1;
                return position < sql.length() ? position : lineStart;
            }
        }
        if (nearPattern != null) {
            Matcher m = nearPattern.matcher(message);
            if (m.find()) {
                int position = sql.indexOf(m.group(1), Math.max(lineStart, 0));
                if (position < 0) {
                    position = sql.indexOf(m.group(1));
                }
                if (position >= 0) {
                    return position;
                }
            }
        }
        return lineStart;
    }

    // ---------------------------------------------------------------- explain plans

    public boolean supportsExplainPlan() {
        return true;
    }

    /**
     * Loads the execution plan of a statement into the model.
     */
    public void explain(ConnectionSession connection, String sql, ResultTableModel model) {
        connection.execute("EXPLAIN " + sql, model);
    }

    /**
     * For each row of a plan, the row of its parent step, or -1 for a top step; here every step
     * is a top step.
     */
    public int[] parentIndexes(ResultTableModel model) {
        int[] parents = new int[model.getRowCount()];
        java.util.Arrays.fill(parents, -1);
        return parents;
    }

    /**
     * The text a plan step is shown with: its first column.
     */
    public String nodeText(ResultTableModel model, int row) {
        return String.valueOf(model.getValueAt(row, 0));
    }

    // ---------------------------------------------------------------- reverse engineering

    /**
     * Whether the database has the standard INFORMATION_SCHEMA, which the generic catalog queries
     * below read.
     */
    protected boolean hasInformationSchema(ConnectionSession connection) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getSchemas()) {
            while (rs.next()) {
                if ("information_schema".equalsIgnoreCase(rs.getString(1))) {
                    return true;
                }
            }
        }
        try (ResultSet rs = metaData.getCatalogs()) {
            while (rs.next()) {
                if ("information_schema".equalsIgnoreCase(rs.getString(1))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static NodeSet allOf(Schema schema) {
        NodeSet nodes = new NodeSet();
        nodes.addNode(schema);
        return nodes;
    }

    /**
     * Reads a whole schema: its tables and views, their details, the foreign keys between them
     * and the other objects. The four steps run in this order, each needing the one before.
     */
    @SneakyThrows
    public void loadTables(ConnectionSession connection, Schema schema) {
        SchemaReverser.listTablesAndViews(connection, schema);
    }

    @SneakyThrows
    public void loadTableDetails(ConnectionSession connection, Schema schema) {
        NodeSet nodes = allOf(schema);
        importColumns(connection, schema, nodes, LOG_MONITOR);
        importIndexes(connection, schema, nodes, LOG_MONITOR);
        importConstraints(connection, schema, nodes, LOG_MONITOR);
    }

    @SneakyThrows
    public void loadRelations(ConnectionSession connection, Schema schema) {
        importForeignKeys(connection, schema, allOf(schema), LOG_MONITOR);
    }

    @SneakyThrows
    public void loadOtherObjects(ConnectionSession connection, Schema schema) {
        NodeSet nodes = allOf(schema);
        loadSequences(connection, schema);
        loadRoutineNames(connection, schema);
        loadTriggerNames(connection, schema);
        importViews(connection, schema, nodes, LOG_MONITOR);
        importProcedures(connection, schema, nodes, LOG_MONITOR);
        importFunctions(connection, schema, nodes, LOG_MONITOR);
        importTriggers(connection, schema, nodes, LOG_MONITOR);
        importAdditions(connection, schema, LOG_MONITOR);
    }

    /**
     * Reads the columns of the selected tables from JDBC metadata.
     */
    @SneakyThrows
    public void importColumns(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) {
        DatabaseMetaData metaData = connection.getMetaData();
        for (TableLayout table : schema.tables) {
            if (!nodes.isRelated(table) || monitor.isCancelled()) {
                continue;
            }
            monitor.setMessage("Columns of " + quote(table));
            try (ResultSet rs = metaData.getColumns(schema.getCatalog(), schema.getSchemaName(), table.getName(), null)) {
                while (rs.next() && !monitor.isCancelled()) {
                    // Columns 4 COLUMN_NAME, 5 DATA_TYPE, 6 TYPE_NAME, 7 COLUMN_SIZE, 9 DECIMAL_DIGITS.
                    Column column = table.columns.getByName(rs.getString(4));
                    if (column == null) {
                        column = table.addColumn(rs.getString(4));
                    }
                    setColumnType(column, rs.getInt(5), rs.getString(6), rs.getInt(7), rs.getInt(9));
                    readColumnMetadata(column, rs);
                }
            }
            monitor.complete();
        }
    }

    public void importIndexes(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        new IndexImporter().importIndexes(connection, schema, nodes, monitor);
    }

    /**
     * Reads the check constraints: rows of table name, constraint name and condition.
     */
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws SQLException {
        if (hasInformationSchema(connection)) {
            ConstraintReader.readConstraints(monitor, connection, schema, new SqlQuery(
                    "SELECT tc.table_name, tc.constraint_name, cc.check_clause " +
                            "FROM information_schema.table_constraints tc " +
                            "JOIN information_schema.check_constraints cc " +
                            "ON tc.constraint_schema = cc.constraint_schema AND tc.constraint_name = cc.constraint_name " +
                            "WHERE tc.constraint_type = 'CHECK' AND tc.table_schema = ?", schema.getName()));
        }
    }

    /**
     * Reads the foreign keys of the selected tables from JDBC metadata and returns how many were
     * added. A key whose referenced table is not in the project is left out.
     */
    public int importForeignKeys(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws SQLException {
        int count = 0;
        DatabaseMetaData metaData = connection.getMetaData();
        for (TableLayout table : schema.tables) {
            if (!nodes.isRelated(table) || monitor.isCancelled()) {
                continue;
            }
            monitor.setMessage("Foreign keys of " + quote(table));
            // The rows of several keys to the same table may interleave, so each row finds its key
            // by name among the keys made here; a key the table had already is kept as it was.
            Map<String, ForeignKey> imported = new LinkedHashMap<>();
            Map<String, Integer> unnamed = new LinkedHashMap<>();
            try (ResultSet rs = metaData.getImportedKeys(schema.getCatalog(), schema.getSchemaName(), table.getName())) {
                while (rs.next()) {
                    // Columns 1-4 the referenced catalog, schema, table and column, 8 the column,
                    // 10 UPDATE_RULE, 11 DELETE_RULE, 12 FK_NAME.
                    TableLayout target = findReferencedTable(schema, rs.getString(1), rs.getString(2), rs.getString(3));
                    if (target == null) {
                        continue;
                    }
                    String name = rs.getString(12);
                    if (name == null || name.isEmpty()) {
                        // Keys without a name (SQLite gives an empty one) are named after their tables;
                        // a first column (9 KEY_SEQ is 1) starts the next key to the same table, numbered.
                        String base = "fk_" + table.getName() + "_" + target.getName();
                        int n = rs.getShort(9) == 1 ? unnamed.merge(base, 1, Integer::sum) : unnamed.getOrDefault(base, 1);
                        name = n > 1 ? base + "_" + n : base;
                    }
                    ForeignKey foreignKey = imported.get(name);
                    if (foreignKey == null) {
                        if (table.foreignKeys.getByName(name) != null) {
                            continue;
                        }
                        foreignKey = table.addForeignKey(name);
                        foreignKey.setTargetTable(target);
                        foreignKey.setOnUpdate(ForeignKeyAction.fromCode(rs.getShort(10)));
                        foreignKey.setOnDelete(ForeignKeyAction.fromCode(rs.getShort(11)));
                        imported.put(name, foreignKey);
                        count++;
                    }
                    Column column = table.columns.getByName(rs.getString(8));
                    Column targetColumn = target.columns.getByName(rs.getString(4));
                    if (column != null && targetColumn != null) {
                        foreignKey.addColumnPair(column, targetColumn);
                    }
                }
            }
            monitor.complete();
        }
        return count;
    }

    private static TableLayout findReferencedTable(Schema schema, String catalog, String schemaName, String tableName) {
        Schema targetSchema = schema;
        if (schemaName != null || catalog != null) {
            Schema found = schema.project.findScheme(catalog, schemaName);
            if (found != null) {
                targetSchema = found;
            }
        }
        return targetSchema.findTable(tableName);
    }

    /**
     * Reads the text and columns of the selected views.
     */
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws Exception {
        if (!nodes.hasRelatedChildren(schema.views)) {
            return;
        }
        if (hasInformationSchema(connection)) {
            new ViewImporter().importViews(monitor, connection, schema, nodes,
                    new SqlQuery("SELECT table_name, view_definition FROM information_schema.views WHERE table_schema=?", schema.getName()));
        } else {
            for (ViewLayout view : schema.views) {
                if (nodes.isRelated(view)) {
                    ViewImporter.importViewColumns(monitor, connection, view);
                }
            }
        }
    }

    /**
     * Reads the source of the selected triggers.
     */
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws Exception {
        if (schema.triggers.isEmpty() || !hasInformationSchema(connection)) {
            return;
        }
        for (Trigger trigger : schema.triggers) {
            if (nodes.isRelated(trigger)) {
                monitor.setMessage("Trigger " + trigger);
                ProcedureReader.extractSql(connection, trigger, new SqlQuery(
                        "SELECT action_statement FROM information_schema.triggers WHERE trigger_schema=? AND trigger_name=?",
                        schema.getName(), trigger.getName()));
            }
        }
    }

    /**
     * Reads the source of the selected functions.
     */
    public void importFunctions(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws Exception {
        if (schema.functions.isEmpty() || !hasInformationSchema(connection)) {
            return;
        }
        for (FunctionNode function : schema.functions) {
            if (nodes.isRelated(function)) {
                monitor.setMessage("Function " + function);
                ProcedureReader.extractSql(connection, function, new SqlQuery(
                        "SELECT routine_definition FROM information_schema.routines WHERE routine_type='FUNCTION' AND routine_schema=? AND routine_name=?",
                        schema.getName(), function.getName()));
            }
        }
    }

    /**
     * Reads the source of the selected procedures.
     */
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws Exception {
        if (schema.procedures.isEmpty() || !hasInformationSchema(connection)) {
            return;
        }
        for (ProcedureNode procedure : schema.procedures) {
            if (nodes.isRelated(procedure)) {
                monitor.setMessage("Procedure " + procedure);
                ProcedureReader.extractSql(connection, procedure, new SqlQuery(
                        "SELECT routine_definition FROM information_schema.routines WHERE routine_type='PROCEDURE' AND routine_schema=? AND routine_name=?",
                        schema.getName(), procedure.getName()));
            }
        }
    }

    /**
     * Reads what only this database has beyond the objects above; a generic database has nothing
     * more.
     */
    public void importAdditions(ConnectionSession connection, Schema schema, ProgressMonitor monitor) throws Exception {
    }

    /**
     * Lists the sequences of a schema, with their start values.
     */
    public void loadSequences(ConnectionSession connection, Schema schema) throws SQLException {
        if (hasInformationSchema(connection)) {
            ProcedureReader.listSequences(connection, schema, new SqlQuery(
                    "SELECT sequence_name, start_value FROM information_schema.sequences WHERE sequence_schema=?", schema.getName()));
        }
    }

    /**
     * Lists the procedures and functions of a schema, by name.
     */
    public void loadRoutineNames(ConnectionSession connection, Schema schema) throws SQLException {
        ProcedureReader.listProcedureNames(connection, schema);
    }

    /**
     * Lists the triggers of a schema, by name and table.
     */
    public void loadTriggerNames(ConnectionSession connection, Schema schema) throws SQLException {
        if (hasInformationSchema(connection)) {
            ProcedureReader.listTriggers(connection, schema, new SqlQuery(
                    "SELECT trigger_name, event_object_table FROM information_schema.triggers WHERE trigger_schema=?", schema.getName()));
        }
    }

    /**
     * Whether, after an import without foreign keys, they may be generated from column names.
     */
    public boolean allowsForeignKeyGeneration() {
        return true;
    }

    // ---------------------------------------------------------------- data type list

    /**
     * The data types of a dialect; the default type is the one new columns get.
     */
    public class DataTypeList extends ArrayList<DataType> {

        /**
         * The first VARCHAR type, else the first type. A dialect without any type gets a VARCHAR
         * added, so a new column always has a type.
         */
        public DataType getDefaultType() {
            for (DataType type : this) {
                if (type.getTypeCode() == Types.VARCHAR) {
                    return type;
                }
            }
            if (isEmpty()) {
                return createDataType(Types.VARCHAR, "VARCHAR", DataSizeKind.LENGTH);
            }
            return get(0);
        }
    }
}
