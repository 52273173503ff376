package com.alravia.dbs.project.fx.frame;

import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.schema.Project;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The project open in a window of the JavaFX program, with the connection its tools work on and
 * the stylesheets of its scenes.
 */
public class Workspace {

    public final Project project;
    private final ObservableList<String> stylesheets = FXCollections.observableArrayList();
    private MessagesPane messagesPane;
    private DatabaseConnection connection;

    /**
     * The tools work on the project's first connection until another is set.
     */
    public Workspace(Project project) {
        this.project = project;
        this.connection = project.connectors.isEmpty() ? null : project.connectors.get(0);
    }

    public Project getProject() {
        return project;
    }

    /**
     * Null when the project has no connection.
     */
    public DatabaseConnection getConnection() {
        return connection;
    }

    public void setConnection(DatabaseConnection connection) {
        this.connection = connection;
    }

    /**
     * A new session of the workspace's connection for the task of that title; the task releases
     * it.
     */
    public Envoy getEnvoy(String title) {
        if (connection == null) {
            throw new IllegalStateException("The project " + project.getName() + " has no database connection.");
        }
        return connection.openSession(title);
    }

    public MessagesPane getMessagesPane() {
        if (messagesPane == null) {
            messagesPane = new MessagesPane();
        }
        return messagesPane;
    }

    /**
     * The stylesheets (URLs) that the workspace's scenes and windows use.
     */
    public ObservableList<String> getStylesheets() {
        return stylesheets;
    }
}
