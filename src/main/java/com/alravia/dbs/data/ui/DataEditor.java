/*
 * Runs SQL for a docked editor panel and shows the output in result frames docked along its bottom
 * edge. A single database session is opened lazily, from a dedicated connection or else from the
 * workspace, with auto-commit off, and is reused by query, script, explain, commit and rollback
 * until it is closed. Each run goes to a background Task: the Task fills a pane's model off the
 * event thread, and its callbacks update the pane and the idle flag. Subclasses supply the
 * statements through the abstract hooks. A frame-activation listener records frame keys so later
 * runs can reuse or replace those frames.
 */
package com.alravia.dbs.data.ui;

import com.jidesoft.action.DockableBarDockableHolderPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionHolder;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.sql.ui.IdentifierChars;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public abstract class DataEditor extends DockableBarDockableHolderPanel implements ConnectionHolder {

    public static final Dimension defaultSize = new Dimension(1000, 400);
    /**
     * Preferred size given to every frame created by addResultFrame.
     */
    protected static final Dimension resultFrameSize = new Dimension(1000, 200);
    /**
     * Keys of the most recently activated frames whose content is a ResultPane, ScriptResultPane
     * or GanttPanel. They stay null until such a frame is activated, and the create*Pane methods
     * use them to reuse or replace that frame.
     */
    String resultFrameKey, scriptFrameKey, explainFrameKey;

    protected final Workspace workspace;
    /**
     * Null means the editor uses whatever connection the workspace holds at the time getConnection
     * is called.
     */
    private DatabaseConnection dedicatedConnection;
    /**
     * Opened by openSession, released and cleared by closeSession, and shared by every operation
     * of the editor.
     */
    private DatabaseSession session;

    public DataEditor(Workspace workspace) {
        this.workspace = workspace;
        // The editor starts idle; each run sets the flag false and its finished callback sets it
        // back.
        setFlagIdle(true);
        // Activation is the only time the keys are updated, so a newly added frame counts once
        // addResultFrame activates it.
        getDockingManager().addDockableFrameListener(new DockableFrameAdapter() {
            @Override
            public void dockableFrameActivated(DockableFrameEvent dockableFrameEvent) {
                Container pane = dockableFrameEvent.getDockableFrame().getContentPane();
                if (pane instanceof ResultPane) {
                    resultFrameKey = dockableFrameEvent.getDockableFrame().getKey();
                }
                if (pane instanceof ScriptResultPane) {
                    scriptFrameKey = dockableFrameEvent.getDockableFrame().getKey();
                }
                if (pane instanceof GanttPanel) {
                    explainFrameKey = dockableFrameEvent.getDockableFrame().getKey();
                }
            }
        });
    }

    /**
     * Get connection object
     *
     * @return Database configuration or null if not exists
     */
    @Override
    public DatabaseConnection getConnection() {
        // With no dedicated connection set, switching the workspace connection changes the result
        // of this call immediately.
        return dedicatedConnection != null ? dedicatedConnection : workspace.getConnection();
    }

    /**
     * Set connection
     *
     * @param connection connection
     */
    public void setDedicatedConnection(DatabaseConnection connection) {
        // The old session belongs to the old connection, so it is released first and the next
        // openSession uses the new one.
        closeSession();
        // Passing the workspace's own connection stores null, so the editor keeps following the
        // workspace rather than pinning that object.
        if (connection == workspace.getConnection()) {
            connection = null;
        }
        // Listeners receive the string forms of the connections, not the connection objects.
        final String oldValue = TextUtils.toStringOrEmpty(dedicatedConnection);
        final String newValue = TextUtils.toStringOrEmpty(connection);
        dedicatedConnection = connection;
        firePropertyChange("dedicatedConnectionName", oldValue, newValue);
    }

    /**
     * Returns the cached session when there is one. If opening a dedicated connection throws, the
     * error is logged and shown and null is returned, and the next call tries again.
     */
    private DatabaseSession openSession() {
        if (session == null) {
            if (dedicatedConnection != null) {
                try {
                    session = dedicatedConnection.openSession(getName());
                } catch (Exception exception) {
                    Logger.logErrorWithThrowable("Error connecting to database", exception);
                    ErrorDialogs.showError(this, "Error", exception.toString());
                }
            } else {
                // Without a dedicated connection the workspace opens the session, named after this
                // editor.
                session = workspace.connectToDatabase(getName());
            }
            // The editor commits or rolls back itself, so its session keeps work uncommitted.
            if (session != null) {
                session.setAutoCommit(false);
            }
        }
        return session;
    }

    public void closeSession() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    /**
     * Execute single query and display result
     */
    public void runQuery(final String sql, final ResultPane pane) {
        final DatabaseSession session = openSession();
        // Returns before touching the pane, so a failed connection or missing SQL leaves the
        // previous results shown.
        if (session == null || sql == null) {
            return;
        }
        // The pane may be reused from an earlier run, so the model is cleared before new rows
        // arrive.
        pane.resultModel.reset();
        pane.setIdle(false);
        setFlagIdle(false);
        pane.setSql(sql);
        pane.showMessage("Processing...");
        // Polls the row count every 300 ms on the event thread while the background task fills the
        // model. It only reports once there are rows: a count of 1 gives "Read 1 row" and 5 gives
        // "Read 5 rows".
        final Timer timer = new Timer(300, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                int count = pane.resultModel.getRowCount();
                if (count > 0) {
                    if (pane.isSavingToFile()) {
                        pane.showMessage("Saved " + count + (count > 1 ? " rows " : " row ") + "directly to file. No data will show on screen.");
                    } else {
                        pane.showMessage("Read " + count + (count > 1 ? " rows" : " row"));
                    }
                }
            }
        });
        timer.setRepeats(true);
        timer.start();
        (new Task<String, Void>(workspace) {

            // Preference key that remembers whether the large-result notice should still be shown.
            private static final String SPOOL_MESSAGE_KEY = "spoolMessage";

            protected String doInBackground() throws Exception {
                // Runs off the event thread; execute writes rows straight into the pane's model
                // and returns a status text for the pane.
                return runQuery();
            }

            protected String runQuery() throws Exception {
                return session.execute(sql, pane.resultModel);
            }

            protected void process(List chunks) {
                for (Object chunk : chunks) {
                    pane.showMessage((String) chunk);
                }
            }

            @Override
            protected void succeeded(String result) {
                showResult(result);
            }

            // Shows the status, then the session's last message in the editor. When the model hit
            // its row limit, an information dialog explains that only one page is displayed,
            // unless the user chose earlier not to see it again.
            protected void showResult(String result) {
                pane.showMessage(result);
                showMessage(session.getLastMessage());
                if (pane.resultModel.isRowLimitReached()) {
                    if (UsageLimiter.longPrefs.getBoolean(SPOOL_MESSAGE_KEY, true)) {
                        JPanel p = new JPanel();
                        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
                        p.add(new JLabel("<html>Because the result is large only one page will be displayed.<br>Use 'Save to File' to store all data to file."));
                        p.add(Box.createVerticalStrut(10));
                        final JCheckBox checkBoxHide = new JCheckBox("Don't show this again", false);
                        p.add(checkBoxHide);
                        JideOptionPane pane = new JideOptionPane(p, JOptionPane.INFORMATION_MESSAGE, 3);

                        final JDialog dialog = pane.createDialog(DataEditor.this, "Warning");
                        dialog.setResizable(true);
                        dialog.pack();
                        dialog.setVisible(true);
                        // Ticking the box stores false under the key, so the check above skips the
                        // dialog on later runs.
                        if (checkBoxHide.isSelected()) {
                            UsageLimiter.longPrefs.putBoolean(SPOOL_MESSAGE_KEY, false);
                        }
                    }
                }
            }

            @Override
            protected void failed(Throwable cause) {
                // -1 stands for no position; only an SQLException is mapped to an offset within
                // the statement.
                int offset = -1;
                if (cause instanceof SQLException) {
                    offset = session.getErrorPosition((SQLException) cause, sql);
                }
                pane.showErrorMessage(session.errorFormatter.format(cause), offset);
                session.log(cause.toString());
                Logger.logInfo(cause.toString());
                setBusy(false);
            }

            @Override
            protected void finished() {
                // Finished runs after both success and failure, so the timer always stops and both
                // idle flags are restored.
                timer.stop();
                pane.resultModel.finish();
                pane.setIdle(true);
                setFlagIdle(true);
            }
        }).execute();
    }

    /**
     * Execute SQL script.
     */
    public void runScript() {
        final ScriptResultPane pane = createScriptPane(false);
        final DatabaseSession session = openSession();
        if (session == null) {
            return;
        }
        pane.setIdle(false);
        setFlagIdle(false);
        (new Task<Void, EditorCell>(workspace) {
            protected Void doInBackground() {
                return executeScript();
            }

            // prepareScript is called once, then getStatement supplies statements until a
            // normalized one is blank. Comment-only statements are published as text, and the rest
            // are executed and published as results. An exception is published as an error cell
            // and ends the loop unless the ignore-errors setting is on.
            protected Void executeScript() {
                prepareScript();
                do {
                    try {
                        String orgStatement = getStatement();
                        String stmt = getDialect().normalizeStatement(orgStatement);
                        if (TextUtils.isBlank(stmt)) {
                            break;
                        }
                        if (IdentifierChars.isCommentOnly(stmt)) {
                            publish(new EditorCell(DataEditor.this, stmt, EditorCell.MODE_TEXT));
                        } else {
                            stmt = stmt.trim();
                            String result = session.execute(stmt, pane.getResultModel());
                            // The session has auto-commit off, so without this setting the
                            // script's changes stay pending until commit or rollback.
                            if (SqlEditor.isFlagScriptAutoCommit()){
                                session.commit();
                            }
                            pane.getResultModel().applyPending();
                            publish(new EditorCell(DataEditor.this, result, EditorCell.MODE_RESULT));
                        }
                    } catch (Exception e) {
                        publish(new EditorCell(DataEditor.this, session.errorFormatter.format(e), EditorCell.MODE_ERROR));
                        if (!SqlEditor.isFlagScriptIgnoreErrors()) {
                            // Stops at the first failing statement; with ignore-errors on, the
                            // loop moves on to the next statement.
                            break;
                        }
                    }
                } while (true);
                return null;
            }

            @Override
            protected void process(List<EditorCell> chunks) {
                for (EditorCell cell : chunks) {
                    switch (cell.kind) {
                        case EditorCell.MODE_TEXT:
                            pane.appendText(cell.text);
                            break;
                        case EditorCell.MODE_RESULT:
                            pane.appendResult(cell.text);
                            break;
                        case EditorCell.MODE_ERROR:
                            pane.appendError(cell.text);
                            break;
                    }
                }
                refreshControls();
            }

            @Override
            protected void succeeded(Void result) {
                finishScript(result);
            }

            protected void finishScript(Void r) {
                showMessage(session.getLastMessage());
            }

            @Override
            protected void failed(Throwable cause) {
                // Per-statement errors are caught inside the loop, so this only sees exceptions
                // thrown outside it, such as from prepareScript.
                session.log(cause);
            }

            @Override
            protected void finished() {
                // Runs whether the script succeeded or failed, so pending model changes are
                // applied and the editor returns to idle in both cases.
                pane.getResultModel().applyPending();
                pane.setIdle(true);
                setFlagIdle(true);
                refreshControls();
            }
        }).execute();
    }

    /**
     * Open a frame window showing explain plan of selected query.
     */
    public void explain() {
        // Support for explain plans is checked on the workspace's resolved connection, and this
        // check comes before the selection check, so an unsupported dialect is reported even when
        // nothing is selected.
        DatabaseConnection connection = workspace.resolveConnection();
        if (connection == null) {
            return;
        }
        final String sql = getSelectedText();
        if (!connection.getDialect().supportsExplainPlan()) {
            JOptionPane.showMessageDialog(this, "Explain plan is not implemented in " + getDialect());
            return;
        }
        if (sql == null) {
            showMessage("Nothing to execute");
            return;
        }
        final DatabaseSession thisSession = openSession();
        if (thisSession == null) {
            return;
        }
        final GanttPanel pane = createExplainPane(false);
        // The explain pane may be a reused frame, so its entries are cleared first.
        pane.entryModel.reset();
        pane.setIdle(false);
        setFlagIdle(false);
        pane.showMessage("Processing...");
        (new Task<String, Void>(workspace) {
            protected String doInBackground() throws Exception {
                return explainQuery();
            }

            protected String explainQuery() throws Exception {
                try {
                    thisSession.getDialect().explain(thisSession, sql, pane.entryModel);
                    // The session has auto-commit off, so the work done for the explain is
                    // committed here.
                    thisSession.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing lets the Task report the error through failed, which shows it
                    // formatted in the pane.
                    throw e;
                }
                return "Explained";
            }

            @Override
            protected void succeeded(String result) {
                showExplained(result);
            }

            protected void showExplained(String result) {
                pane.showMessage(result);
                pane.entryModel.finish();
            }

            @Override
            protected void failed(Throwable cause) {
                // No error position is computed for explain failures.
                pane.showErrorMessage(thisSession.errorFormatter.format(cause), -1);
            }

            @Override
            protected void finished() {
                pane.setIdle(true);
                setFlagIdle(true);
            }
        }).execute();
    }

    /**
     * Rollback session
     */
    @Action
    public void rollback() {
        DatabaseSession session = openSession();
        // Busy state is cleared right away, not when the background rollback ends.
        setBusy(false);
        if (session == null) {
            return;
        }
        (new Task<Void, Void>(workspace) {
            protected Void doInBackground() throws Exception {
                return rollbackSession();
            }

            protected Void rollbackSession() throws Exception {
                // Runs off the event thread; this Task defines no failed handler of its own.
                session.rollback();
                return null;
            }
        }).execute();
    }

    /**
     * Commit session
     */
    @Action
    public void commit() {
        DatabaseSession session = openSession();
        // Busy state is cleared right away, not when the background commit ends.
        setBusy(false);
        if (session == null) {
            return;
        }
        (new Task<Void, Void>(workspace) {
            protected Void doInBackground() throws Exception {
                return commitSession();
            }

            protected Void commitSession() throws Exception {
                session.commit();
                return null;
            }
        }).execute();
    }

    public DatabaseDialect getDialect() {
        // The dialect comes from the project's database type, not from the connection in use.
        return workspace.getProject().getDbType();
    }

    // The editor's name serves as its key, title and text in the panes that list it.

    public String getKey() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean isOpen() {
        return isShowing();
    }

    /**
     * An editor in a pane is never cancelled like a dialog.
     */
    public boolean isConfirmed() {
        return true;
    }

    /**
     * Returns the statement explain runs; null makes explain report "Nothing to execute".
     */
    public abstract String getSelectedText();

    /**
     * Called once at the start of each script run, before the first getStatement.
     */
    public abstract void prepareScript();

    /**
     * Returns the next script statement; a blank result after normalization ends the script.
     */
    public abstract String getStatement();

    /**
     * Called after each batch of script output and when the script finishes.
     */
    public abstract void refreshControls();

    public abstract String getEditorText();

    public abstract void setStatus(int errorOffset, String message);

    public abstract void showMessage(String message);

    public abstract Workspace getWorkspace();

    public abstract ColumnProvider getModel();

    public abstract void setBusy(boolean value);

    /**
     * Unless a new frame is asked for, the last activated script frame is removed, so each run
     * replaces it. A new pane is always created.
     */
    public ScriptResultPane createScriptPane(boolean asNewFrame) {
        if (!asNewFrame) {
            if (scriptFrameKey != null) {
                getDockingManager().removeFrame(scriptFrameKey);
            }
        }
        ScriptResultPane pane = new ScriptResultPane(this);
        addResultFrame(pane);
        return pane;
    }

    /**
     * Unless a new frame is asked for, the last activated result frame is reused if it still
     * exists and still holds a ResultPane; otherwise a new frame is added.
     */
    public ResultPane createResultPane(boolean asNewFrame) {
        if (!asNewFrame && resultFrameKey != null) {
            DockableFrame frame = getDockingManager().getFrame(resultFrameKey);
            if (frame != null && frame.getContentPane() instanceof ResultPane) {
                getDockingManager().activateFrame(resultFrameKey);
                return (ResultPane) frame.getContentPane();
            }
        }
        ResultPane pane = new ResultPane(this);
        addResultFrame(pane);
        return pane;
    }

    /**
     * Same reuse rule as createResultPane, applied to the explain frame and its GanttPanel.
     */
    public GanttPanel createExplainPane(boolean asNewFrame) {
        if (!asNewFrame && explainFrameKey != null) {
            DockableFrame frame = getDockingManager().getFrame(explainFrameKey);
            if (frame != null && frame.getContentPane() instanceof GanttPanel) {
                getDockingManager().activateFrame(explainFrameKey);
                return (GanttPanel) frame.getContentPane();
            }
        }
        GanttPanel pane = new GanttPanel(this);
        addResultFrame(pane);
        return pane;
    }

    /**
     * Insert a component in a new result frame
     */
    private void addResultFrame(JComponent contentPane) {
        int index;
        // Picks the lowest free "Result N" key: with Result 1 and Result 3 present, the key is
        // Result 2.
        for (index = 1; getDockingManager().getFrame("Result " + index) != null; index++) ;
        final String key = "Result " + index;
        DockableFrame frame = new DockableFrame(key, null);
        frame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        frame.getContext().setInitSide(DockContext.DOCK_SIDE_SOUTH);
        frame.setContentPane(contentPane);
        frame.setTabTitle(key);
        // Closing removes the frame from the docking manager, which frees its key for the next
        // result frame.
        frame.setDefaultCloseAction(DockableFrame.CLOSE_ACTION_TO_REMOVE);
        frame.setPreferredSize(resultFrameSize);
        getDockingManager().addFrame(frame);
        getDockingManager().activateFrame(key);
    }

    public void closeFramesOf(JComponent jComponent) {
        for (String key : (Collection<String>) getDockingManager().getAllFrames()) {
            DockableFrame frame = getDockingManager().getFrame(key);
            if (frame != null && frame.getContentPane() == jComponent) {
            }
        }
    }

    /**
     * True while no query, script or explain started by this editor is running.
     */
    private boolean idle = true;

    public void setFlagIdle(boolean idle) {
        final boolean oldVal = this.idle;
        this.idle = idle;
        // The boolean firePropertyChange sends no event when the value is unchanged.
        firePropertyChange("flagIdle", oldVal, idle);
    }

    public boolean isFlagIdle() {
        return idle;
    }

}
