/*
 * Modal dialog that lists the JDBC drivers registered for the database chosen in its combo.
 * Changing the combo runs the refreshDrivers action, which rescans DriverRegistry into the drivers
 * list and tells tableModel to redraw; the table model is built with this dialog. Selecting a
 * table row sets flagCanEdit, which enables the edit and remove actions through their
 * enabledProperty. addDriver and addRdbms open AddDriverDialog for a database name. Actions and
 * resource strings come from the workspace's application context.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;
import com.alravia.dbs.tips.ui.HtmlTipBanner;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

/**
 * A dialog to define new JDBC Drivers.
 */
public class JdbcDriverManagerDialog extends StandardDialog {
    private final Workspace workspace;
    /**
     * Current rows; emptied and refilled by refreshDrivers for the selected database.
     */
    final ArrayList<JdbcDriver> drivers = new ArrayList<>();
    final DriverTableModel tableModel = new DriverTableModel(this);
    final CellStyleTable driverTable = new CellStyleTable(tableModel);
    private final JComboBox databaseCombo = new JComboBox();

    public JdbcDriverManagerDialog(final Workspace workspace) {
        // Without an open project the name is null and the combo keeps its first name selected.
        this(workspace, workspace.hasProject() ? workspace.getProject().getDbType().getName() : null);
    }

    public JdbcDriverManagerDialog(final Workspace workspace, final String selectedDatabase) {
        super(workspace.getFrame(), "Database JDBC drivers", true);
        this.workspace = workspace;
        Logger.logInfo("Open Driver Manager Dialog");

        // Filled and selected before the action listener is attached, so these setup selections do
        // not trigger refreshDrivers.
        loadDatabaseItems(selectedDatabase);
        databaseCombo.addActionListener(getAction("refreshDrivers"));
        driverTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(final ListSelectionEvent e) {
                        // Skips the interim events of a drag, so updateEditState runs once per
                        // settled selection.
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        updateEditState();
                    }
                }
        );
        updateEditState();
        TableUtils.autoResizeAllColumns(driverTable, new int[]{30, 80, 200}, true);
        driverTable.setShowGrid(true);
        setResizable(true);
        setForeground(Color.BLACK);
        pack();
        setLocationRelativeTo(workspace.getFrame());
        // The dialog is modal, so this call blocks until it is closed.
        setVisible(true);
    }

    public JComponent createBannerPanel() {
        // Banner text comes from the tipsPanel.text key of this class's resource map.
        return new HtmlTipBanner(getResourceMap().getString("tipsPanel.text"), true);
    }

    public JComponent createContentPanel() {
        JPanel namePanel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        namePanel.add(new JLabel("Database"), "0,0,l,c");
        namePanel.add(databaseCombo, "1,0,l,c");
        namePanel.add(new JideButton(getAction("addRdbms")), "2,0,l,c");
        namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Fills the table once while the content is built, before any combo change.
        refreshDrivers();
        JScrollPane tableScroller = new JScrollPane(driverTable);
        tableScroller.setPreferredSize(new Dimension(800, 350));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        buttonPanel.add(new JideButton(getAction("addDriver")));
        buttonPanel.add(new JideButton(getAction("editDriver")));
        buttonPanel.add(new JideButton(getAction("removeDriver")));

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(SwingBorders.titledBorder("Drivers"));
        panel.add(tableScroller, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout());
        content.add(namePanel, BorderLayout.NORTH);
        content.add(panel, BorderLayout.CENTER);
        return content;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton helpButton = new JButton();
        okButton.setName(ButtonNames.OK);
        helpButton.setName(ButtonNames.HELP);
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);
        ResourceBundle resourceBundle = ButtonResources.getResourceBundle(Locale.getDefault());
        helpButton.setAction(new AbstractAction(resourceBundle.getString("Button.help")) {
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                HelpTopic.connectToDatabaseURL.show(JdbcDriverManagerDialog.this);
            }
        });
        okButton.setAction(new AbstractAction("Close") {
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                dispose();
            }
        });
        // The mnemonic is the first character of the localized help mnemonic string.
        helpButton.setMnemonic(resourceBundle.getString("Button.help.mnemonic").charAt(0));
        // The same close action is bound as the default and the cancel action, so Enter and Escape
        // both just dispose the dialog.
        setDefaultCancelAction(okButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    final void loadDatabaseItems(final String selectedDatabase) {
        // Names already present are not added again, so a second call does not add duplicate names.
        for (String name : (Collection<String>) DatabaseNames.getNames()) {
            if (((DefaultComboBoxModel) databaseCombo.getModel()).getIndexOf(name) < 0)
                databaseCombo.addItem(name);
        }
        // Null leaves the selection alone; once the listener is attached, selecting here also
        // fires refreshDrivers.
        if (selectedDatabase != null)
            databaseCombo.setSelectedItem(selectedDatabase);
    }

    /**
     * Index 2 is the URL pattern column that editDriver opens for editing.
     */
    static final String[] columnHeaders = {
            "Driver files (.jar)", "Driver Class", "URL Pattern ( editable )"
    };

    /**
     * flagCanEdit is true exactly while a row is selected; the event fires only on a change, and
     * that event is what updates the enabled state of the actions bound to it.
     */
    final void updateEditState() {
        final boolean wasEditable = flagCanEdit;
        flagCanEdit = driverTable.getSelectedRow() > -1;
        if (wasEditable != flagCanEdit)
            firePropertyChange("flagCanEdit", wasEditable, flagCanEdit);
    }

    @Action
    public void refreshDrivers() {
        // An open cell edit is stopped first, so it ends against the rows it was started on rather
        // than on the refilled list.
        if (driverTable.getCellEditor() != null)
            driverTable.getCellEditor().stopCellEditing();
        drivers.clear();
        // The folder is read again, so jars added or deleted there show.
        DriverRegistry.loadDrivers((String) databaseCombo.getSelectedItem());
        drivers.addAll(DriverRegistry.getDrivers((String) databaseCombo.getSelectedItem()));
        // Fired after the list is whole again, so the table redraws all rows from the new data.
        tableModel.fireTableDataChanged();
    }

    @Action
    public void addDriver() {
        final String databaseName = (String) databaseCombo.getSelectedItem();
        new AddDriverDialog(JdbcDriverManagerDialog.this, workspace, this, databaseName);
    }

    @Action
    public void addRdbms() {
        final String rdbmsName = JOptionPane.showInputDialog(JdbcDriverManagerDialog.this,
                "Rdbms name", "Define New Rdbms", JOptionPane.QUESTION_MESSAGE);
        // Null when the input dialog is cancelled; an empty name is ignored too, while a blank but
        // non-empty name passes.
        if (rdbmsName != null && rdbmsName.length() > 0) {
            Object[] options = {"Yes", "No"};
            int answer = JOptionPane.showOptionDialog(JdbcDriverManagerDialog.this,
                    "The vendor '" + rdbmsName + "' will be available as soon as you will add a JDBC driver.\n" +
                            "Continue and add the JDBC driver now ?\n" +
                            "The driver is a .jar file which can be found in the database software or on the vendor website.",
                    "Confirmation dialog",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,     //icon
                    options,  //button titles
                    options[0] //default button title
            );
            // 'Yes' is index 0 and so equals YES_OPTION; 'No' or closing the prompt skips the
            // driver dialog.
            if (JOptionPane.YES_OPTION == answer) {
                new AddDriverDialog(JdbcDriverManagerDialog.this, workspace, this, rdbmsName);
            }
            // The new name is added and selected whether or not a driver was added.
            loadDatabaseItems(rdbmsName);
        }
    }

    @Action(enabledProperty = "flagCanEdit")
    public void editDriver() {
        // Opens the URL pattern cell of the selected row; the action is enabled only while a row
        // is selected, so the index is not -1.
        driverTable.editCellAt(driverTable.getSelectedRow(), 2);
    }

    @Action(enabledProperty = "flagCanEdit")
    public void removeDriver() {
        // Shows the removeDriverMessage.text resource and leaves the drivers list unchanged.
        JOptionPane.showMessageDialog(this, getResourceMap().getString("removeDriverMessage.text"));
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public javax.swing.Action getAction(String actionName) {
        // Looks up the @Action method of this name in the action map the application context
        // builds for this dialog.
        return workspace.getContext().getActionMap(this).get(actionName);
    }

    /**
     * Starts false, matching an empty selection; only updateEditState changes it, and it fires the
     * property change for the action bindings.
     */
    private boolean flagCanEdit = false;

    /**
     * Used by actions
     */
    public boolean isFlagCanEdit() {
        return flagCanEdit;
    }

    public ResourceMap getResourceMap() {
        // Holds the tipsPanel.text and removeDriverMessage.text strings used above.
        return workspace.getContext().getResourceMap(JdbcDriverManagerDialog.class);
    }
}
