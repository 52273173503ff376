/*
 * Keeps the column pairs of a foreign key in two parallel lists, localColumns and
 * referencedColumns, which the pairs table shows, addColumns and removeColumns change, and execute
 * turns into the key's pairs. Three constructors cover a new key on a table, a new key seeded with
 * one pair from a diagram drop, and an existing key; each sets the name, the referenced table and
 * any pairs before showing the dialog. Choosing another table in the combo empties both lists.
 * updateFlags keeps flagCanRemove in step with the table selection and fires the property change
 * that the removeColumns action's enabledProperty watches. execute relies on checkInput having
 * ensured a referenced table and at least one pair.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.application.Action;

/**
 * Dialog for creating or editing a foreign key of a table: the referenced table, the pairs of
 * local and referenced columns, and the delete and update rules. With diffEnabled the key is
 * recorded as a diff against the original, like the index editor does.
 */
public class ForeignKeyEditor extends AbstractSyncDiff implements EditorDialog {

    /**
     * Null when a new foreign key is created.
     */
    private final ForeignKey foreignKey;
    /**
     * The table holding the foreign key; a view holds virtual foreign keys.
     */
    final DiagramTable entity;
    /**
     * The referenced table; null until the user picks one for a new key.
     */
    DiagramTable targetEntity;

    /**
     * The pairs of the key, in order: localColumns.get(i) references referencedColumns.get(i).
     */
    final ArrayList<Column> localColumns = new ArrayList<>();
    /**
     * Always the same length as localColumns: every change in this class adds or removes at the
     * same index in both lists.
     */
    final ArrayList<Column> referencedColumns = new ArrayList<>();

    private final JTextField nameField = new JTextField();
    /**
     * Filled in createContentPanel with the tables of all schemas of the project.
     */
    private final JComboBox targetCombo = new JComboBox();
    /**
     * Both rule combos list every ForeignKeyAction; a new key starts on the first value, an edited
     * key on its stored rules.
     */
    private final JComboBox onDeleteCombo = new JComboBox(ForeignKeyAction.values());
    private final JComboBox onUpdateCombo = new JComboBox(ForeignKeyAction.values());
    private final JTextArea descriptionArea = new JTextArea();
    private final ColumnPairsModel pairsModel = new ColumnPairsModel();
    private final JTable pairsTable = new JTable(pairsModel);

    /**
     * True only while a row of the pairs table is selected; the removeColumns action reads it
     * through isFlagCanRemove.
     */
    private boolean flagCanRemove = false;

    public ForeignKeyEditor(Workspace workspace, DiagramTable table, boolean diffEnabled) {
        super(workspace, "Create foreign key on table " + table.getName(), diffEnabled);
        this.foreignKey = null;
        this.entity = table;
        this.targetEntity = null;
        // The suggestion is Fk_ plus the table name, e.g. Fk_orders for orders, made unique among
        // the schema's relation names.
        nameField.setText(table.getSchema().uniqueRelationName("Fk_" + table.getName()));
        nameField.selectAll();
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, table.getSchema().project.getDbType().getLetterCase());
        }
        setInitFocusedComponent(nameField);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    /**
     * A new foreign key from the column to the referenced column, as a drop of one column onto
     * another in the diagram asks for; more pairs can be added before OK.
     */
    public ForeignKeyEditor(Workspace workspace, Column column, Column referencedColumn, boolean diffEnabled) {
        super(workspace, "Create foreign key on table " + column.getTable().getName(), diffEnabled);
        this.foreignKey = null;
        this.entity = column.getTable();
        // Setting the referenced table here makes the combo start on it, so the seeded pair is
        // kept and can be completed with more pairs.
        this.targetEntity = referencedColumn.getTable();
        localColumns.add(column);
        referencedColumns.add(referencedColumn);
        nameField.setText(entity.getSchema().uniqueRelationName("Fk_" + entity.getName()));
        nameField.selectAll();
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, entity.getSchema().project.getDbType().getLetterCase());
        }
        setInitFocusedComponent(nameField);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    public ForeignKeyEditor(Workspace workspace, ForeignKey foreignKey, boolean diffEnabled) {
        super(workspace, "Edit foreign key on table " + foreignKey.getSourceTable().getName(), diffEnabled);
        this.foreignKey = foreignKey;
        this.entity = foreignKey.getSourceTable();
        this.targetEntity = foreignKey.getTargetTable();
        nameField.setText(foreignKey.getName());
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, entity.getSchema().project.getDbType().getLetterCase());
        }
        // The lists receive the key's columns in their order, so pair i matches column i of each
        // side; the key's own lists are untouched until execute.
        for (Object column : foreignKey.getColumns()) {
            localColumns.add((Column) column);
        }
        for (Object column : foreignKey.getTargetColumns()) {
            referencedColumns.add((Column) column);
        }
        onDeleteCombo.setSelectedItem(foreignKey.getOnDelete());
        onUpdateCombo.setSelectedItem(foreignKey.getOnUpdate());
        descriptionArea.setText(foreignKey.getDescription());

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        nameField.setColumns(20);

        // Every table of every schema of the project may be referenced, the own table included.
        for (Schema schema : entity.getSchema().project.schemes) {
            for (Object table : schema.tables) {
                targetCombo.addItem(table);
            }
        }
        // The selection is set before the listener is added, so this initial choice never clears
        // the seeded or loaded pairs; for a new key without a table it is null, and checkInput
        // asks for one.
        targetCombo.setSelectedItem(targetEntity);
        // The pairs point to columns of the referenced table, so they are cleared when the user
        // picks another table.
        targetCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DiagramTable selected = (DiagramTable) targetCombo.getSelectedItem();
                // Compared by identity: picking the table that is already referenced fires an
                // event but keeps the pairs.
                if (selected != targetEntity) {
                    targetEntity = selected;
                    localColumns.clear();
                    referencedColumns.clear();
                    pairsModel.fireTableDataChanged();
                    updateFlags();
                }
            }
        });

        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-2, -1}, {-2, -2, -1, -2}}));
        panel.add(new TipLabel("Name", "<html>The foreign key name, unique in the table."), "0, 0, r, c");
        panel.add(nameField, "1, 0, f, c");
        panel.add(new JLabel("References table"), "0, 1, r, c");
        panel.add(targetCombo, "1, 1, f, c");
        panel.add(new JLabel("Description"), "0, 2, r, t");
        panel.add(new JScrollPane(descriptionArea), "1, 2, f, f");
        descriptionArea.setRows(4);

        // Single selection, so removeColumns always removes exactly the one selected row.
        pairsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pairsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a mouse drag are skipped; the flag is updated once
                // the selection settles.
                if (e.getValueIsAdjusting()) return;
                updateFlags();
            }
        });
        JScrollPane pairsScroll = new JScrollPane(pairsTable);
        pairsScroll.setPreferredSize(new Dimension(400, 120));

        JPanel pairsButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        // The buttons take their actions from the application action map, so the remove button
        // follows flagCanRemove through the enabledProperty of removeColumns.
        pairsButtons.add(new JideButton(getAction("addColumns")));
        pairsButtons.add(new JideButton(getAction("removeColumns")));

        JPanel rulesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        rulesPanel.add(new JLabel("On delete"));
        rulesPanel.add(onDeleteCombo);
        rulesPanel.add(new JLabel("On update"));
        rulesPanel.add(onUpdateCombo);

        JPanel definitionPanel = new JPanel();
        definitionPanel.setLayout(new JideBoxLayout(definitionPanel, JideBoxLayout.Y_AXIS, 7));
        definitionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        definitionPanel.add(new JLabel("Column pairs"));
        definitionPanel.add(pairsScroll, JideBoxLayout.VARY);
        definitionPanel.add(pairsButtons);
        definitionPanel.add(rulesPanel);

        JideTabbedPane tabs = new JideTabbedPane();
        tabs.addTab("Definition", definitionPanel);
        tabs.setSelectedIndex(0);
        // The tabs fill row 3 across both columns, the label column and the field column.
        panel.add(tabs, "0, 3, 1, 3, f, f");

        // Tells the pairs table to read the pairs the constructor put into the lists.
        pairsModel.fireTableDataChanged();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = createOkCancelHelpPanel(HelpTopic.databaseFk);
        getRootPane().setDefaultButton((JButton) buttonPanel.getButtonByName("OK"));
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {
        String name = nameField.getText();
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this, "Please set the foreign key name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // The key being edited is excluded, so it may keep its own name.
        Object other = entity.getForeignKeys().getByName(name);
        if (other != null && other != foreignKey) {
            JOptionPane.showMessageDialog(this, "Please choose a different name.\n A foreign key with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        if (targetEntity == null) {
            JOptionPane.showMessageDialog(this, "Please choose the referenced table.", "Error", JOptionPane.ERROR_MESSAGE);
            targetCombo.requestFocus();
            return false;
        }
        // Only localColumns is checked, since both lists always have the same length.
        if (localColumns.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please add at least one pair of columns.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * In diff mode a detached key is filled and diffed against the original; its first column
     * pair sets its target, so the referenced table does not list the copy. Otherwise the key is
     * edited in place, or added to the table when creating.
     */
    @Override
    public void execute() {
        String name = nameField.getText();
        ForeignKey key;
        if (diffEnabled) {
            key = new ForeignKey(entity, name);
        } else {
            if (foreignKey != null) {
                key = foreignKey;
                key.rename(name);
            } else {
                key = entity.addForeignKey(name);
            }
            // When the referenced table is unchanged, the key's column lists are emptied here, so
            // after the loop the key holds exactly the pairs shown in the dialog.
            if (key.getTargetTable() != targetEntity) {
                key.setTargetTable(targetEntity);
            } else {
                key.getColumns().clear();
                key.getTargetColumns().clear();
            }
        }
        // Pairs are added by index, e.g. local [a, b] and referenced [x, y] give a→x and b→y.
        for (int i = 0; i < localColumns.size(); i++) {
            key.addColumnPair(localColumns.get(i), referencedColumns.get(i));
        }
        key.setOnDelete((ForeignKeyAction) onDeleteCombo.getSelectedItem());
        key.setOnUpdate((ForeignKeyAction) onUpdateCombo.getSelectedItem());
        String description = descriptionArea.getText();
        // An empty description leaves any existing description unchanged, as in the index editor.
        if (description != null && description.length() > 0) {
            key.setDescription(description);
        }
        // Only the live key is refreshed; the diff copy is not part of the table.
        if (!diffEnabled) {
            key.refresh();
        }
        // When editing without diff mode both sides of the diff are the same object; when creating
        // the old side is null.
        addDiff(entity, foreignKey, key);
    }

    /**
     * Asks for one more pair; only columns not yet used on their side are offered.
     */
    @Action
    public void addColumns() {
        // Without a referenced table there would be no columns to offer on the referenced side.
        if (targetEntity == null) {
            JOptionPane.showMessageDialog(this, "Please choose the referenced table first.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Each side offers only its unused columns, e.g. a table with id, name and owner_id whose
        // localColumns holds owner_id offers id and name.
        ArrayList<Column> local = new ArrayList<>();
        for (Object column : entity.getColumns()) {
            if (!localColumns.contains(column)) local.add((Column) column);
        }
        ArrayList<Column> referenced = new ArrayList<>();
        for (Object column : targetEntity.getColumns()) {
            if (!referencedColumns.contains(column)) referenced.add((Column) column);
        }
        ForeignKeyColumnsDialog dialog = new ForeignKeyColumnsDialog(this, this, local, referenced);
        // A pair is added only when the dialog reports both a local and a referenced column;
        // otherwise the lists stay as they were.
        if (dialog.getLocalColumn() != null && dialog.getReferenceColumn() != null) {
            localColumns.add(dialog.getLocalColumn());
            referencedColumns.add(dialog.getReferenceColumn());
            pairsModel.fireTableDataChanged();
            updateFlags();
        }
    }

    @Action(enabledProperty = "flagCanRemove")
    public void removeColumns() {
        // getSelectedRow is -1 when nothing is selected; otherwise the row is the same index in
        // both lists.
        int row = pairsTable.getSelectedRow();
        if (row > -1) {
            localColumns.remove(row);
            referencedColumns.remove(row);
            pairsModel.fireTableDataChanged();
            // updateFlags rereads the selection after the refresh, so the remove action's enabled
            // state matches the table again.
            updateFlags();
        }
    }

    final void updateFlags() {
        // The event fires only on an actual change, e.g. false to true when a first row is
        // selected, but not when the selection moves from row 0 to row 1.
        boolean old = flagCanRemove;
        flagCanRemove = pairsTable.getSelectedRow() > -1;
        if (old != flagCanRemove) {
            firePropertyChange("flagCanRemove", old, flagCanRemove);
        }
    }

    public boolean isFlagCanRemove() {
        return flagCanRemove;
    }

    public javax.swing.Action getAction(String key) {
        // Looks the action up by name in the map the application context builds for this dialog;
        // addColumns and removeColumns are the names of its @Action methods.
        return getWorkspace().getContext().getActionMap(this).get(key);
    }

    public ForeignKey getForeignKey() {
        return foreignKey;
    }

    @Override
    public ColumnProvider getItem() {
        // Null for a new key, even after execute, because foreignKey is final and only the edit
        // constructor sets it.
        return getForeignKey();
    }

    /**
     * The column pairs: the local column and the referenced column of each.
     */
    private class ColumnPairsModel extends AbstractTableModel {

        @Override
        public String getColumnName(int column) {
            // Column 0 shows the local column; any other index shows the referenced one.
            return column == 0 ? "Column" : "References";
        }

        @Override
        public int getRowCount() {
            return localColumns.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Both cells read the lists live by row, which relies on the two lists having the same
            // length.
            return columnIndex == 0 ? localColumns.get(rowIndex) : referencedColumns.get(rowIndex);
        }
    }
}
