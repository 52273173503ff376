/*
 * Runs the editor's text on a background daemon thread through a session borrowed from the
 * workspace, then shows the first result below the text. A query's rows go to the table, and an
 * update count goes to the message label. JDBC work happens on the worker thread, while every
 * change to the controls is handed back to the JavaFX thread.
 */
package com.alravia.dbs.sql.fx;

import com.alravia.dbs.editors.text.StyledEditor;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.schema.SqlLanguage;
import com.alravia.dbs.sql.editor.FxCodeEditor;
import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An SQL editor of a workspace: it runs its text on the workspace's connection and shows the rows
 * a query returns, or the count of rows a statement changed, under the text.
 */
public class FxSqlEditor extends FxCodeEditor {

    /**
     * At most this many rows of a result are read.
     */
    static final int MAX_ROWS = 1000;

    private final Workspace workspace;
    private final Label message = new Label();
    private final TableView<List<Object>> result = new TableView<>();

    public FxSqlEditor(Workspace workspace) {
        super(SqlLanguage.Sql, true);
        this.workspace = workspace;
        VBox.setVgrow(result, Priority.ALWAYS);
        // The split replaces the plain editor set as center by the superclass, putting the text
        // above the message and table.
        SplitPane split = new SplitPane(codeArea, new VBox(message, result));
        split.setOrientation(Orientation.VERTICAL);
        setCenter(split);
    }

    public StyledEditor codeArea() {
        return codeArea;
    }

    /**
     * Runs the text in the background, through a session of the workspace's connection.
     */
    public void execute() {
        // The text is read here, on the calling thread, so the worker never touches the editor.
        String sql = getCode();
        message.setText("Executing...");
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                // The session is released in finally, so its connection goes back even when the
                // statement fails.
                Envoy envoy = workspace.getEnvoy("SQL Editor");
                try (Statement statement = envoy.getNativeConnection().createStatement()) {
                    // True means the first result is a result set; only that first result is
                    // shown.
                    if (statement.execute(sql)) {
                        try (ResultSet rs = statement.getResultSet()) {
                            showRows(rs);
                        }
                    } else {
                        int count = statement.getUpdateCount();
                        // Label changes go through runLater because call() runs off the JavaFX
                        // thread.
                        Platform.runLater(() -> message.setText(count + " row(s) changed"));
                    }
                } finally {
                    envoy.release();
                }
                return null;
            }

            @Override
            protected void failed() {
                // Task calls failed() on the JavaFX thread; String.valueOf shows "null" for an
                // exception without a message.
                message.setText(String.valueOf(getException().getMessage()));
            }
        };
        Thread thread = new Thread(task, "SQL Editor");
        // A daemon thread does not keep the JVM alive at exit while a statement is still running.
        thread.setDaemon(true);
        thread.start();
    }

    private void showRows(ResultSet rs) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            names.add(meta.getColumnLabel(i));
        }
        ObservableList<List<Object>> rows = FXCollections.observableArrayList();
        // The size test comes first, so no row past the limit is fetched; a 5000-row result shows
        // 1000 rows.
        while (rows.size() < MAX_ROWS && rs.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 1; i <= names.size(); i++) {
                row.add(rs.getObject(i));
            }
            rows.add(row);
        }
        // Columns are rebuilt on every run because each result may have a different shape.
        Platform.runLater(() -> {
            result.getColumns().clear();
            for (int i = 0; i < names.size(); i++) {
                int index = i;
                TableColumn<List<Object>, Object> column = new TableColumn<>(names.get(i));
                // The copied index lets each cell read its column's position from the row list.
                column.setCellValueFactory(cell -> new SimpleObjectProperty<>(cell.getValue().get(index)));
                result.getColumns().add(column);
            }
            result.setItems(rows);
            message.setText(rows.size() + " row(s)");
        });
    }
}
