package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import lombok.SneakyThrows;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

/**
 * A session on a database connection, opened for one task (its title). It runs queries and
 * statements on a JDBC connection borrowed from its connector, and gives the JDBC connection back
 * whenever no transaction is pending. Every statement it runs is tracked as a DbConnection
 * activity, sent to the project as a change event.
 */
public class ConnectionSession implements com.alravia.dbs.rdbms.connect.model.envoy.Envoy {

    public final DatabaseConnection connector;

    public final String title;

    /**
     * The statement of the last query, open while its result set is read.
     */
    Statement statement;

    private Connection jdbc;

    private boolean autoCommit = true;

    private volatile boolean canceled = false;

    private volatile boolean closed = false;

    private Project project;

    private volatile DbConnection activity;

    private String lastMessage;

    private final Formatter formatter = new Formatter();

    ConnectionSession(DatabaseConnection connector, String title) {
        this.connector = connector;
        this.title = title;
        this.project = connector.project;
    }

    public DatabaseDialect getDialect() {
        return connector.getDialect();
    }

    /**
     * Activities are sent to this project from now on, instead of the connector's. The project
     * gets a schema for each schema (or, without schemas, catalog) the database offers that it
     * does not have yet, or the dialect's default schema when the database offers none.
     */
    @SneakyThrows
    public void attachProject(Project project) {
        this.project = project;
        DatabaseDialect dialect = getDialect();
        String[] schemas = dialect.getSchemas(this);
        connector.selection.select(schemas, dialect.getCatalogs(this));
        boolean bySchema = schemas != null && schemas.length > 0;
        for (String name : connector.selection.getSchemaNames()) {
            if (project.schemes.getByName(name) == null) {
                project.addScheme(name, bySchema ? connector.getCatalog() : name, bySchema ? name : null);
            }
        }
        if (project.schemes.isEmpty()) {
            dialect.createDefaultSchema(project, dialect.toDatabaseName(connector));
        }
    }

    /**
     * The JDBC connection of this session, borrowed from the connector when the session has none.
     */
    public Connection getNativeConnection() throws SQLException {
        if (closed) {
            throw new SQLException("The session '" + title + "' is closed.");
        }
        if (jdbc == null) {
            jdbc = connector.borrowConnection(this);
            jdbc.setAutoCommit(autoCommit);
        }
        return jdbc;
    }

    @SneakyThrows
    public DatabaseMetaData getMetaData() {
        return getNativeConnection().getMetaData();
    }

    /**
     * With auto-commit off, the JDBC connection stays with the session until commit, rollback or
     * release.
     */
    @SneakyThrows
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
        if (jdbc != null) {
            jdbc.setAutoCommit(autoCommit);
        }
    }

    /**
     * Runs the query's text with its values bound in order as parameters. The result is read
     * through the wrapper, whose close also ends the statement.
     */
    @SneakyThrows
    public ResultSetWrapper executeQuery(SqlQuery query) {
        releaseStatement();
        DbConnection run = startActivity(query.getSql());
        try {
            PreparedStatement preparedStatement = getNativeConnection().prepareStatement(query.getSql());
            statement = preparedStatement;
            bindValues(preparedStatement, query);
            ResultSet resultSet = preparedStatement.executeQuery();
            endActivity(run, null);
            return new ResultSetWrapper(this, resultSet);
        } catch (SQLException ex) {
            endActivity(run, ex);
            releaseStatement();
            throw ex;
        }
    }

    /**
     * Runs an insert, update or delete with the query's values bound in order as parameters, and
     * returns how many rows it changed.
     */
    @SneakyThrows
    public int executeUpdate(SqlQuery query) {
        releaseStatement();
        DbConnection run = startActivity(query.getSql());
        try (PreparedStatement preparedStatement = getNativeConnection().prepareStatement(query.getSql())) {
            statement = preparedStatement;
            bindValues(preparedStatement, query);
            int count = preparedStatement.executeUpdate();
            lastMessage = describeUpdate(count);
            endActivity(run, null);
            return count;
        } catch (SQLException ex) {
            endActivity(run, ex);
            throw ex;
        } finally {
            statement = null;
        }
    }

    /**
     * Texts are bound as strings, date literals with their type code, other values as objects.
     */
    private static void bindValues(PreparedStatement preparedStatement, SqlQuery query) throws SQLException {
        int index = 1;
        for (Object value : query.getValues()) {
            if (value instanceof DateLiteral) {
                preparedStatement.setObject(index, ((DateLiteral) value).value, ((DateLiteral) value).kind);
            } else if (value instanceof QueryValue || value instanceof String) {
                preparedStatement.setString(index, value.toString());
            } else if (value == null) {
                preparedStatement.setNull(index, Types.NULL);
            } else {
                preparedStatement.setObject(index, value);
            }
            index++;
        }
    }

    /**
     * Runs a query given as plain text and returns its result set; it stays open until the next
     * query of the session or releaseStatement.
     */
    @SneakyThrows
    public ResultSet executeRaw(String sql) {
        releaseStatement();
        DbConnection run = startActivity(sql);
        try {
            statement = getNativeConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            endActivity(run, null);
            return resultSet;
        } catch (SQLException ex) {
            endActivity(run, ex);
            releaseStatement();
            throw ex;
        }
    }

    /**
     * Runs one statement, such as DDL, and ends it.
     */
    @SneakyThrows
    public void execute(String sql) {
        releaseStatement();
        DbConnection run = startActivity(sql);
        try (Statement st = getNativeConnection().createStatement()) {
            statement = st;
            st.execute(sql);
            lastMessage = describeUpdate(st.getUpdateCount());
            endActivity(run, null);
        } catch (SQLException ex) {
            endActivity(run, ex);
            throw ex;
        } finally {
            statement = null;
        }
    }

    /**
     * Runs one statement and loads its result rows into the model, as many as the model takes.
     * Returns what happened, such as "12 rows" or "3 rows affected"; getLastMessage gives the
     * driver's warnings.
     */
    @SneakyThrows
    public String execute(String sql, ResultTableModel model) {
        releaseStatement();
        canceled = false;
        DbConnection run = startActivity(sql);
        String result;
        try (Statement st = getNativeConnection().createStatement()) {
            statement = st;
            if (model.getRowLimit() < Integer.MAX_VALUE) {
                st.setMaxRows(model.getRowLimit());
            }
            if (st.execute(sql)) {
                int count = 0;
                try (ResultSet resultSet = st.getResultSet()) {
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    String[] names = new String[metaData.getColumnCount()];
                    int[] types = new int[names.length];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = metaData.getColumnLabel(i + 1);
                        types[i] = metaData.getColumnType(i + 1);
                    }
                    model.beginLoad(names, types);
                    while (!canceled && model.hasMoreRows() && resultSet.next()) {
                        Object[] row = new Object[names.length];
                        for (int i = 0; i < names.length; i++) {
                            row[i] = resultSet.getObject(i + 1);
                        }
                        model.addRecord(row);
                        count++;
                    }
                }
                result = count + (count == 1 ? " row" : " rows");
            } else {
                result = describeUpdate(st.getUpdateCount());
            }
            lastMessage = readWarnings(st);
            endActivity(run, null);
        } catch (SQLException ex) {
            endActivity(run, ex);
            throw ex;
        } finally {
            statement = null;
        }
        return result;
    }

    @SneakyThrows
    public CallableStatement prepareCall(String sql) {
        return getNativeConnection().prepareCall(sql);
    }

    private static String describeUpdate(int updateCount) {
        return updateCount < 0 ? "Done" : updateCount + (updateCount == 1 ? " row affected" : " rows affected");
    }

    private static String readWarnings(Statement st) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (SQLWarning warning = st.getWarnings(); warning != null; warning = warning.getNextWarning()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(warning.getMessage());
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * The driver's warnings of the last statement, or null when it gave none.
     */
    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Commits the pending work; the JDBC connection then goes back to the connector.
     */
    @SneakyThrows
    public void commit() {
        if (jdbc != null) {
            if (!jdbc.getAutoCommit()) {
                jdbc.commit();
            }
            releaseStatement();
            giveBackConnection();
        }
    }

    /**
     * Drops the pending work; the JDBC connection then goes back to the connector.
     */
    @SneakyThrows
    public void rollback() {
        if (jdbc != null) {
            if (!jdbc.getAutoCommit()) {
                jdbc.rollback();
            }
            releaseStatement();
            giveBackConnection();
        }
    }

    /**
     * Ends the statements run so far; in auto-commit mode the JDBC connection goes back to the
     * connector.
     */
    public void flush() {
        releaseStatement();
        releaseConnection();
    }

    /**
     * Closes the statement of the last query, with its result set.
     */
    public void releaseStatement() {
        Statement st = statement;
        statement = null;
        if (st != null) {
            try {
                st.close();
            } catch (SQLException ex) {
                Logger.logErrorWithThrowable("Error closing the statement", ex);
            }
        }
    }

    /**
     * Gives the JDBC connection back to the connector when no transaction is pending, that is in
     * auto-commit mode.
     */
    public void releaseConnection() {
        if (autoCommit && statement == null) {
            giveBackConnection();
        }
    }

    private void giveBackConnection() {
        Connection connection = jdbc;
        jdbc = null;
        if (connection != null) {
            connector.giveBack(this, connection);
        }
    }

    /**
     * Closes the JDBC connection instead of giving it back, when the connector disconnects.
     */
    void dropConnection() {
        releaseStatement();
        Connection connection = jdbc;
        jdbc = null;
        if (connection != null) {
            connector.dropped(this, connection);
        }
    }

    /**
     * Ends the session: pending work is dropped, the JDBC connection goes back to the connector
     * and the session can no longer be used.
     */
    public void release() {
        releaseStatement();
        giveBackConnection();
        closed = true;
    }

    /**
     * Ends the session after an error: the error is tracked, then the session is released.
     */
    public void releaseOnError(Throwable error) {
        reportError(error);
        release();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Stops the running statement; loops reading results stop at their next row. The session
     * stays canceled until setCanceled(false) or its next execute with a result model.
     */
    public void cancel() {
        canceled = true;
        Statement st = statement;
        if (st != null) {
            try {
                st.cancel();
            } catch (SQLException ex) {
                Logger.logErrorWithThrowable("Error canceling the statement", ex);
            }
        }
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    boolean isRunning(DbConnection activity) {
        return activity != null && this.activity == activity && !activity.isDone();
    }

    /**
     * Records a message of the session's task as a finished activity.
     */
    public void log(Object message) {
        Logger.logInfo(title + ": " + message);
        DbConnection entry = new DbConnection(title + ": " + message, connector.getConnectionDescription());
        entry.succeed();
        notifyProject(entry);
    }

    /**
     * Records an error of the session's task as a failed activity.
     */
    public void reportError(Object error) {
        String message = error instanceof Throwable ? connector.describeError((Throwable) error) : String.valueOf(error);
        Logger.logError(title + ": " + message);
        DbConnection entry = new DbConnection(title, connector.getConnectionDescription());
        entry.fail(message);
        notifyProject(entry);
    }

    /**
     * Formats errors and objects of this session's database for the user.
     */
    public Formatter getFormatter() {
        return formatter;
    }

    private DbConnection startActivity(String sql) {
        DbConnection entry = new DbConnection(title + ": " + sql, connector.getConnectionDescription());
        activity = entry;
        notifyProject(entry);
        return entry;
    }

    private void endActivity(DbConnection entry, SQLException error) {
        if (error != null) {
            entry.fail(connector.describeError(error));
        } else {
            entry.succeed();
        }
        notifyProject(entry);
    }

    private void notifyProject(DbConnection entry) {
        if (project != null) {
            project.notifyChange(entry);
        }
    }

    @Override
    public String toString() {
        return title + " on " + connector;
    }

    /**
     * Turns errors into the text the connector gives for them, model objects into their name as
     * the database writes it, and other objects into their text.
     */
    public class Formatter {

        public String format(Object value) {
            if (value instanceof Throwable) {
                return connector.describeError((Throwable) value);
            }
            if (value instanceof Diagram) {
                return getDialect().quote((Diagram) value);
            }
            return String.valueOf(value);
        }
    }
}
