/*
 * Lets the user create an index on a table, optionally starting with one column, or edit an
 * existing index, then checks and applies the result. The three constructors fill the name, column
 * list, description and storage text and then show the dialog. createContentPanel builds the name
 * field, the type radios, the column table with add, remove and reorder actions, and a storage
 * tab. The ordered columns list is the shared state: the action methods change it and refresh
 * columnsModel, and updateFlags turns the table selection into the flags that enable those
 * actions. checkInput validates the input and execute builds or updates the index and hands the
 * old and new versions to addDiff.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.FormatRadioButton;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

/**
 * Dialog for creating or editing a table index.
 */
public class IndexEditor extends AbstractSyncDiff implements EditorDialog {

    /**
     * Null when creating an index and set when editing. The validation checks compare against it
     * so the edited index never conflicts with itself.
     */
    private final Index index;
    private final TableLayout table;

    /**
     * Raw list of Column objects in index order. It is package-visible, and this order is the
     * order execute adds the columns to the index.
     */
    final ArrayList columns = new ArrayList(); // Columns of the index, in order
    private final JTextField nameField = new JTextField();
    /**
     * These initialisers call getResourceMap, which needs the workspace from the superclass; Java
     * runs the superclass constructor before field initialisers.
     */
    private final FormatRadioButton normalRadio = new FormatRadioButton(getResourceMap().getString("normalRadio.text"), getResourceMap().getString("normalRadio.tip"));
    private final FormatRadioButton uniqueRadio = new FormatRadioButton(getResourceMap().getString("uniqueRadio.text"), getResourceMap().getString("uniqueRadio.tip"));
    private final FormatRadioButton primaryKeyRadio = new FormatRadioButton(getResourceMap().getString("primaryKeyRadio.text"), getResourceMap().getString("primaryKeyRadio.tip"));

    /**
     * The model is given this editor. Every method that changes columns calls fireTableDataChanged
     * on it afterwards so the table stays in step.
     */
    private final IndexColumnsModel columnsModel = new IndexColumnsModel(this);
    private final JTable columnTable = new JTable(columnsModel);
    private final JTextArea descriptionArea = new JTextArea();
    private final JTextArea storageArea = new JTextArea();


    /**
     * These flags back the enabledProperty of the remove, up and down actions. updateFlags fires a
     * property change whenever one of them flips, so the buttons enable and disable with the
     * selection.
     */
    private boolean flagCanRemove = false;
    private boolean flagCanUp = false;
    private boolean flagCanDown = false;

    /**
     * Creates a new index on the whole table, starting with no columns.
     */
    public IndexEditor(Workspace workspace, TableLayout table, boolean diffEnabled) {
        super(workspace, "Create index on table " + table.getName(), diffEnabled);
        index = null;

        this.table = table;

        if(workspace.isFlagAutoLetterCases()){
            CaseFilter.install( nameField, table.schema.project.getDbType().getLetterCase() );
        }

        // For a table named Orders, the base name Idx_Orders is passed to the schema's
        // uniqueIndexName, and the result is preselected so typing replaces it.
        nameField.setText(table.schema.uniqueIndexName("Idx_" + table.getName()));
        nameField.selectAll();


        // A new index starts with the dialect's default index storage text.
        storageArea.setText(workspace.getProject().getDialect().getIndexStorage());

        setInitFocusedComponent(nameField);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    /**
     * Creates a new index with the given column already in the list, and builds the suggested name
     * from the column name instead of the table name.
     */
    public IndexEditor(Workspace workspace, Column column, boolean diffEnabled) {
        super(workspace, "Create index on table " + column.getTable().getName(), diffEnabled);
        index = null;

        table = (TableLayout) column.getTable();

        columns.add(column);

        if(workspace.isFlagAutoLetterCases()){
            CaseFilter.install( nameField, table.schema.project.getDbType().getLetterCase() );
        }

        nameField.setText(table.schema.uniqueIndexName("Idx_" + column.getName()));
        nameField.selectAll();


        storageArea.setText(workspace.getProject().getDialect().getIndexStorage());

        setInitFocusedComponent(nameField);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    /**
     * Edits an existing index and prefills every field from it.
     */
    public IndexEditor(Workspace workspace, Index index, boolean diffEnabled) {
        super(workspace, "Edit index on table " + index.getTable().getName(), diffEnabled);
        this.index = index;
        table = index.getTable();
        DatabaseDialect dialect = table.schema.project.getDbType();

        // Renaming depends on the DDL support for the index's type. For example, a UNIQUE index on
        // a dialect whose uniqueDdl has no rename SQL gives false, so with diffs enabled the name
        // field is disabled. NORMAL falls through into default, which does nothing more.
        boolean canRename = true;
        switch (index.getType()) {
            case UNIQUE:
                canRename = dialect.uniqueDdl().hasRenameSql();
                break;
            case PRIMARY_KEY:
                canRename = dialect.primaryKeyDdl().hasRenameSql();
                break;
            case NORMAL:
                canRename = dialect.indexDdl().hasRenameIndexStatement();
            default:
                break;
        }
        // The name stays editable when diffs are disabled, or when the dialect
        // supports the index's current type.
        nameField.setEnabled( !diffEnabled || canRename );
        // The primary key radio stays usable only when the index already is a primary key. A
        // normal or unique index can't be turned into a primary key here, but a primary key can be
        // switched to unique or normal.
        if (index.getType() != IndexType.PRIMARY_KEY) {
            primaryKeyRadio.setEnabled(false);
        }
        nameField.setText(index.getName());
        if(workspace.isFlagAutoLetterCases()){
            CaseFilter.install( nameField, table.schema.project.getDbType().getLetterCase() );
        }
        // The columns go into the editor's own list. The index's column list is only rebuilt in
        // execute.
        columns.addAll(index.getColumns());
        descriptionArea.setText(index.getDescription());
        storageArea.setText( index.getStorage() );

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {

        setForeground(Color.BLACK);

        nameField.setColumns(20);

        // Grouping the inner radio of each FormatRadioButton makes the three types mutually
        // exclusive. Normal is the default, and an edited index's type then overrides it.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(primaryKeyRadio.radio);
        buttonGroup.add(uniqueRadio.radio);
        buttonGroup.add(normalRadio.radio);
        normalRadio.setSelected(true);

        if (index != null) {
            switch (index.getType()) {
                case UNIQUE:
                    uniqueRadio.setSelected(true);
                    break;
                case PRIMARY_KEY:
                    primaryKeyRadio.setSelected(true);
                    break;
                case NORMAL:
                    normalRadio.setSelected(true);
                    break;
            }
        }


        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-2, -1}, {-2, -1, -2}}));
        panel.add(new TipLabel(getResourceMap().getString("nameLabel.text"), getResourceMap().getString("nameLabel.tip")), "0, 0, r, c");
        panel.add(nameField, "1, 0, f, c");

        panel.add(new JLabel("Description"), "0, 1, r, c");
        panel.add(new JScrollPane(descriptionArea), "1, 1, f, f");
        descriptionArea.setRows(7);

        columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Events where the value is still adjusting are skipped, so the flags are recomputed once
        // per finished selection change.
        columnTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) return;
                updateFlags();
            }
        });

        JPanel propertiesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        propertiesPanel.add(new JideButton(getAction("addColumn")));
        propertiesPanel.add(new JideButton(getAction("removeColumn")));
        propertiesPanel.add(new JideButton(getAction("upColumn")));
        propertiesPanel.add(new JideButton(getAction("downColumn")));

        JPanel typePanel = new JPanel();
        typePanel.add(new JLabel("Index type"));
        typePanel.add(normalRadio);
        typePanel.add(uniqueRadio);
        typePanel.add(primaryKeyRadio);

        JPanel definitionPanel = new JPanel();
        definitionPanel.setLayout(new JideBoxLayout(definitionPanel, JideBoxLayout.Y_AXIS, 7));
        definitionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        definitionPanel.add(typePanel);
        definitionPanel.add(new JLabel("Indexed columns") );
        definitionPanel.add(columnTable);
        definitionPanel.add( propertiesPanel );

        JPanel storagePanel = new JPanel(new PaddedTableLayout( new double[][]{{-1},{-2,-1}}));
        storagePanel.add(new JLabel(getResourceMap().getString("storageLabel.text") ), "0,0,l,c");
        storagePanel.add(new JScrollPane(storageArea), "0,1,f,f");
        storagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JideTabbedPane tabs = new JideTabbedPane();
        tabs.addTab("Definition", definitionPanel);
        tabs.addTab("Storage", storagePanel);
        tabs.setSelectedIndex(0);

        panel.add( tabs, "0, 2, 1, 2, f, f");
        // Refreshes the table so it shows whatever the columns list holds at this point.
        columnsModel.fireTableDataChanged();

        if (index != null) {
            setTitle("Edit index");
        }

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        setInitFocusedComponent(nameField);

        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = createOkCancelHelpPanel(HelpTopic.databaseIndex);
        // Makes Enter in the dialog press OK.
        getRootPane().setDefaultButton((JButton) buttonPanel.getButtonByName("OK"));
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {

        if (columns.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please add at least one column to the index.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Another index with exactly these columns is rejected. The edited index itself is
        // allowed, so saving it unchanged passes.
        Index sameColumnsIndex = table.findIndex(columns);
        if (sameColumnsIndex != null && sameColumnsIndex != index) {
            JOptionPane.showMessageDialog(this, "This column is already indexed using index\n" + sameColumnsIndex, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // getPrimaryOrUniqueKey may return a unique key, so the type is checked too. Only a
        // different index that really is a primary key blocks choosing Primary Key.
        Index primaryOrUnique = table.getPrimaryOrUniqueKey();
        if (primaryKeyRadio.isSelected() && primaryOrUnique != null && primaryOrUnique != index
                && primaryOrUnique.getType() == IndexType.PRIMARY_KEY) {
            JOptionPane.showMessageDialog(this,
                    "The table already has one Primary Key.\nA table may have only one Primary Key.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String name = nameField.getText();
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this, "Please set the index name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // Index names must be unique across every table in the container, not only this table.
        // Keeping the edited index's own name passes because the match is that same index.
        for (TableLayout t : table.getTableContainer().tables) {
            Index idx = t.getIndexes().getByName(name);
            if (idx != null && idx != index) {
                JOptionPane.showMessageDialog(this, "Please choose a different name.\n An index with this name already exists.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                nameField.requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() {
        String name = nameField.getText();


        // A primary key needs NOT NULL columns, so each nullable column prompts the user. Yes
        // makes it mandatory, through a mandatory copy recorded as a column diff when diffs are
        // on, or directly otherwise. No leaves the column nullable and the index is still saved.
        if (primaryKeyRadio.isSelected()) {
            for (Object columnObject : columns) {
                Column column = (Column) columnObject;
                if (!column.isMandatory()) {
                    int answer = JOptionPane.showConfirmDialog(this, "The Primary Key indexes requires their columns to be NOT NULL.\n'" + column
                            + "' is nullable.\n" + "Set it NOT NULL ?", "Question", JOptionPane.YES_NO_OPTION);
                    if (answer == JOptionPane.YES_OPTION) {
                        if (diffEnabled) {
                            Column aCopy = new Column(table, column.getName());
                            aCopy.copyFrom(column);
                            aCopy.setMandatory(true);
                            addDiff(table, column, aCopy);
                        } else {
                            column.setMandatory(true);
                        }
                    }
                }
            }
        }

        // With diffs on, a fresh Index is built and the original stays untouched. Otherwise the
        // edited index is changed in place, or a new one is added to the table.
        Index alteredIndex = diffEnabled ? new Index(table, name) : index != null ? index : table.addIndex(name);
        // The rename is needed for the in-place case, where the existing index still has its old
        // name.
        alteredIndex.rename(name);

        String description = descriptionArea.getText();
        if (description != null && description.length() > 0) {
            alteredIndex.setDescription(description);
        }

        // The index's columns are replaced wholesale by the editor's list, keeping its order.
        alteredIndex.clearColumns();
        for (Object columnObject : columns) {
            alteredIndex.addColumn((Column) columnObject);
        }
        // Refreshed once it has its columns: an index without columns counts as deleted.
        alteredIndex.refresh();
        if (primaryKeyRadio.isSelected()) {
            alteredIndex.setType(IndexType.PRIMARY_KEY);
        } else if (uniqueRadio.isSelected()) {
            alteredIndex.setType(IndexType.UNIQUE);
        } else {
            alteredIndex.setType(IndexType.NORMAL);
        }
        alteredIndex.setStorage( storageArea.getText() );

        // Passes the original index, null when creating, together with the altered one.
        addDiff(table, index, alteredIndex);
    }

    @Override
    public void onReset() {
        Index namedIndex = table.indexes.getByName( nameField.getText() );
        namedIndex.setStorage( storageArea.getText() );
    }

    /**
     * Returns the edited index, or null while creating one. getItem returns the same value.
     */
    public Diagram getDiagram() {
        return index;
    }

    public void close() {
        dispose();
    }

    /**
     * Example with three columns: row 2 selected gives remove true, up true and down false,
     * because 2 < 2 fails. No selection (row -1) makes all three false.
     */
    final void updateFlags() {
        int row = this.columnTable.getSelectedRow();
        int size = columns.size();

        boolean old = flagCanRemove;
        flagCanRemove = row > -1;
        if (old != flagCanRemove) {
            firePropertyChange("flagCanRemove", old, flagCanRemove);
        }
        old = flagCanUp;
        flagCanUp = row > 0;
        if (old != flagCanUp) {
            firePropertyChange("flagCanUp", old, flagCanUp);
        }
        old = flagCanDown;
        flagCanDown = row > -1 && row < size - 1;
        if (old != flagCanDown) {
            firePropertyChange("flagCanDown", old, flagCanDown);
        }
    }

    @Action
    public void addColumn() {
        // Offers only the table's columns not already in the index. Cancelling the chooser returns
        // null and nothing changes.
        ArrayList cols = new ArrayList();
        for (Object c : table.getColumns()) {
            if (!columns.contains(c)) {
                cols.add(c);
            }
        }
        Column c;
        if ((c = (Column) JOptionPane.showInputDialog(this, "Column", "Add", JOptionPane.INFORMATION_MESSAGE, null, cols.toArray(), null)) != null) {
            columns.add(c);
            columnsModel.fireTableDataChanged();
            pack();
        }
    }

    @Action(enabledProperty = "flagCanRemove")
    public void removeColumn() {
        if (JOptionPane.showConfirmDialog(this, "Remove selected columns ?", "Confirm", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            // Rows are removed from the highest index down, so removing one doesn't shift the
            // positions of those still to be removed.
            int[] rows = columnTable.getSelectedRows();
            for (int i = rows.length - 1; i > -1; i--) {
                columns.remove(rows[i]);
            }
            columnsModel.fireTableDataChanged();
            pack();
        }

    }

    @Action(enabledProperty = "flagCanUp")
    public void upColumn() {
        int row = columnTable.getSelectedRow();
        if (row > 0) {
            // The column is swapped with its neighbour by remove and reinsert. A full data-changed
            // event clears the JTable selection, so the moved row is selected again so it can be
            // moved repeatedly.
            Column column = (Column) columns.remove(row);
            columns.add(row - 1, column);
            columnsModel.fireTableDataChanged();
            pack();
            columnTable.setRowSelectionInterval(row - 1, row - 1);
        }
    }

    @Action(enabledProperty = "flagCanDown")
    public void downColumn() {
        int row = columnTable.getSelectedRow();
        // Acts only when a row is selected and it isn't already the last row.
        if (row > -1 && row < columns.size() - 1) {
            Column column = (Column) columns.remove(row);
            columns.add(row + 1, column);
            columnsModel.fireTableDataChanged();
            pack();
            columnTable.setRowSelectionInterval(row + 1, row + 1);
        }
    }

    public javax.swing.Action getAction(String key) {
        return getWorkspace().getContext().getActionMap(this).get(key);
    }

    private ResourceMap getResourceMap() {
        return getWorkspace().getContext().getResourceMap(IndexEditor.class);
    }

    public boolean isFlagCanRemove() {
        return flagCanRemove;
    }

    public boolean isFlagCanDown() {
        return flagCanDown;
    }

    public boolean isFlagCanUp() {
        return flagCanUp;
    }

    @Override
    public ColumnProvider getItem() {
        return getDiagram();
    }
}
