/*
 * Builds the application's status bar and keeps it current from three event sources. The task
 * monitor drives the progress item, and the workspace's "flagEventTimer" change refreshes the log,
 * updates, connections and zoom items. Hover messages fill the left label. Buttons and hidden
 * shortcuts are bound to this class's @Action methods, looked up by method name in the application
 * context's action map.
 */
package com.alravia.dbs.project.ui.status;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.status.ButtonStatusBarItem;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.MemoryStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.alravia.dbs.deadlock.LogDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.hover.HoverListener;
import com.alravia.dbs.diagram.util.hover.HoverTracker;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.dialogs.ZoomPanel;
import com.alravia.dbs.dialogs.support.UpdateChecker;
import com.alravia.dbs.dialogs.support.UpdateDownloader;
import com.alravia.dbs.dialogs.support.UpdateStatus;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdesktop.application.Action;

@SuppressWarnings("all")
public class StatusPanel extends StatusBar {

    public StatusPanel( final Workspace workspace) {
        this.workspace = workspace;

        // getAction reads workspace, so workspace is assigned first; each button's label and
        // handler come from the @Action method of the same name.
        logItem = new ButtonStatusBarItem(getAction("logDialog"));
        updatesItem = new ButtonStatusBarItem(getAction("updates"));
        connectionsItem = new ButtonStatusBarItem(getAction("connections"));

        updatesItem.setVisible(false);
        logItem.setVisible(false);
        // progressItem and statusLabel already exist here because field initializers run before
        // the constructor body.
        progressItem.setVisible(false);
        progressItem.setProgressIcon(SwingUtils.loadIcon("wait.gif"));

        zoomItem = new ButtonStatusBarItem(getAction("zoom"));

        // "started" shows an indeterminate bar, "progress" switches it to a determinate value,
        // "message" sets the status text, and "done" hides the item and resets its value and text
        // for the next task.
        workspace.getContext().getTaskMonitor().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String propertyName = e.getPropertyName();
                if ("started".equals(propertyName)) {
                    progressItem.setVisible(true);
                    progressItem.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    progressItem.setIndeterminate(false);
                    progressItem.setVisible(false);
                    progressItem.setProgress(0);
                    progressItem.setProgressStatus(null);

                } else if ("message".equals(propertyName)) {
                    String text = (String) (e.getNewValue());
                    progressItem.setStatus(text);
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer) (e.getNewValue());
                    // Values above 100 are clamped, so 130 shows as 100.
                    value = Math.min(value, 100);
                    progressItem.setEnabled(true);
                    progressItem.setIndeterminate(false);
                    progressItem.setProgress(value);
                }
            }
        });


        workspace.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if ("flagEventTimer".equals(e.getPropertyName())) {
                    // The update check runs at most once: on the first tick more than 7000 ms
                    // after this panel was created, only while trialMode is set and no update has
                    // been downloaded.
                    if (trialMode && !dialogShown && System.currentTimeMillis() - startTime > 7000 && !UpdateDownloader.hasDownloadedUpdates()) {
                        dialogShown = true;
                        new UpdateChecker(workspace) {
                            @Override
                            protected void finished() {
                                super.finished();
                                // The updates button appears only once the check finishes with an
                                // available update; updates() hides it again.
                                if (status == UpdateStatus.AVAILABLE) {
                                    updatesItem.setVisible(true);
                                }
                            }
                        };
                    }
                    // Rechecked on every tick, so the log button is visible exactly while Logger
                    // reports a failure.
                    logItem.setVisible(Logger.hasFailed());

                    Project project = workspace.getProject();
                    if (project != null) {

                        // Sums the open connections over the project's connections, so counts of 2
                        // and 1 show "3 connections" and a total of 0 shows "idle"; without a
                        // project the label keeps its last text.
                        int sum = 0;
                        for (DatabaseConnection connection : project.connections) {
                            sum += connection.getOpenConnectionCount();
                        }
                        connectionsItem.setText(sum > 0 ? sum + " connections" : "idle");
                    }
                    // With no frame the zoom reads "100 %".
                    zoomItem.setText((workspace.getFrame() != null ? workspace.getFrame().getZoomPercent() : "100") + " %");
                    StatusPanel.this.repaint();
                }
            }
        });

        // Separators are placed explicitly below instead of between every item.
        setAutoAddSeparator(false);

        // The "vary" constraint lets the hover label take up the leftover width.
        add(statusLabel, "vary");
        add(progressItem, "flexible");
        addSeparator();
        add(updatesItem, "flexible");
        add(logItem, "flexible");

        diagramLookItem = new ButtonStatusBarItem(getAction("configureDiagramLook"));
        add(diagramLookItem, "flexible");
        addSeparator();

        add(zoomItem, "flexible");
        addSeparator();
        add(connectionsItem, "flexible");
        addSeparator();
        add(new MemoryStatusBarItem(), "flexible");

        HoverTracker.addListener(new HoverListener() {
            public void onHover(final String message) {
                statusLabel.setText(message);
                StatusPanel.this.repaint();
            }
        });

        // These bindings have no visible button; WHEN_IN_FOCUSED_WINDOW makes them fire whenever
        // the window holding the status bar is focused.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.ALT_DOWN_MASK), "screenCast");
        getActionMap().put("screenCast", getAction("screenCast"));
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "clearPreferences");
        getActionMap().put("clearPreferences", getAction("clearPreferences"));
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_DOWN_MASK), "debugDocking");
        getActionMap().put("debugDocking", getAction("debugDocking"));

    }

    final Workspace workspace;

    final long startTime = System.currentTimeMillis();
    boolean dialogShown = false;
    final boolean trialMode = UpdateChecker.isCheckDue();
    final ProgressStatusBarItem progressItem = new ProgressStatusBarItem();
    final LabelStatusBarItem statusLabel = new LabelStatusBarItem();
    final ButtonStatusBarItem updatesItem;
    final ButtonStatusBarItem logItem;
    final ButtonStatusBarItem zoomItem;
    private final ButtonStatusBarItem diagramLookItem;
    final ButtonStatusBarItem connectionsItem;


    @Action
    public void updates() {
        // Starts a fresh check and hides the button that offered it.
        new UpdateChecker(workspace);
        updatesItem.setVisible(false);
    }

    @Action
    public void logDialog() {
        new LogDialog(workspace);
    }


    @Action
    public void zoom() {
        if (workspace.hasLayoutPane()) {
            // Does nothing until a layout pane exists; the zoom popup is anchored on the zoom
            // button.
            ZoomPanel.showInPopup(zoomItem, workspace.getLayoutPane().diagramPane);
        }
    }

    @Action
    public void screenCast() {
        // Resizes this component and centers it on the screen, so a 1920x1080 screen gives
        // location (448, 156); it also switches the default locale to English.
        setSize(1024, 768);
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((scr.width - 1024) / 2, (scr.height - 768) / 2);
        Locale.setDefault(Locale.ENGLISH);
    }

    @Action
    public void clearPreferences() {
        String s = JOptionPane.showInputDialog(this, "This operation will clear the preferences repository.\nAn activation keyword is required to proceed.");
        // Only input equal to the expected keyword, ignoring case, clears the usage data;
        // cancelling returns null and does nothing.
        if ("clear".equalsIgnoreCase(s)) {
            UsageLimiter.clearUsage();
            JOptionPane.showMessageDialog(this, "Done !");
        }
    }

    @Action
    public void debugDocking() {
        if (workspace.getFrame() != null) {
            System.out.println(workspace.getFrame().getLayoutDescription());
        }

    }

    @Action
    public void configureDiagramLook() {
        // The workspace's popup menu opens at the top-left corner of the look button.
        workspace.createPopupMenu().show(diagramLookItem, 0, 0);
    }

    @Action
    public void connections() {
        StringBuilder s = new StringBuilder();

        Project project = workspace.getProject();
        if (project != null) {
            for (DatabaseConnection connection : project.connections) {
                s.append(connection.getConnectionDescription());
            }
        }
        // If no description was appended, because there is no project or no connection, a fixed
        // message is shown instead.
        if (s.length() == 0) {
            s.append("There are no active connections.");
        }
        JideOptionPane.showMessageDialog(updatesItem, "Database connections established for :\n" + s + "\nCurrent processing connections can be closed from the SQL Tracking Pane.");

    }


    public javax.swing.Action getAction(String name) {
        return workspace.getContext().getActionMap(this).get(name);
    }


}
