/*
 * Builds and shows a modal dialog that converts the column types of a project to a chosen target
 * database dialect. The constructor gathers the distinct column types across all project tables
 * and proposes a target type for each. It then shows the dialog, which blocks until closed because
 * it is modal. The table lists each source type with its proposed target, and the target can be
 * changed through a combo of the dialect's types. Rows whose type had no name match are
 * highlighted. The convert action checks that every source type has a target, rewrites all columns
 * through typeMapping, can reset table storage, and then switches the project's dialect.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.tips.ui.TipBanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.application.Action;

public class ChangeRdbmsDialog extends StandardDialog {

    /**
     * Background for rows whose source type found no exact or prefix name match; it shows only
     * where the renderer makes the cell opaque.
     */
    static final Color highlightColor = new Color(0xFBF0E1);

    private final Workspace workspace;
    final Project project;
    final DatabaseDialect targetRdbms;

    private final JTable table;

    /**
     * Maps each source type to its proposed target; a value stays null when no rule matched, and
     * the convert action refuses to run while any value is null.
     */
    final HashMap<DataType, DataType> typeMapping = new HashMap<DataType, DataType>();
    /**
     * Distinct source types in first-seen order; the renderer looks up this list by row number, so
     * row i is taken to show entry i.
     */
    final List<DataType> sourceTypes = new ArrayList<>();
    /**
     * Source types with no exact or prefix name match, even when a type-code rule later found a
     * target; used only to decide which rows are highlighted.
     */
    final List<DataType> unmappedTypes = new ArrayList<>();

    private final JComboBox typeCombo = new JComboBox<>();
    /**
     * Starts ticked; its label is set later, when the content panel is built.
     */
    final JCheckBox overwriteCheckBox = new JCheckBox("", true);

    public ChangeRdbmsDialog(Workspace workspace, Project project, DatabaseDialect targetRdbms) {
        super(workspace.getFrame(), "Convert project to " + targetRdbms, true);
        this.workspace = workspace;
        this.project = project;
        this.targetRdbms = targetRdbms;
        ChangeRdbmsTableModel model = new ChangeRdbmsTableModel(this);
        table = new JTable(model);

        // A list rather than a set keeps the order in which types are first met, table by table
        // and column by column; the contains check keeps it free of duplicates at the cost of a
        // linear scan.
        Collection<DataType> sourceRdbmsTypes = new ArrayList<>();
        for (DiagramTable diagramTable : project.getTables()) {
            for (Column column : diagramTable.getColumns()) {
                DataType type = column.getType();
                if (!sourceRdbmsTypes.contains(type)) {
                    sourceRdbmsTypes.add(type);
                }
            }
        }

        // Map the types, by exact match, by prefix and by type code
        for (DataType oldDataType : sourceRdbmsTypes) {
            // First rule: the dialect's own lookup of a target type by the exact source name.
            DataType newDataType = targetRdbms.getDataType(oldDataType.toString());
            if (newDataType == null) {
                for (DataType targetDataType : targetRdbms.getDataTypes()) {
                    // Second rule: a case-insensitive prefix match in either direction, where the
                    // first hit in the dialect's order wins; for example VARCHAR2 takes a target
                    // named varchar, because varchar2 starts with varchar.
                    if (targetDataType.toString().toLowerCase().startsWith(oldDataType.toString().toLowerCase()) ||
                        oldDataType.toString().toLowerCase().startsWith(targetDataType.toString().toLowerCase())) {
                        newDataType = targetDataType;
                        break;
                    }
                }
            }
            // Types not matched by name are recorded for highlighting before the code-based rules
            // run. Third rule: the same type code and the same kind.
            if (newDataType == null) {
                unmappedTypes.add(oldDataType);
                for (DataType targetDataType : targetRdbms.getDataTypes()) {
                    if (targetDataType.getTypeCode() == oldDataType.getTypeCode() && targetDataType.getKind() == oldDataType.getKind()) {
                        newDataType = targetDataType;
                        break;
                    }
                }
            }
            // Last rule: the same type code alone; if this also fails, the mapping is stored as
            // null and the user must pick a target.
            if (newDataType == null) {
                for (DataType targetDataType : targetRdbms.getDataTypes()) {
                    if (targetDataType.getTypeCode() == oldDataType.getTypeCode()) {
                        newDataType = targetDataType;
                        break;
                    }
                }
            }
            typeMapping.put(oldDataType, newDataType);
            sourceTypes.add(oldDataType);
        }
        // The mapping lists are complete before the dialog is laid out and shown. Because the
        // dialog is modal, setVisible returns only after it closes.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public JComponent createBannerPanel() {
        return new TipBanner("Converting to " + targetRdbms + " will irreversibly change the column data type. Make sure you have saved a project copy before applying the changes.");
    }

    public JComponent createContentPanel() {

        overwriteCheckBox.setText("Overwrite table storage with " + targetRdbms.getName() + " default");
        // Prepare the table's data type combo box
        for (DataType type : targetRdbms.getDataTypes()) {
            typeCombo.addItem(type);
        }
        // Column 1 holds the target type, and editing it offers every type of the target dialect.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typeCombo));
        // react to changes in the selection
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Skips intermediate events of a drag selection, so the edit flag is updated once
                // per settled selection.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                onSelectionChanged();
            }
        });
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer(){
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setText(value != null ? value.toString() : "");
                // Only unmapped rows become opaque, so the highlight shows there while other rows
                // stay transparent over the table's background; selection colours are not applied
                // to this column.
                setOpaque(unmappedTypes.contains(sourceTypes.get(row)));
                setBackground(highlightColor);
                return this;
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        // The button is bound to the framework action for editDataType, whose enabled state
        // follows flagCanEdit.
        panel.add(new JideButton(getAction("editDataType")), BorderLayout.WEST);
        panel.add(overwriteCheckBox, BorderLayout.EAST);
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        JScrollPane scrollBody = new JScrollPane(table);
        scrollBody.setPreferredSize(new Dimension(400, 200));
        contentPanel.add(scrollBody, BorderLayout.CENTER);
        contentPanel.add(panel, BorderLayout.SOUTH);
        contentPanel.setBorder(SwingBorders.titledBorderWithMargin("Data Type Mapping"));
        return contentPanel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction("Convert to " + targetRdbms) {
            public void actionPerformed(ActionEvent e) {
                // Any source type still mapped to null blocks the conversion, so no column is
                // given a null type.
                for (DataType sourceType : sourceTypes) {
                    if (typeMapping.get(sourceType) == null) {
                        JOptionPane.showMessageDialog(ChangeRdbmsDialog.this, "Please set a mapping for all data types.", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                for (DiagramTable table : project.getTables()) {
                    for (Column column : table.getColumns()) {
                        // Each column's current type is a key in typeMapping, because the source
                        // list was gathered from these same columns when the dialog opened.
                        column.setType(typeMapping.get(column.getType()));
                    }
                    // Only TableLayout tables receive the target default storage, and only when
                    // the checkbox is ticked.
                    if (overwriteCheckBox.isSelected() && table instanceof TableLayout) {
                        ((TableLayout) table).setStorage(targetRdbms.getTableStorage());
                    }
                }
                // The dialect switches only after every column is rewritten; the dialog then
                // closes with an affirmed result for the caller to read.
                project.setDbType(targetRdbms);
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        // Escape and Enter run the same actions as the Cancel and Convert buttons.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }

    final void onSelectionChanged() {
        // A change is fired only when the flag flips, so the framework enables or disables
        // editDataType only on those transitions.
        boolean oldValue = flagCanEdit;
        flagCanEdit = table.getSelectedRow() > -1;
        if (oldValue != flagCanEdit) {
            firePropertyChange("flagCanEdit", oldValue, flagCanEdit);
        }
    }

    @Action(enabledProperty = "flagCanEdit")
    public void editDataType() {
        // Starts editing the target-type cell of the selected row, which opens the combo editor.
        table.editCellAt(table.getSelectedRow(), 1);
    }

    public javax.swing.Action getAction(String actionName) {
        // Looks up the actions that the application framework builds from this object's @Action
        // methods, keyed by method name.
        ActionMap actionMap = workspace.getContext().getActionMap(this);
        return actionMap.get(actionName);
    }

    /**
     * Read through isFlagCanEdit as the enabledProperty of editDataType; it is false until a row
     * is selected.
     */
    private boolean flagCanEdit = false;

    public boolean isFlagCanEdit() {
        return flagCanEdit;
    }

}
