package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.InProcessDatabase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseConnectionTest {

    @TempDir
    Path dir;

    /**
     * The URL comes from the driver list's pattern; the session connects when first used, runs a
     * query into a result model, and its JDBC connection goes back to the connection, which
     * closes it on disconnect.
     */
    @Test
    void connectsRunsAQueryAndDisconnects() {
        DatabaseConnection connection = InProcessDatabase.connect("H2", dir.resolve("db"));
        assertEquals("jdbc:h2:" + dir.resolve("db"), connection.getUrl());
        InProcessDatabase.sql(connection, "create table t(id int, name varchar(10))", "insert into t values (1, 'one')");

        ConnectionSession session = connection.openSession("Query");
        ResultTableModel model = new ResultTableModel();
        assertEquals("1 row", session.execute("select id, name from t", model));
        model.finish();
        assertEquals("one", model.getValueAt(0, 1));
        session.release();
        assertEquals(1, connection.getOpenConnectionCount());

        connection.disconnect();
        assertEquals(0, connection.getOpenConnectionCount());
    }

    /**
     * A wrong password, a database type whose driver jar is not in the drivers folder and one the
     * driver list does not know end in an SQLException whose text the connection describes.
     */
    @Test
    void connectErrorsAreDescribed() {
        InProcessDatabase.sql(InProcessDatabase.connect("H2", dir.resolve("db")), "create table t(id int)");
        DatabaseConnection wrongPassword = InProcessDatabase.connect("H2", dir.resolve("db"));
        wrongPassword.setPassword("wrong");
        assertTrue(describeConnectError(wrongPassword).startsWith("Wrong user name or password"));

        DatabaseConnection oracle = new Project("Oracle", DatabaseNames.getTemplate("Oracle")).addEmptyConnection();
        oracle.setHost("localhost");
        oracle.setDatabase("orcl");
        assertEquals("jdbc:oracle:thin:@localhost:1521:orcl", oracle.getUrl());
        assertEquals("Missing database driver: no Oracle JDBC driver found in the drivers folder.", describeConnectError(oracle));

        DatabaseConnection unknown = InProcessDatabase.connect("H2", dir.resolve("db"));
        unknown.setRdbmsName("Unknown");
        assertEquals("No JDBC URL: the driver list has no Unknown driver and no URL is set.", describeConnectError(unknown));
    }

    private static String describeConnectError(DatabaseConnection connection) {
        ConnectionSession session = connection.openSession("Connect");
        SQLException error = assertThrows(SQLException.class, () -> session.execute("select 1"));
        session.releaseOnError(error);
        return connection.describeError(error);
    }
}
