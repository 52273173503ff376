package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

/**
 * A database connection of a project (a connector): the database type, the JDBC driver, host,
 * port, database, user and password, from which the JDBC URL is built with the driver's pattern.
 * Work on the database runs in sessions opened from it; they borrow JDBC connections from it and
 * give them back, and it keeps the idle ones until it is disconnected.
 */
public class DatabaseConnection extends Diagram implements com.alravia.dbs.schema.Connector {

    public static final ImageIcon icon = SwingUtils.loadIcon("connection.png");

    /**
     * At most this many idle JDBC connections are kept for reuse; more are closed when given back.
     */
    private static final int MAX_IDLE_CONNECTIONS = 2;

    public final Project project;

    /**
     * The database schemas and catalogs found on this connection and their mapping to the
     * project's schemas.
     */
    public final ConnectionSchemas selection;

    private String rdbms;
    private JdbcDriver driver;
    private String host;
    private int port = -1;
    private String database;
    private String user;
    private String password;
    private String options;
    private String url;
    private String catalog;
    /**
     * Whether the project means the connection to go through an SSH tunnel; none is opened here.
     */
    private final boolean ssh;

    /**
     * The sessions holding a JDBC connection of this connection.
     */
    private final List sessions = new CopyOnWriteArrayList();
    private final List idleConnections = new ArrayList();

    /**
     * An empty connection of the project's database type, to be filled in by the editor.
     */
    public DatabaseConnection(Project project) {
        super(project.connections.nextNumberedName("Connection_"));
        this.project = project;
        this.selection = new ConnectionSchemas(this);
        this.rdbms = project.getDbType().getName();
        this.ssh = false;
    }

    public DatabaseConnection(Project project, String name, String rdbms, JdbcDriver driver, String host, int port, String user, String password, boolean ssh) {
        super(name);
        this.project = project;
        this.selection = new ConnectionSchemas(this);
        this.rdbms = rdbms;
        this.driver = driver;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.ssh = ssh;
    }

    public DatabaseDialect getDialect() {
        return DatabaseNames.getTemplate(rdbms);
    }

    public String getRdbmsName() {
        return rdbms;
    }

    public void setRdbmsName(String rdbms) {
        this.rdbms = rdbms;
    }

    public JdbcDriver getDriver() {
        return driver;
    }

    public void setDriver(JdbcDriver driver) {
        this.driver = driver;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The port set on the connection, or the database's default port when none is set.
     */
    public int getPort() {
        return port > 0 ? port : getDialect().getDefaultPort();
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The extra parameters that fill the driver pattern's &lt;param&gt; placeholder.
     */
    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * The schema the connection works in when none is named: the database's own default, else
     * the user's schema.
     */
    public String getDefaultSchema() {
        String schema = getDialect().getDefaultSchema(this);
        return schema != null ? schema : user;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * A URL set here is used as given instead of the one built from the driver pattern; null or
     * an empty text goes back to the built one.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The JDBC URL: the one set with setUrl, or the driver's pattern filled with host, port,
     * database, options, user and password. Null when neither is known.
     */
    public String getUrl() {
        if (TextUtils.isNotBlank(url)) {
            return url;
        }
        DriverConnection pattern = getUrlPattern();
        return pattern != null ? pattern.expandUrl(host, getPort(), database, options, user, password) : null;
    }

    /**
     * The pattern of the chosen driver, or else the first one the driver list has for this
     * database type.
     */
    private DriverConnection getUrlPattern() {
        if (driver != null) {
            return driver.jdbcUrl;
        }
        for (Object info : DriverRegistry.getDriverInfos()) {
            if (((DriverConnection) info).isNamed(rdbms)) {
                return (DriverConnection) info;
            }
        }
        return null;
    }

    /**
     * True when the host is this computer, or the database is a file and has no host.
     */
    public boolean isLocalHost() {
        DriverConnection pattern = getUrlPattern();
        if (pattern != null && !pattern.hasHost()) {
            return true;
        }
        return TextUtils.isBlank(host) || "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host) || "::1".equals(host);
    }

    /**
     * True when something the driver pattern needs to connect is missing, so the connection
     * should be edited first.
     */
    public boolean needsEditing() {
        if (TextUtils.isNotBlank(url)) {
            return false;
        }
        DriverConnection pattern = getUrlPattern();
        if (pattern == null) {
            return true;
        }
        return (pattern.hasHost() && TextUtils.isBlank(host))
                || (pattern.needsPath() && TextUtils.isBlank(database))
                || (pattern.isAuthenticate() && TextUtils.isBlank(user));
    }

    /**
     * One line naming the database type and where it connects, for status texts.
     */
    public String getConnectionDescription() {
        StringBuilder sb = new StringBuilder(String.valueOf(rdbms));
        if (TextUtils.isNotBlank(user)) {
            sb.append(' ').append(user).append('@');
        } else {
            sb.append(' ');
        }
        sb.append(getUrl());
        return sb.toString();
    }

    /**
     * Opens a session for the given task. The JDBC connection is made when the session first
     * needs it.
     */
    public DatabaseSession openSession(String title) {
        return new DatabaseSession(this, title);
    }

    /**
     * Opens a session whose statements run in one transaction, until it is finished or rolled
     * back.
     */
    public Transaction beginTransaction(String title) {
        return new Transaction(this, title);
    }

    /**
     * Closes every JDBC connection, the sessions' and the idle ones. The sessions stay open and
     * connect again when next used; work they had pending is lost.
     */
    public void disconnect() {
        for (Object session : sessions) {
            ((ConnectionSession) session).dropConnection();
        }
        releaseIdle();
    }

    /**
     * Closes the idle JDBC connections; the sessions keep theirs.
     */
    public void releaseIdle() {
        synchronized (idleConnections) {
            for (Object connection : idleConnections) {
                closeQuietly((Connection) connection);
            }
            idleConnections.clear();
        }
    }

    /**
     * JDBC connections open now, in use by sessions or idle.
     */
    public int getOpenConnectionCount() {
        synchronized (idleConnections) {
            return idleConnections.size() + sessions.size();
        }
    }

    /**
     * Cancels the statement of the session running the given activity, if it is one of this
     * connection's.
     */
    public void stop(DbConnection activity) {
        for (Object session : sessions) {
            if (((ConnectionSession) session).isRunning(activity)) {
                ((ConnectionSession) session).cancel();
            }
        }
    }

    /**
     * The error text for the user: the message the dialect makes of the exception, followed by
     * the dialect's hint for it when it has one.
     */
    public String describeError(Throwable error) {
        DatabaseDialect dialect = getDialect();
        String message = dialect.formatException(error, this);
        String hint = dialect.translateErrorMessage(message, this);
        if (hint != null && !hint.equals(message)) {
            return message + "\n\n" + TextUtils.htmlToText(hint);
        }
        return message;
    }

    /**
     * Reads the data types the database reports and adds the ones the dialect does not know yet,
     * then saves the dialect's template.
     */
    public void learnDataTypes() throws Exception {
        DatabaseDialect dialect = getDialect();
        ConnectionSession session = openSession("Learn data types");
        try {
            DatabaseMetaData metaData = session.getMetaData();
            try (ResultSet types = metaData.getTypeInfo()) {
                while (types.next()) {
                    String typeName = types.getString(1);
                    if (typeName != null && dialect.getDataType(typeName) == null) {
                        dialect.createDataType(types.getInt(2), typeName, toSizeKind(types.getString(6)));
                    }
                }
            }
        } finally {
            session.release();
        }
        DatabaseNames.saveTemplate(dialect);
    }

    /**
     * CREATE_PARAMS of the type info, such as "length" or "precision,scale", tell which sizes a
     * type takes.
     */
    private static DataSizeKind toSizeKind(String createParams) {
        if (createParams == null || createParams.trim().isEmpty()) {
            return DataSizeKind.NONE;
        }
        String params = createParams.toLowerCase();
        if (params.contains(",")) {
            return DataSizeKind.DECIMAL;
        }
        return params.contains("precision") ? DataSizeKind.PRECISION : DataSizeKind.LENGTH;
    }

    /**
     * An idle JDBC connection for the session, or a new one made with the driver.
     */
    Connection borrowConnection(ConnectionSession session) throws SQLException {
        Connection connection = null;
        synchronized (idleConnections) {
            while (connection == null && !idleConnections.isEmpty()) {
                Connection idle = (Connection) idleConnections.remove(idleConnections.size() - 1);
                if (!idle.isClosed()) {
                    connection = idle;
                }
            }
        }
        if (connection == null) {
            connection = createConnection();
        }
        sessions.add(session);
        return connection;
    }

    /**
     * Takes the session's JDBC connection back and keeps it for the next session, or closes it
     * when enough are kept.
     */
    void giveBack(ConnectionSession session, Connection connection) {
        sessions.remove(session);
        boolean keep = false;
        try {
            if (!connection.isClosed()) {
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
                synchronized (idleConnections) {
                    if (idleConnections.size() < MAX_IDLE_CONNECTIONS) {
                        idleConnections.add(connection);
                        keep = true;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.logErrorWithThrowable("Error releasing the connection", ex);
        }
        if (!keep) {
            closeQuietly(connection);
        }
    }

    /**
     * Connects with the chosen driver, or else with the first driver found for this database type
     * that accepts the URL.
     */
    private Connection createConnection() throws SQLException {
        String jdbcUrl = getUrl();
        if (jdbcUrl == null) {
            throw new SQLException("No JDBC URL: the driver list has no " + rdbms + " driver and no URL is set.");
        }
        List candidates = driver != null ? List.of(driver) : DriverRegistry.getDrivers(rdbms);
        if (candidates.isEmpty()) {
            throw new SQLException("Missing database driver: no " + rdbms + " JDBC driver found in the drivers folder.");
        }
        for (Object candidate : candidates) {
            JdbcDriver jdbcDriver = (JdbcDriver) candidate;
            Driver jdbc;
            try {
                jdbc = jdbcDriver.loadDriver();
            } catch (ReflectiveOperationException ex) {
                throw new SQLException("Cannot load the driver " + jdbcDriver.jdbcUrl.driverClass + ": " + ex, ex);
            }
            if (jdbc.acceptsURL(jdbcUrl)) {
                Properties properties = new Properties();
                if (jdbcDriver.jdbcUrl.isAuthenticate()) {
                    if (user != null) {
                        properties.setProperty("user", user);
                    }
                    if (password != null) {
                        properties.setProperty("password", password);
                    }
                }
                Logger.logInfo("Connect to " + maskPassword(jdbcUrl));
                Connection connection = jdbc.connect(jdbcUrl, properties);
                if (connection == null) {
                    throw new SQLException("The driver " + jdbcDriver.jdbcUrl.driverClass + " does not accept the URL " + maskPassword(jdbcUrl));
                }
                if (TextUtils.isNotBlank(catalog)) {
                    try {
                        connection.setCatalog(catalog);
                    } catch (SQLException ex) {
                        closeQuietly(connection);
                        throw ex;
                    }
                }
                return connection;
            }
        }
        throw new SQLException("No " + rdbms + " JDBC driver accepts the URL " + maskPassword(jdbcUrl));
    }

    private String maskPassword(String jdbcUrl) {
        return TextUtils.isNotBlank(password) ? jdbcUrl.replace(password, "****") : jdbcUrl;
    }

    void dropped(ConnectionSession session, Connection connection) {
        sessions.remove(session);
        closeQuietly(connection);
    }

    private static void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (SQLException ex) {
            Logger.logErrorWithThrowable("Error closing the connection", ex);
        }
    }

    @Override
    public void refresh() {
        // a connection has no child objects to refresh
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return project.connections;
    }

    @Override
    public String getTypeName() {
        return "Connection";
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * A connection belongs to no table.
     */
    @Override
    public Table getTable() {
        return null;
    }
}
