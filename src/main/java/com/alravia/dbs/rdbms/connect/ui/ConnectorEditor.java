/*
 * Builds and runs a dialog that creates a new database connection or edits an existing one in
 * place. The constructor records the connection's current values and fills the fields from them.
 * It then starts a background timer that pings the host and a driver load task for the chosen
 * database type, and finally shows the dialog. Afterwards, listeners drive the form: a new
 * database type reloads the drivers, a new driver re-decides which fields are enabled, and edits
 * to the text fields redraw the URL preview. OK, Test and Cancel each write the field values to
 * the shared connection object or put the recorded values back, and OK, Cancel and dispose all
 * stop the ping timer.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.ui.editors.ConnectionTestTask;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverConnection;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to edit and test a database connection: the database type, its JDBC driver, host, port,
 * database, user and password, with a preview of the JDBC URL they give. The fields are written
 * to the connection on OK; a test writes them at once and Cancel puts the old values back.
 */
public class ConnectorEditor extends SyncDialog implements EditorDialog {

    /**
     * Owner of the connection list: new connections are added to it on OK, and it decides whether
     * a connection name is still free.
     */
    private final Project project;
    /**
     * The object being edited. Tests write to it before OK, which is why the old values are kept
     * below.
     */
    private final DatabaseConnection connection;
    /**
     * True when the connection was created by this dialog and joins the project only on OK.
     */
    private final boolean isNew;

    /**
     * These package-private fields are visible to the helpers built with this dialog (validators,
     * key listener, ping and driver load tasks), which are declared in this same package.
     */
    final JTextField nameField = new JTextField(25);
    final JComboBox rdbmsCombo = new JComboBox();
    final JComboBox driverCombo = new JComboBox();
    final JTextField hostField = new JTextField(20);
    final JTextField portField = new JTextField(6);
    final JTextField databaseField = new JTextField(25);
    final JTextField paramField = new JTextField(25);
    final JTextField userField = new JTextField(20);
    final JPasswordField passwordField = new JPasswordField(20);
    /**
     * A single space keeps the label one text line high before the first ping result arrives.
     */
    final JLabel pingLabel = new JLabel(" ");
    private final JLabel urlLabel = new JLabel(" ");
    private final TipLabel hostLabel = new TipLabel("Host", "<html>The name or IP address of the machine running the database.<br>" +
            "For a database on this computer use <b>localhost</b>.");
    private final JLabel portLabel = new JLabel("Port");
    private final TipLabel databaseLabel = new TipLabel("Database", "<html>The database name, or the database file or folder<br>" +
            "for databases stored in files.");
    private final JLabel paramLabel = new JLabel("Parameters");

    /**
     * Written by EditorKeyListener and HostPingTask: the host is pinged again only once typing
     * paused for a second.
     */
    long lastKeyTypedTime = 0;
    long lastPingTime = 0;
    /**
     * A daemon timer thread, so a dialog that is never disposed cannot keep the JVM running.
     */
    private final Timer pingTimer = new Timer("Host ping", true);

    /**
     * The values the connection had when the dialog opened, put back on Cancel after a test.
     */
    private final String oldName, oldRdbms, oldHost, oldDatabase, oldUser, oldPassword, oldOptions;
    /**
     * A value of 0 or less means no port. It is shown as an empty field.
     */
    private final int oldPort;
    private final JdbcDriver oldDriver;

    /**
     * A fresh connection for the project. It joins the project only when OK is pressed.
     */
    public ConnectorEditor(Workspace workspace, Project project) {
        this(workspace, project, new DatabaseConnection(project), true);
    }

    /**
     * The project is taken from the connection itself.
     */
    public ConnectorEditor(Workspace workspace, DatabaseConnection connection) {
        this(workspace, connection.project, connection, false);
    }

    private ConnectorEditor(Workspace workspace, Project project, DatabaseConnection connection, boolean isNew) {
        super(workspace, isNew ? "New Database Connection" : "Edit Database Connection", true);
        this.project = project;
        this.connection = connection;
        this.isNew = isNew;
        // The snapshot has to be taken before anything can write to the connection. A test writes
        // to it directly, and restoreFields puts these values back.
        oldName = connection.getDisplayName();
        oldRdbms = connection.getRdbmsName();
        oldDriver = connection.getDriver();
        oldHost = connection.getHost();
        oldPort = connection.getPort();
        oldDatabase = connection.getDatabase();
        oldUser = connection.getUser();
        oldPassword = connection.getPassword();
        oldOptions = connection.getOptions();

        for (Object name : DatabaseNames.getNames()) {
            rdbmsCombo.addItem(name);
        }
        // A non-editable combo ignores a selection that is not in its list, so an unknown stored
        // type leaves the first name selected.
        rdbmsCombo.setSelectedItem(oldRdbms);
        // The current driver is listed before loading, so DriverLoadTask selects it again.
        if (oldDriver != null) {
            driverCombo.addItem(oldDriver);
            driverCombo.setSelectedItem(oldDriver);
        }
        nameField.setText(oldName);
        // New connections start with localhost. The stored host is only shown when editing.
        hostField.setText(isNew ? "localhost" : oldHost);
        // Example: a stored port of 5432 shows as "5432", and a stored 0 leaves the field empty.
        portField.setText(oldPort > 0 ? String.valueOf(oldPort) : "");
        databaseField.setText(oldDatabase);
        paramField.setText(oldOptions);
        userField.setText(oldUser);
        passwordField.setText(oldPassword);

        // The first ping runs after 500 ms and then every 500 ms on the timer thread, not the
        // event thread.
        pingTimer.schedule(new HostPingTask(this), 500, 500);
        pack();
        setLocationRelativeTo(workspace.getFrame());
        // Both flags follow isNew, so an existing connection loads its drivers with both false.
        // The type-change listener passes true for both.
        new DriverLoadTask(this, isNew, isNew);
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);

        // Picking a database type reloads its drivers with both flags true.
        rdbmsCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new DriverLoadTask(ConnectorEditor.this, true, true);
            }
        });
        // Selecting a driver changes the URL pattern, so the enabled fields and the preview are
        // recomputed.
        driverCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshControls();
            }
        });
        // One listener serves five fields. The name and password fields are left out because
        // neither appears in the preview text.
        DocumentListener urlPreview = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                refreshUrl();
            }

            public void removeUpdate(DocumentEvent e) {
                refreshUrl();
            }

            public void changedUpdate(DocumentEvent e) {
                refreshUrl();
            }
        };
        hostField.getDocument().addDocumentListener(urlPreview);
        portField.getDocument().addDocumentListener(urlPreview);
        databaseField.getDocument().addDocumentListener(urlPreview);
        paramField.getDocument().addDocumentListener(urlPreview);
        userField.getDocument().addDocumentListener(urlPreview);
        // Only host keystrokes are timed, since only the host is pinged.
        hostField.addKeyListener(new EditorKeyListener(this));
        // Built for its side effects on the fields. No reference to it is kept.
        new ConnectorValidators(this);

        JPanel rdbmsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        rdbmsPanel.add(rdbmsCombo);
        rdbmsPanel.add(new JideButton(new AbstractAction("Manage drivers") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new JdbcDriverManagerDialog(workspace, (String) rdbmsCombo.getSelectedItem());
                // Reloaded once the manager dialog's constructor returns, so drivers added there
                // can be listed. The second flag is false here, unlike a type change.
                new DriverLoadTask(ConnectorEditor.this, true, false);
            }
        }));

        // The host row is one panel, so the ping result is enabled and disabled with the field.
        EnabledPropagatingPanel hostPanel = new EnabledPropagatingPanel(this, new FlowLayout(FlowLayout.LEFT, 5, 0));
        hostPanel.add(hostField);
        hostPanel.add(pingLabel);

        // Two columns (labels, then fields that fill the width) and one row per form line. A
        // constraint reads "column,row,horizontal,vertical".
        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        panel.add(new JLabel("Connection name"), "0,0,r,c");
        panel.add(nameField, "1,0,l,c");
        panel.add(new JLabel("Database type"), "0,1,r,c");
        panel.add(rdbmsPanel, "1,1,l,c");
        panel.add(new TipLabel("JDBC driver", "<html>The driver library used to connect.<br>Drivers are added from the driver manager."), "0,2,r,c");
        panel.add(driverCombo, "1,2,f,c");
        panel.add(hostLabel, "0,3,r,c");
        panel.add(hostPanel, "1,3,l,c");
        panel.add(portLabel, "0,4,r,c");
        panel.add(portField, "1,4,l,c");
        panel.add(databaseLabel, "0,5,r,c");
        panel.add(databaseField, "1,5,l,c");
        panel.add(paramLabel, "0,6,r,c");
        panel.add(paramField, "1,6,l,c");
        panel.add(new JLabel("User"), "0,7,r,c");
        panel.add(userField, "1,7,l,c");
        panel.add(new JLabel("Password"), "0,8,r,c");
        panel.add(passwordField, "1,8,l,c");
        panel.add(new JLabel("JDBC URL"), "0,9,r,c");
        panel.add(urlLabel, "1,9,l,c");
        // No bottom border is needed because the button panel adds its own 10-pixel top border.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        // Runs after every component exists, to set the first enabled states and preview.
        refreshControls();
        // A new connection starts at the host field, and an edited one at the password field.
        setInitFocusedComponent(isNew ? hostField : passwordField);
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        JButton testButton = new JButton();
        JButton helpButton = new JButton();
        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        helpButton.setName("HELP");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(testButton, ButtonPanel.OTHER_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Restoring first undoes any values a test wrote to the connection. It also stops
                // the ping timer.
                restoreFields();
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        testButton.setAction(new AbstractAction("Test connection") {
            @Override
            public void actionPerformed(ActionEvent e) {
                testConnection();
            }
        });
        ResourceBundle bundle = ButtonResources.getResourceBundle(Locale.getDefault());
        helpButton.setAction(new AbstractAction(bundle.getString("Button.help")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                HelpTopic.connectToDatabase.show(ConnectorEditor.this);
            }
        });
        helpButton.setMnemonic(bundle.getString("Button.help.mnemonic").charAt(0));
        // Both the dialog's default actions and Enter on the root pane lead to the OK and Cancel
        // actions.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Returns the URL pattern of the selected driver, or null with no driver. The enabled fields,
     * the preview and the validation all depend on it.
     */
    private DriverConnection getSelectedUrl() {
        JdbcDriver driver = (JdbcDriver) driverCombo.getSelectedItem();
        return driver != null ? driver.jdbcUrl : null;
    }

    /**
     * Called once the drivers of a newly chosen database type are loaded: with none selected, the
     * first one is taken, and empty fields get the database's default port, user and database.
     */
    void applyAutoSelection() {
        if (driverCombo.getSelectedItem() == null && driverCombo.getItemCount() > 0) {
            // Changing the selected index fires the driver listener, which runs refreshControls.
            driverCombo.setSelectedIndex(0);
        }
        DatabaseDialect dialect = getSelectedDialect();
        if (dialect != null) {
            // Only blank fields are filled, so typed values win. Example: a blank port with a
            // dialect default of 5432 becomes "5432", while "1234" stays as it is.
            if (TextUtils.isBlank(portField.getText()) && dialect.getDefaultPort() > 0) {
                portField.setText(String.valueOf(dialect.getDefaultPort()));
            }
            if (TextUtils.isBlank(userField.getText()) && dialect.getDefaultUserName() != null) {
                userField.setText(dialect.getDefaultUserName());
            }
            if (TextUtils.isBlank(databaseField.getText()) && dialect.getDefaultDatabase() != null) {
                databaseField.setText(dialect.getDefaultDatabase());
            }
        }
    }

    private DatabaseDialect getSelectedDialect() {
        String rdbms = (String) rdbmsCombo.getSelectedItem();
        // The type combo holds names, and the dialect template is looked up by that name.
        return rdbms != null ? DatabaseNames.getTemplate(rdbms) : null;
    }

    /**
     * Enables only the fields the URL pattern of the selected driver has a place for, and
     * refreshes the URL preview.
     */
    void refreshControls() {
        DriverConnection url = getSelectedUrl();
        // Without a driver, host, port and database stay enabled for typing, but parameters stay
        // disabled because there is no pattern to place them in.
        boolean host = url == null || url.hasHost();
        boolean port = url == null || url.hasPort();
        boolean database = url == null || url.needsPath();
        boolean param = url != null && url.hasParam();
        // Some databases name the host and database fields otherwise, e.g. server or service.
        DatabaseDialect dialect = getSelectedDialect();
        if (dialect != null) {
            hostLabel.setText(dialect.getHostLabel());
            databaseLabel.setText(dialect.getDatabaseLabel());
        }
        // Each label is toggled together with its field, so a greyed label marks a value the URL
        // does not use.
        hostLabel.setEnabled(host);
        hostField.setEnabled(host);
        pingLabel.setEnabled(host);
        portLabel.setEnabled(port);
        portField.setEnabled(port);
        databaseLabel.setEnabled(database);
        databaseField.setEnabled(database);
        paramLabel.setEnabled(param);
        paramField.setEnabled(param);
        refreshUrl();
    }

    /**
     * The preview shows the password placeholder rather than the password.
     */
    final void refreshUrl() {
        DriverConnection url = getSelectedUrl();
        if (url == null) {
            urlLabel.setText("Please choose a JDBC driver");
            urlLabel.setForeground(Color.GRAY);
        } else {
            // The port goes in as a parsed number, so "abc" becomes 0. Disabled fields still pass
            // in their text.
            urlLabel.setText(url.expandUrl(hostField.getText(), parsePort(), databaseField.getText(),
                    paramField.getText(), userField.getText(), "<password>"));
            urlLabel.setForeground(Color.BLACK);
        }
    }

    /**
     * Returns 0 for a blank or unparsable port; the validators show the reason beside the field.
     */
    private int parsePort() {
        try {
            // Example: " 5432 " gives 5432. An empty string, "abc", or a value past the int range
            // throws and gives 0.
            return Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean checkInput() {
        // The checks run in order. The first failure shows a message, focuses its field and
        // returns false.
        DriverConnection url = getSelectedUrl();
        if (TextUtils.isBlank(nameField.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the connection name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // When editing, the connection itself is passed so that it can keep its own name. A new
        // connection passes null.
        if (!project.connections.isNameAvailable(nameField.getText(), isNew ? null : connection)) {
            JOptionPane.showMessageDialog(this, "Please choose a different name.\n A connection with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        if (url == null) {
            JOptionPane.showMessageDialog(this, "Please choose a JDBC driver.\nDrivers can be added by pressing 'Manage drivers'.", "Error", JOptionPane.ERROR_MESSAGE);
            driverCombo.requestFocus();
            return false;
        }
        if (url.hasHost() && TextUtils.isBlank(hostField.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the host name.\nFor a database on this computer use 'localhost'.", "Error", JOptionPane.ERROR_MESSAGE);
            hostField.requestFocus();
            return false;
        }
        // Rejects blank, non-numeric, zero and negative ports, e.g. "-1", because parsePort yields
        // 0 or less for them.
        if (url.hasPort() && parsePort() <= 0) {
            JOptionPane.showMessageDialog(this, "Please set the port as a positive number.", "Error", JOptionPane.ERROR_MESSAGE);
            portField.requestFocus();
            return false;
        }
        // Only fields the driver's pattern uses are required. A disabled field is never checked.
        if (url.needsPath() && TextUtils.isBlank(databaseField.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the database.", "Error", JOptionPane.ERROR_MESSAGE);
            databaseField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * An open connection is closed, so the next use connects with the new values.
     */
    @Override
    public void execute() {
        // The fields are written before the add, so the added connection already carries the new
        // values.
        applyFields();
        if (isNew) {
            project.connections.add(connection);
        } else {
            connection.disconnect();
        }
        // Timer.cancel has no effect after the first call, so cancelling again in dispose does no
        // harm.
        pingTimer.cancel();
    }

    /**
     * The port goes through parsePort, so an unreadable port is stored as 0. The password is
     * copied from the field's char array into a String.
     */
    private void applyFields() {
        connection.rename(nameField.getText());
        connection.setRdbmsName((String) rdbmsCombo.getSelectedItem());
        connection.setDriver((JdbcDriver) driverCombo.getSelectedItem());
        connection.setHost(hostField.getText());
        connection.setPort(parsePort());
        connection.setDatabase(databaseField.getText());
        connection.setOptions(paramField.getText());
        connection.setUser(userField.getText());
        connection.setPassword(new String(passwordField.getPassword()));
    }

    private void restoreFields() {
        // The timer is stopped before the values are put back, for every snapshot field including
        // the driver.
        pingTimer.cancel();
        connection.rename(oldName);
        connection.setRdbmsName(oldRdbms);
        connection.setDriver(oldDriver);
        connection.setHost(oldHost);
        connection.setPort(oldPort);
        connection.setDatabase(oldDatabase);
        connection.setOptions(oldOptions);
        connection.setUser(oldUser);
        connection.setPassword(oldPassword);
    }

    /**
     * Connects with the values in the fields and reports the database and driver versions, or the
     * error the connection explains.
     */
    final void testConnection() {
        // Validating first keeps invalid input from ever reaching the connection during a test.
        if (!checkInput()) {
            return;
        }
        applyFields();
        // Closing any open session makes the test connect with the values just written, not with a
        // session opened earlier.
        connection.disconnect();
        new ConnectionTestTask(workspace, this, connection, false) {
            @Override
            protected void onConnected(String metaInfo) {
                // The base handling runs first, then the success message adds the metadata text it
                // received.
                super.onConnected(metaInfo);
                JOptionPane.showMessageDialog(ConnectorEditor.this, "Connection succeeded.\n" + metaInfo,
                        "Test connection", JOptionPane.INFORMATION_MESSAGE);
            }
        };
    }

    @Override
    public void dispose() {
        // Stops the ping thread even when the dialog closes some other way than OK or Cancel.
        pingTimer.cancel();
        super.dispose();
    }

    /**
     * The object being edited. For a new dialog it is the same object that OK adds to the project.
     */
    public DatabaseConnection getConnector() {
        return connection;
    }

    @Override
    public ColumnProvider getItem() {
        return getConnector();
    }
}
