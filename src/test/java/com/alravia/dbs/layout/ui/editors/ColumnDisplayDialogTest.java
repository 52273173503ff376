/*
 * This test opens a Swing workspace with a project whose H2 database holds one NOTE row, browses
 * that row, and uses the static helpers of EditorDesk to show a cell value twice. The first time
 * it sets the file extension in the column display dialog and confirms. The second time it checks
 * that the dialog offers the same extension again, then cancels.
 */
package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.browse.loader.LoadState;
import com.alravia.dbs.browse.ui.BrowseEditor;
import com.alravia.dbs.browse.ui.BrowseViewer;
import com.alravia.dbs.browse.ui.BrowseWindow;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.awt.Point;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ColumnDisplayDialogTest {

    /**
     * Disposes any dialog a failed test left open, so its modal loop returns and cannot block the
     * next test.
     */
    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Data browse, Show in external application on a cell: the column display dialog asks how to
     * show it; with the separate window chosen the value opens in a viewer of the browse, and the
     * file extension typed is offered again the next time.
     */
    @Test
    void columnDataShowsTheWayTheDialogChose() throws Exception {
        // The layout table NOTE and the APP.NOTE table created by the SQL below have the same
        // columns, so the browse can load the row.
        Project project = project("display", "H2");
        TableLayout note = project.schemes.get(0).newTable("NOTE");
        note.addColumn("ID", project.getDbType().getIntegerType());
        note.addColumn("BODY", project.getDbType().getVarcharType()).setLength(100);
        Layout layout = project.addLayout("Main");
        layout.addGraphAt(note, new Point(20, 20));
        DatabaseConnection db = h2(project, "displaydb", "");
        project.connections.add(db);
        sql(db, "create schema APP", "create table APP.NOTE(ID int, BODY varchar(100))", "insert into APP.NOTE values (1, 'long text')");
        Workspace ws = open(project);
        pane(ws, layout);
        // Waits until the connectivity action has finished, so that the browse opened next has a
        // live connection.
        await(action(ws, "connectivity"));

        edt(() -> ws.getLayoutPane().showInBrowse(List.of(note), false));
        BrowseEditor browse = edt(() -> (BrowseEditor) ws.getLayoutPane().getActiveEditor());
        BrowseWindow window = edt(() -> (BrowseWindow) browse.browseWindows.get(0));
        // a load still on its way would clear the cell chosen below
        waitFor(() -> window.dataTable.getRowCount() > 0 && window.filterStore.model.getState() == LoadState.loaded
                && ws.getContext().getTaskService().getTasks().isEmpty(), "the rows of NOTE");
        // detailExternal opens a modal dialog that does not return until the dialog closes, so it
        // runs through later() instead of edt(), which would block.
        CompletableFuture<Void> done = later(() -> {
            window.dataTable.changeSelection(0, window.dataTable.getColumnModel().getColumnIndex("BODY"), false, false);
            window.detailExternal();
        });
        ColumnDisplayDialog dialog = window(ColumnDisplayDialog.class);
        edt(() -> {
            dialog.fileExtField.setText("txt");
            // The buttons are found by component name, not by their label.
            find(dialog, AbstractButton.class, b -> "OK".equals(b.getName())).doClick();
        });
        // The step completes only once the dialog has closed and the value has been handed to the
        // viewer.
        await(done);
        assertNotNull(edt(() -> find(browse.desktop, BrowseViewer.class, v -> true)), "the value opens in a viewer");

        done = later(() -> {
            window.dataTable.changeSelection(0, window.dataTable.getColumnModel().getColumnIndex("BODY"), false, false);
            window.detailExternal();
        });
        ColumnDisplayDialog again = window(ColumnDisplayDialog.class);
        // The extension typed in the first dialog comes back as the default in the second.
        assertEquals("txt", edt(() -> again.fileExtField.getText()));
        edt(() -> find(again, AbstractButton.class, b -> "CANCEL".equals(b.getName())).doClick());
        await(done);
    }
}
