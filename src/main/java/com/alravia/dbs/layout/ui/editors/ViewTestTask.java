/*
 * Tests a view definition against the database on a background task started from the view editor.
 * The constructor relabels the editor's test button and opens a connection, running the task only
 * when one is obtained. The background step reads and imports the view's columns, and success or
 * failure is reported in a message box. Finally, finished releases the connection and restores the
 * button and the editor's task reference.
 */
package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

class ViewTestTask extends Task {
    private final ViewLayout view;
    com.alravia.dbs.rdbms.connect.config.ConnectionSession connection;
    final ViewEditor editor;

    public ViewTestTask(ViewEditor editor, ViewLayout view) {
        super(editor.workspace);
        this.editor=editor;
        this.view=view;
        editor.testButton.setText("Stop test");
        connection=editor.workspace.connectToDatabase("View editor test view task");
        if(connection!=null)
        {
            editor.workspace.getContext().getTaskService().execute(this);
        }
    }

    protected Void runTest()
    {
        Thread.currentThread().setName("Test view");
        setMessage("Text view script...");
        connection.setAutoCommit(false);
        ViewImporter.readViewColumns(connection, view);
        // The progress monitor ignores messages and completion and never reports cancellation, so
        // the import runs to the end.
        ViewImporter.importViewColumns(new ProgressMonitor(){
            @Override
            public void setMessage(String message)
            {
            }

            @Override
            public void complete()
            {
            }

            @Override
            public boolean isCancelled()
            {
                return false;
            }
        }, connection, view);
        return null;
    }

    protected void showSuccess(Void aVoid) {
        JOptionPane.showMessageDialog(editor, "Test succeeded !", "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    protected void failed(Throwable ex) {
        Logger.logErrorThrowable(ex);
        JOptionPane.showMessageDialog(editor, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    @Override
    protected void finished() {
        // Runs after success or failure, so the button text and editor.testTask are reset in both
        // cases.
        connection.release();
        editor.testButton.setText("Test view script");
        editor.testTask =null;
    }
    @Override
    protected void succeeded(Object aVoid) {
        showSuccess((Void) aVoid);
    }
    @Override
    protected Object doInBackground() {
        return runTest();
    }
}
