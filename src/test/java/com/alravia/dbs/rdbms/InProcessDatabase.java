package com.alravia.dbs.rdbms;

import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;

import java.nio.file.Path;

/**
 * A database file created for one test, reached through a connection of a new project of its
 * type, as the connection editor fills it in: the file, user and password go into the driver's
 * URL pattern.
 */
public final class InProcessDatabase {

    private InProcessDatabase() {
    }

    /**
     * A connection of a new project of the given type ("H2" or "Sqlite") to the file.
     */
    public static DatabaseConnection connect(String rdbms, Path file) {
        Project project = new Project("Test", DatabaseNames.getTemplate(rdbms));
        DatabaseConnection connection = project.addEmptyConnection();
        connection.setDatabase(file.toString());
        connection.setUser("sa");
        connection.setPassword("pw");
        return connection;
    }

    /**
     * Runs the statements in one session of the connection.
     */
    public static void sql(DatabaseConnection connection, String... statements) {
        ConnectionSession session = connection.openSession("Test set-up");
        try {
            for (String statement : statements) {
                session.execute(statement);
            }
        } finally {
            session.release();
        }
    }
}
