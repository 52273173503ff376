/*
 * Modal dialog for editing the per-database templates held by DatabaseNames: data types, escape
 * characters and a set of system settings, with a fourth tab for compatibility testing. The combo
 * at the top picks a template, and loadSettings copies that template's values into the fields and
 * refreshes both tables. The OK button runs saveSettings, which writes the fields back into the
 * same template object and persists it. The field rdbms is the shared state: loadSettings replaces
 * it, and every action reads or changes it. The two selection flags, with their property-change
 * events, enable or disable the actions that need a selected row.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.NavigationSortableTable;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseMode;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.layout.ui.editors.DataTypeDialog;
import com.alravia.dbs.layout.ui.editors.EscapeCharDialog;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.compatibility.ui.CompatibilityTestPanel;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.tips.ui.TipBanner;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

public class DatabaseSettingsDialog extends StandardDialog {

    private final Workspace workspace;
    private final JComboBox databaseCombo = new JComboBox();
    private final JTextField systemDateField = new JTextField(20);
    private final JTextField systemTimeField = new JTextField(20);
    private final JTextField systemTimestampField = new JTextField(20);
    private final JTextField dateFormatField = new JTextField(20);
    private final JTextField datetimeFormatField = new JTextField(20);
    private final JTextField timestampFormatField = new JTextField(20);
    private final JTextField quotedDelimiterField = new JTextField(1);
    private final JTextField stringDelimiterField = new JTextField(1);
    private final JTextField statementTerminatorField = new JTextField(2);
    private final JTextField tableStorageField = new JTextField(20);
    private final JTextField indexStorageField = new JTextField(20);
    private final JComboBox unquotedNamesCombo = new JComboBox();
    private final JComboBox quotedNamesCombo = new JComboBox();
    private final JTextArea reservedKeywordsArea = new JTextArea();
    /**
     * Template currently shown. It is replaced on each loadSettings call, so any code holding an
     * older reference no longer sees the selected database.
     */
    DatabaseDialect rdbms;
    /**
     * Both table models receive this dialog. After any change to rdbms the dialog calls
     * fireTableDataChanged on them so the tables are redrawn.
     */
    private final DataTypesTableModel dataTypeModel = new DataTypesTableModel(this);
    private final CellStyleTable dataTypeTable = new CellStyleTable(dataTypeModel);
    private final EscapeCharsTableModel escapeModel = new EscapeCharsTableModel(this);
    private final NavigationSortableTable escapeTable = new DatabaseSettingsTable(this, escapeModel);
    /**
     * Set to true by the edit listeners built in createContentPanel and cleared at the end of
     * loadSettings.
     */
    boolean dirty = false;
    /**
     * Reloads the settings when another database is picked. refreshDatabaseList detaches it while
     * it rebuilds the combo, so that removing and adding items does not trigger reloads.
     */
    private final DatabaseChangeListener databaseChangeListener = new DatabaseChangeListener(this);

    public DatabaseSettingsDialog(Workspace workspace) {
        this(workspace, null);
    }

    /**
     * The dialog is modal, so setVisible(true) at the end blocks until the dialog closes. A null
     * dbsName selects the default template, if one exists.
     */
    public DatabaseSettingsDialog(Workspace workspace, String dbsName) {
        super(workspace.getFrame(), "Database Settings Dialog", true);
        Logger.logInfo("Open Database Templates Dialog");
        setResizable(true);
        setForeground(Color.BLACK);
        this.workspace = workspace;
        refreshDatabaseList(dbsName);
        pack();
        this.setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {

        // Every CaseMode value is added to both combos before loadSettings runs, so that
        // setSelectedItem can match the template's case modes.
        for (CaseMode letterCase : CaseMode.values()) {
            unquotedNamesCombo.addItem(letterCase);
            quotedNamesCombo.addItem(letterCase);
        }

        // A text field fires its ActionListener only when Enter is pressed, so typing without
        // Enter does not set dirty through this listener.
        final ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                dirty = true;
            }
        };
        systemDateField.addActionListener(al);
        systemTimeField.addActionListener(al);
        systemTimestampField.addActionListener(al);
        dateFormatField.addActionListener(al);
        datetimeFormatField.addActionListener(al);
        timestampFormatField.addActionListener(al);
        tableStorageField.addActionListener(al);
        indexStorageField.addActionListener(al);
        statementTerminatorField.addActionListener(al);
        quotedDelimiterField.addActionListener(al);
        unquotedNamesCombo.addActionListener(al);
        // The document listener catches every insert or removal in the keywords area. This
        // includes the setText done by loadSettings, which is why loadSettings clears dirty
        // afterwards.
        reservedKeywordsArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent documentEvent) {
                dirty = true;
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                dirty = true;
            }

            public void changedUpdate(DocumentEvent documentEvent) {
                dirty = true;
            }
        });
        loadSettings();

        JPanel cmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        cmdPanel.add(new JLabel("Database"));
        cmdPanel.add(databaseCombo);
        cmdPanel.add(new JideButton(getAction("addRdbms")));

        JPanel dtCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        dtCmdPanel.add(new JideButton(getAction("addDataType")));
        dtCmdPanel.add(new JideButton(getAction("dropDataType")));
        dtCmdPanel.add(new JideButton(getAction("editDataType")));
        dtCmdPanel.add(new JideButton(getAction("learnRdbms")));

        dataTypeTable.setShowGrid(true);
        dataTypeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        dataTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while a selection is still changing are skipped, so the flags are
                // recomputed once per completed selection.
                if (e.getValueIsAdjusting()) return;
                updateSelectionFlags();
            }
        });
        dataTypeTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the editor for the row under the selection, the same as the
                // editDataType action.
                if (e.getClickCount() == 2) {
                    editDataType();
                }
            }
        });

        JPanel dtPanel = new JPanel(new BorderLayout());
        JScrollPane dataTypeScroller = new JScrollPane(dataTypeTable);
        dataTypeScroller.setPreferredSize(new Dimension(350, 350));
        JPanel dataTypeTip = new JPanel(new FlowLayout());
        dataTypeTip.add(new TipLabel(getResourceMap().getString("dataTypesTipLabel.text"), getResourceMap().getString("dataTypesTipLabel.tip")));
        dtPanel.add(dataTypeTip, BorderLayout.NORTH);
        dtPanel.add(dataTypeScroller, BorderLayout.CENTER);
        dtPanel.add(dtCmdPanel, BorderLayout.SOUTH);
        dtPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        JideTabbedPane sectionPane = new JideTabbedPane();
        sectionPane.addTab("Data Types", dtPanel);
        sectionPane.addTab("System", createSystemPanel());
        sectionPane.addTab("Escape Characters", createEscapePanel());
        sectionPane.addTab("Compatibility", new CompatibilityTestPanel(workspace));
        // Forces the data type table to show the template that loadSettings has just loaded.
        dataTypeModel.fireTableDataChanged();

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.add(cmdPanel, BorderLayout.NORTH);
        panel.add(sectionPane, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        return panel;
    }

    /**
     * Reads the "<key>.text" and "<key>.tip" entries from this class's resource map. For example,
     * key "dateFormat" reads "dateFormat.text" and "dateFormat.tip".
     */
    private TipLabel createTipLabel(String key) {
        ResourceMap map = workspace.getContext().getResourceMap(DatabaseSettingsDialog.class);
        return new TipLabel(map.getString(key + ".text"), map.getString(key + ".tip"));
    }

    private JPanel createSystemPanel() {
        // The grid has two columns: labels at preferred width and editors filling the rest. It has
        // 14 rows: 13 at preferred height and a last FILL row that takes any spare height for the
        // reserved keywords area. Each constraint string is "column,row,horizontal,vertical",
        // where r, l, c and f mean right, left, centre and fill. For example, "1,5,f,c" is column
        // 1, row 5, stretched across and centred vertically.
        final JPanel systemPanl = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));

        systemPanl.add(createTipLabel("unquotedNames"), "0,0,r,c");
        systemPanl.add(unquotedNamesCombo, "1,0,l,c");

        systemPanl.add(createTipLabel("quotedNames"), "0,1,r,c");
        systemPanl.add(quotedNamesCombo, "1,1,l,c");

        systemPanl.add(createTipLabel("quotedNamesDelimiter"), "0,2,r,c");
        systemPanl.add(quotedDelimiterField, "1,2,l,c");

        systemPanl.add(new JLabel("String Delimiter"), "0,3,r,c");
        systemPanl.add(stringDelimiterField, "1,3,l,c");

        systemPanl.add(new JLabel("SQL Statement Terminator"), "0,4,r,c");
        systemPanl.add(statementTerminatorField, "1,4,l,c");

        systemPanl.add(createTipLabel("systemDateFunction"), "0,5,r,c");
        systemPanl.add(systemDateField, "1,5,f,c");

        systemPanl.add(createTipLabel("systemTimeFunction"), "0,6,r,c");
        systemPanl.add(systemTimeField, "1,6,f,c");

        systemPanl.add(createTipLabel("systemTimestampFunction"), "0,7,r,c");
        systemPanl.add(systemTimestampField, "1,7,f,c");

        systemPanl.add(createTipLabel("dateFormat"), "0,8,r,c");
        systemPanl.add(dateFormatField, "1,8,f,c");

        systemPanl.add(createTipLabel("datetimeFormat"), "0,9,r,c");
        systemPanl.add(datetimeFormatField, "1,9,f,c");

        systemPanl.add(createTipLabel("timestampFormat"), "0,10,r,c");
        systemPanl.add(timestampFormatField, "1,10,f,c");

        systemPanl.add(createTipLabel("tableStorage"), "0,11,r,c");
        systemPanl.add(tableStorageField, "1,11,f,c");

        systemPanl.add(createTipLabel("indexStorage"), "0,12,r,c");
        systemPanl.add(indexStorageField, "1,12,f,c");

        systemPanl.add(new JLabel("Reserved Keywords"), "0,13,r,c");
        final JScrollPane scrollPane = new JScrollPane(reservedKeywordsArea);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        // The keywords scroller fills both ways, so it grows with the FILL row when the dialog is
        // resized.
        systemPanl.add(scrollPane, "1,13,f,f");
        systemPanl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return systemPanl;
    }

    private JPanel createEscapePanel() {
        /* Escape characters */
        JPanel escCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        escCmdPanel.add(new JideButton(getAction("addEscapeSequence")));
        escCmdPanel.add(new JideButton(getAction("dropEscapeSequence")));
        escCmdPanel.add(new JideButton(getAction("editEscapeSequence")));

        JPanel escPanel = new JPanel(new BorderLayout());
        JScrollPane escapeScroller = new JScrollPane(escapeTable);
        escapeScroller.setPreferredSize(new Dimension(350, 350));
        escPanel.add(new JLabel(getResourceMap().getString("escapesLabel.text")), BorderLayout.NORTH);
        escPanel.add(escapeScroller, BorderLayout.CENTER);
        escPanel.add(escCmdPanel, BorderLayout.SOUTH);
        escPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        escapeTable.setShowGrid(true);
        escapeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Uses the same flag update as the data type table. updateSelectionFlags recomputes both
        // flags whichever table changed.
        escapeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) return;
                updateSelectionFlags();
            }
        });

        escapeTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A double-click edits the selected escape sequence, the same as the
                    // editEscapeSequence action.
                    editEscapeSequence();
                }
            }
        });
        return escPanel;
    }

    private void refreshDatabaseList(final String select) {
        // The listener is removed first, so that clearing and refilling the combo does not run the
        // change listener once for each item.
        databaseCombo.removeActionListener(databaseChangeListener);
        databaseCombo.removeAllItems();
        // DatabaseNames.getNames is cast unchecked to a collection of strings. The combo lists the
        // names in that collection's iteration order.
        for (String n : (Collection<String>) DatabaseNames.getNames()) {
            databaseCombo.addItem(n);
        }
        // With no name requested, the default name is selected only when a default template
        // exists. Otherwise the combo keeps its own selection, which a default JComboBox model
        // sets to the first item added.
        if (select != null) {
            databaseCombo.setSelectedItem(select);
        } else if (DatabaseNames.getDefaultTemplate() != null) {
            databaseCombo.setSelectedItem(DatabaseNames.getDefaultName());
        }
        // Loads the fields for whichever item ended up selected. Only after that is the listener
        // attached again, so later user picks reload the settings.
        loadSettings();
        databaseCombo.addActionListener(databaseChangeListener);
    }

    final void loadSettings() {
        // Looks up the template by the selected name and makes it the current rdbms for the tables
        // and actions.
        rdbms = DatabaseNames.getTemplate((String) databaseCombo.getSelectedItem());
        systemDateField.setText(rdbms.getSystemDateFunction());
        systemTimeField.setText(rdbms.getSystemTimeFunction());
        systemTimestampField.setText(rdbms.getSystemTimestampFunction());
        dateFormatField.setText(rdbms.getDateFormat());
        datetimeFormatField.setText(rdbms.getDatetimeFormat());
        timestampFormatField.setText(rdbms.getTimestampFormat());
        statementTerminatorField.setText(rdbms.getStatementTerminator());
        // Concatenating with "" turns the delimiter value into text for the one-character fields.
        // saveSettings passes the field text back as a string.
        quotedDelimiterField.setText("" + rdbms.getQuotedNamesDelimiter());
        stringDelimiterField.setText("" + rdbms.getStringDelimiter());
        reservedKeywordsArea.setText(rdbms.getReservedKeywords());
        tableStorageField.setText(rdbms.getTableStorage());
        indexStorageField.setText(rdbms.getIndexStorage());
        unquotedNamesCombo.setSelectedItem(rdbms.getUnquotedNamesCase());
        quotedNamesCombo.setSelectedItem(rdbms.getQuotedNamesCase());
        // Cleared only after every setText above. Otherwise the keywords document listener would
        // leave the dialog marked as changed right after loading.
        dirty = false;

        // Both tables read the template just loaded, so both are told that all their data changed.
        dataTypeModel.fireTableDataChanged();
        escapeModel.fireTableDataChanged();
    }

    public JComponent createBannerPanel() {
        TipBanner banner = new TipBanner("For each Rdbms you can edit the available data types, " +
                "standard properties and the escape strings used during export of data. ");
        return banner;
    }

    public ButtonPanel createButtonPanel() {

        ResourceBundle bundle = ButtonResources.getResourceBundle(Locale.getDefault());
        ButtonPanel buttonPanel = new ButtonPanel();

        JButton btnOk = new JButton();
        JButton btnCancel = new JButton();
        JButton btnHelp = new JButton();
        btnOk.setName("OK");
        btnCancel.setName("CANCEL");
        btnHelp.setName("HELP");
        buttonPanel.addButton(btnOk, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(btnCancel, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(btnHelp, ButtonPanel.HELP_BUTTON);


        // OK first writes the fields back and persists the template, then records the affirmative
        // result and closes. A failed save shows its error, but the dialog still closes
        // afterwards.
        btnOk.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveSettings();
                setDialogResult(RESULT_AFFIRMED);
                dispose();
            }
        });

        // Cancel only records the result and closes. It does not copy the field values into rdbms
        // and does not call saveTemplate.
        btnCancel.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        btnHelp.setAction(new AbstractAction(bundle.getString("Button.help")) {
            public void actionPerformed(ActionEvent e) {
                HelpTopic.databaseTemplates.show(DatabaseSettingsDialog.this);
            }
        });
        // The mnemonic is the first character of the localized mnemonic string from the JIDE
        // button bundle.
        btnHelp.setMnemonic(bundle.getString("Button.help.mnemonic").charAt(0));

        // Escape runs the cancel action and Enter runs OK, because the OK button is also the root
        // pane's default button.
        setDefaultCancelAction(btnCancel.getAction());
        setDefaultAction(btnOk.getAction());
        getRootPane().setDefaultButton(btnOk);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Copies every field and combo into the current template, then saves it through DatabaseNames.
     * An IOException is shown in a message dialog and is not rethrown, so callers such as the OK
     * action carry on.
     */
    final void saveSettings() {
        rdbms.setSystemDateFunction(systemDateField.getText());
        rdbms.setSystemTimeFunction(systemTimeField.getText());
        rdbms.setSystemTimestampFunction(systemTimestampField.getText());
        rdbms.setDateFormat(dateFormatField.getText());
        rdbms.setDatetimeFormat(datetimeFormatField.getText());
        rdbms.setTimestampFormat(timestampFormatField.getText());
        rdbms.setTableStorage(tableStorageField.getText());
        rdbms.setIndexStorage(indexStorageField.getText());
        rdbms.setStatementTerminator(statementTerminatorField.getText());
        rdbms.setQuotedNamesDelimiter(quotedDelimiterField.getText());
        rdbms.setStringDelimiter(stringDelimiterField.getText());
        rdbms.setReservedKeywords(reservedKeywordsArea.getText());
        rdbms.setUnquotedNamesCase((CaseMode) unquotedNamesCombo.getSelectedItem());
        rdbms.setQuotedNamesCase((CaseMode) quotedNamesCombo.getSelectedItem());
        try {
            DatabaseNames.saveTemplate(rdbms);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(DatabaseSettingsDialog.this, ioe, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Action
    public void addDataType() {
        // Passes null in place of an existing data type, then refreshes the table to show whatever
        // the data type dialog changed in rdbms.
        new DataTypeDialog(workspace, rdbms, null);
        dataTypeModel.fireTableDataChanged();
    }

    @Action(enabledProperty = "flagSelectedDataType")
    public void editDataType() {
        // The selected table row is used directly as the index into the template's data type list.
        // The action is enabled only while a row is selected.
        new DataTypeDialog(workspace, rdbms, rdbms.getDataTypes().get(dataTypeTable.getSelectedRow()));
        dataTypeModel.fireTableDataChanged();
    }

    @Action(enabledProperty = "flagSelectedDataType")
    public void dropDataType() {
        // Removes the selected data type from the template object at once. The file is written
        // only when saveSettings runs.
        rdbms.removeDataType(rdbms.getDataTypes().get(dataTypeTable.getSelectedRow()));
        dataTypeModel.fireTableDataChanged();
    }

    @Action
    public void addEscapeSequence() {
        new EscapeCharDialog(workspace, rdbms);
        escapeModel.fireTableDataChanged();
    }

    @Action(enabledProperty = "flagSelectedEscapeSequence")
    public void editEscapeSequence() {
        // The selected row's model position is mapped to a key by iterating the escape-char map.
        // The model row order must match the map's key iteration order.
        Character escape = (Character) rdbms.getEscapeChars().keySet().toArray()[escapeTable.convertRowIndexToModel(escapeTable.getSelectedRow())];
        new EscapeCharDialog(workspace, rdbms, escape);
        escapeModel.fireTableDataChanged();
    }

    @Action(enabledProperty = "flagSelectedEscapeSequence")
    public void dropEscapeSequence() {
        // Maps the selected row to a key in the same way as editEscapeSequence, then removes that
        // key from the template's map.
        Character o = (Character) rdbms.getEscapeChars().keySet().toArray()[escapeTable.convertRowIndexToModel(escapeTable.getSelectedRow())];
        rdbms.getEscapeChars().remove(o);
        escapeModel.fireTableDataChanged();
    }

    @Action
    public void addRdbms() {
        Object[] options = {"Connect to database", "Don't connect", "Cancel"};
        // The return value is the index of the chosen option: 0 connects and learns the types, 1
        // adds a template by name only, and 2, or -1 when the box is closed, does nothing.
        switch (JOptionPane.showOptionDialog(this,
                "New database templates can be added by connecting to the database or manual.\n" +
                        "By connecting to the database the data types will be learned automatically.",
                "New database template", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, options, options[2])) {
            case 0: {
                JOptionPane.showMessageDialog(this, "If the database is not defined in the connection list,\n" +
                        "please press 'Manage' and 'New Rdbms'.");
                learnRdbms();
                break;
            }
            // An input box returns null when cancelled, and an empty name is ignored. For a name
            // such as "X", getTemplate("X") is called, the list is rebuilt, and then "X" is
            // selected. Because refreshDatabaseList has re-attached the change listener, selecting
            // "X" loads its settings.
            case 1: {
                String rdbmsName = JOptionPane.showInputDialog(DatabaseSettingsDialog.this, "Which is name of the database ?");
                if (rdbmsName != null && rdbmsName.length() > 0) {
                    DatabaseNames.getTemplate(rdbmsName);
                    refreshDatabaseList(null);
                    databaseCombo.setSelectedItem(rdbmsName);
                }
            }
        }
        dataTypeModel.fireTableDataChanged();
        escapeModel.fireTableDataChanged();
    }

    @Action
    public void learnRdbms() {
        // A throwaway project supplies an empty connection for the connector editor. Nothing from
        // it is used unless the editor is confirmed.
        DatabaseConnection srcCon = new Project("temporary").addEmptyConnection();
        ConnectorEditor connectorEditor = new ConnectorEditor(workspace, srcCon);
        if (connectorEditor.isConfirmed()) {
            DatabaseConnection con = (DatabaseConnection) connectorEditor.getItem();
            try {
                // Learning the types can fail in many ways, so any exception is logged and shown.
                // The combo is rebuilt only on success, so that the learned database appears in
                // the list.
                con.learnDataTypes();
                refreshDatabaseList(null);
            } catch (Exception e) {
                Logger.logFailureWithThrowable("Error learning data types", e);
                ErrorDialogs.showError(DatabaseSettingsDialog.this, "Error", e.toString());
            }
        }
    }

    /**
     * Backing fields for the enabledProperty of the row-based actions. The action map reads them
     * through the isFlag getters below and follows the property-change events fired in
     * updateSelectionFlags.
     */
    boolean flagSelectedDataType = false;
    boolean flagSelectedEscapeSequence = false;

    /**
     * Each flag is true when its table has a selected row, since getSelectedRow returns -1 when
     * nothing is selected. An event is fired only when a flag actually changes, for example from
     * false to true on the first click in a table.
     */
    final void updateSelectionFlags() {
        boolean oldValue, newValue;
        oldValue = flagSelectedDataType;
        flagSelectedDataType = dataTypeTable.getSelectedRow() > -1;
        newValue = flagSelectedDataType;
        if (oldValue != newValue) firePropertyChange("flagSelectedDataType", oldValue, newValue);
        oldValue = flagSelectedEscapeSequence;
        flagSelectedEscapeSequence = escapeTable.getSelectedRow() > -1;
        newValue = flagSelectedEscapeSequence;
        if (oldValue != newValue) firePropertyChange("flagSelectedEscapeSequence", oldValue, newValue);
    }

    public boolean isFlagSelectedDataType() {
        return flagSelectedDataType;
    }

    public boolean isFlagSelectedEscapeSequence() {
        return flagSelectedEscapeSequence;
    }

    public javax.swing.Action getAction(String key) {
        ApplicationContext context = workspace.getContext();
        return context.getActionMap(this).get(key);
    }

    /**
     * Uses the same resource map as createTipLabel. It supplies the tip label and escape label
     * texts.
     */
    public ResourceMap getResourceMap() {
        ApplicationContext context = workspace.getContext();
        return context.getResourceMap(DatabaseSettingsDialog.class);
    }

}
