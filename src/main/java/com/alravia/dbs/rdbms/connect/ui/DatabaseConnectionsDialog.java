/*
 * Modal dialog that lists the current project's database connections, lets the user add, edit,
 * delete or disconnect one, and on OK records the chosen entry for getSelectedConnection. The
 * constructor fills the list model from the project, registers a listener on the workspace task
 * monitor that opens and closes a please-wait dialog, preselects the holder's connection, and then
 * shows itself, blocking until the dialog closes. Buttons are bound through the application action
 * map by method name, and the delete, edit and reconnect actions are enabled through the
 * flagSelected property, which updateFlagSelected keeps in step with the list selection. Every
 * closing path ends in dispose(), which detaches the monitor listener.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.navigation.NavigationList;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.ConnectionHolder;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;

public class DatabaseConnectionsDialog extends StandardDialog {

    private final Workspace workspace;
    /**
     * Raw model holding DatabaseConnection items; addConnection and deleteConnection change it
     * directly, and list indexes follow the project's order because it is filled from the
     * project's collection.
     */
    private final DefaultListModel connectionModel = new DefaultListModel();
    final NavigationList connectionList = new NavigationList(connectionModel);

    private final PropertyChangeListener taskMonitorListener;
    /**
     * Non-null only between a monitor's started and completed events; the listener checks it so at
     * most one wait dialog is open.
     */
    PleaseWaitDialog progressDialog;


    public DatabaseConnectionsDialog(Workspace workspace, ConnectionHolder connectionHolder) {
        super(workspace.getFrame(), "Database Connections Dialog", true);
        this.workspace = workspace;

        // List the connections of the current project
        if (workspace.hasProject()) {
            for (DatabaseConnection configuration : workspace.getProject().connections) {
                connectionModel.addElement(configuration);
            }
        }
        // Shows a wait dialog while a task monitor task runs; it is added to the workspace-wide
        // monitor, so dispose() removes it or it outlives the dialog.
        taskMonitorListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                String propertyName = e.getPropertyName();
                if ("started".equals(propertyName)) {
                    if (progressDialog == null) {
                        progressDialog = new PleaseWaitDialog(DatabaseConnectionsDialog.this, "Connecting...");
                        connectionList.repaint();
                    }
                } else if ("completed".equals(propertyName)) {
                    if (progressDialog != null) {
                        progressDialog.dispose();
                        progressDialog = null;
                        connectionList.repaint();
                    }
                } else if ("message".equals(propertyName)) {
                    if (progressDialog != null) {
                        // The message value is cast to String, so a non-String new value would
                        // throw ClassCastException.
                        progressDialog.setMessage((String) e.getNewValue());
                        connectionList.repaint();
                    }
                }
            }
        };
        workspace.getContext().getTaskMonitor().addPropertyChangeListener(taskMonitorListener);
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Clearing the text first makes any value that is not a DatabaseConnection render
                // as an empty row.
                setText("");
                if (value instanceof DatabaseConnection) {
                    DatabaseConnection connection = (DatabaseConnection) value;
                    // Renders the name in bold on the first line, host, database and user on the
                    // second, and the URL on the third; a null getter result appears as the text
                    // null.
                    setText(String.format("<html><large><b>%s</b></large><smaller><br>&nbsp;&nbsp;Host : %s &nbsp;&nbsp;Database : %s &nbsp;&nbsp;User : %s<br>&nbsp;&nbsp;URL : %s<br>",
                            connection.getName(),
                            connection.getHost(),
                            connection.getDatabase(),
                            connection.getUser(),
                            connection.getUrl()
                    ));
                }
                return this;
            }
        };
        connectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        connectionList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateFlagSelected();
            }
        });
        connectionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double-click opens the editor even if no button was used; editConnection
                // returns without action when nothing is selected.
                if (evt.getClickCount() == 2) {
                    editConnection();
                }
            }
        });
        DatabaseConnection initial = connectionHolder.getConnection();
        if (initial != null) {
            // Relies on the model having been filled in project order, so the project index equals
            // the list row; this selection fires the listener, so the actions are enabled
            // correctly when the dialog opens.
            connectionList.setSelectedIndex(workspace.getProject().connections.getIndex(initial));
        }
        connectionList.setCellRenderer(renderer);
        connectionList.setExpandedTip(false);
        pack();
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The dialog was created modal, so this call blocks the constructor until the dialog
        // closes; callers read getSelectedConnection after construction returns.
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // Returning null leaves the dialog without a banner area.
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // Each name must match an @Action method of this class, since getAction looks it up in
        // this object's action map.
        buttonsPanel.add(new JideButton(getAction("addConnection")));
        buttonsPanel.add(new JideButton(getAction("deleteConnection")));
        buttonsPanel.add(new JideButton(getAction("editConnection")));
        buttonsPanel.add(new JideButton(getAction("reconnectConnection")));
        JScrollPane scrollPane = new JScrollPane(connectionList);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        scrollPane.getViewport().setBackground(Color.white);
        JPanel conPanel = new JPanel(new BorderLayout());
        conPanel.add(scrollPane, BorderLayout.CENTER);
        conPanel.add(buttonsPanel, BorderLayout.SOUTH);
        conPanel.setBorder(SwingBorders.titledBorderWithMargin("Databases"));
        return conPanel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton connectButton = new JButton(getAction("ok"));
        JButton cancelButton = new JButton(getAction("cancel"));
        JButton helpButton = new JButton(getAction("help"));
        setInitFocusedComponent(connectButton);
        buttonPanel.addButton(connectButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);
        // Escape runs cancel and Enter runs ok, the same action as the focused default Connect
        // button.
        setDefaultCancelAction(getAction("cancel"));
        setDefaultAction(getAction("ok"));
        getRootPane().setDefaultButton(connectButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    boolean flagSelected = false;

    final void updateFlagSelected() {
        boolean oldFlagSelected = flagSelected;
        // An index of -1 means no selection; the event fires only when the flag flips, e.g. from
        // no selection to row 0 gives false to true, which re-enables the three selection-bound
        // actions.
        flagSelected = connectionList.getSelectedIndex() > -1;
        if (oldFlagSelected != flagSelected) {
            firePropertyChange("flagSelected", oldFlagSelected, flagSelected);
        }
    }

    public boolean isFlagSelected() {
        return flagSelected;
    }

    @Action
    public void addConnection() {
        // The cast requires the factory to return a ConnectorEditor for the connections
        // collection, otherwise a ClassCastException is thrown.
        ConnectorEditor configurationDialog = (ConnectorEditor) EditorFactory.createEditor(workspace, workspace.getProject().connections);
        if (configurationDialog.isConfirmed()) {
            connectionModel.addElement(configurationDialog.getItem());
        }
        updateFlagSelected();
        if (configurationDialog.isConfirmed()) {
            // The new item was appended last, so index size-1 selects it; with 3 rows before, size
            // becomes 4 and row 3 is selected.
            connectionList.getSelectionModel().setSelectionInterval(connectionModel.getSize() - 1, connectionModel.getSize() - 1);
        }
    }

    @Action(enabledProperty = "flagSelected")
    public void deleteConnection() {
        DatabaseConnection dbConfig = (DatabaseConnection) connectionList.getSelectedValue();
        if (dbConfig != null) {
            // The configuration is disconnected and marked modified before it leaves the list;
            // removeElement removes only the first entry equal to it.
            dbConfig.disconnect();
            dbConfig.markModified();
            workspace.getProject().refresh();
            connectionModel.removeElement(dbConfig);
            // Re-checks the selection after removal so the selection-bound actions follow what
            // remains selected.
            updateFlagSelected();
        }
    }

    @Action(enabledProperty = "flagSelected")
    public void editConnection() {
        DatabaseConnection dbConfig = (DatabaseConnection) connectionList.getSelectedValue();
        if (dbConfig != null) {
            ConnectorEditor connectionDialog = new ConnectorEditor(workspace, dbConfig);
            // Only an affirmed edit makes the configuration the workspace's connection; the
            // repaint redraws the row with the edited values.
            if (connectionDialog.getDialogResult() == RESULT_AFFIRMED) {
                workspace.setConnection(dbConfig);
                connectionList.repaint();
            }
        }
    }

    @Action(enabledProperty = "flagSelected")
    public void reconnectConnection() {
        DatabaseConnection dbConfig = (DatabaseConnection) connectionList.getSelectedValue();
        if (dbConfig != null) {
            // The action only disconnects the selected configuration and repaints the list; it
            // opens nothing itself.
            dbConfig.disconnect();
            connectionList.repaint();
        }
    }


    /**
     * Set only when ok() accepts; stays null after cancel or window close, and also after ok()
     * with nothing selected.
     */
    private DatabaseConnection selectedConnection;

    @Action
    public void ok() {
        DatabaseConnection dbConfig = (DatabaseConnection) connectionList.getSelectedValue();
        // A connection that needs editing is accepted only once its editor is confirmed
        if (dbConfig == null || !dbConfig.needsEditing() || new ConnectorEditor(workspace, dbConfig).isConfirmed()) {
            selectedConnection = dbConfig;
            setDialogResult(RESULT_AFFIRMED);
            workspace.getContext().getTaskMonitor().removePropertyChangeListener(taskMonitorListener);
            dispose();
        }
    }

    @Action
    public void cancel() {
        setDialogResult(RESULT_CANCELLED);
        workspace.getContext().getTaskMonitor().removePropertyChangeListener(taskMonitorListener);
        dispose();
    }

    @Action
    public void help() {
        HelpTopic.connectToDatabase.show(this);
    }

    /**
     * Closing by the window's close button disposes without ok() or cancel().
     */
    @Override
    public void dispose() {
        workspace.getContext().getTaskMonitor().removePropertyChangeListener(taskMonitorListener);
        super.dispose();
    }

    public javax.swing.Action getAction(String name) {
        // Actions come from the application context's action map for this dialog, built from its
        // @Action methods, with enabledProperty tied to isFlagSelected.
        return workspace.getContext().getActionMap(this).get(name);
    }

    public DatabaseConnection getSelectedConnection() {
        return selectedConnection;
    }

}
