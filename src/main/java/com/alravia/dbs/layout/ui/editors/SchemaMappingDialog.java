/*
 * Shows a modal dialog where each schema name found in a database connection is mapped to a schema
 * of the project. The constructor wires a SchemaTableModel to a table and gives the table's second
 * column a combo box editor filled from the connection, then packs and shows the dialog. Because
 * the dialog is modal, the constructor returns only after it closes. Edits go through the model
 * straight into the connection's mapping, so the OK and Cancel buttons only set the dialog result
 * and close the dialog.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.ConnectionSchemas;
import com.alravia.dbs.tips.ui.TipBanner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SchemaMappingDialog extends StandardDialog {

    /**
     * SchemaTableModel reads this field through its dialog reference to get the row names and
     * their mappings.
     */
    public final ConnectionSchemas connection;
    public final SchemaTableModel mappingModel;
    private final CellStyleTable schemaTable;


    public SchemaMappingDialog(Workspace workspace, ConnectionSchemas connection) {
        super(workspace.getFrame(), "Schema mapping", true);
        this.connection = connection;
        // The model takes this dialog and reads connection from it, so connection has to be
        // assigned first.
        mappingModel = new SchemaTableModel(this);
        schemaTable = new CellStyleTable(mappingModel);
        schemaTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        JComboBox schemaSelector = new JComboBox();
        schemaTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(schemaSelector) {

            // The combo is refilled each time a cell starts editing, and super is not called, so
            // the cell's value is not preselected; the first item added becomes the selection. The
            // row's current mapping, when there is one, goes first so that it is selected, and it
            // appears again among the project schemas; an unmapped row starts on the first project
            // schema.
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                schemaSelector.removeAllItems();
                // The view row indexes the connection's schema names, the same list the model uses
                // for its rows.
                String schemaNameInDb = connection.getSchemaNames().get(row);
                Schema mappedSchema = connection.findSchema(schemaNameInDb);
                if (mappedSchema != null) {
                    schemaSelector.addItem(mappedSchema);
                }
                for (Schema schema : connection.getSchemas()) {
                    schemaSelector.addItem(schema);
                }
                return schemaSelector;
            }
        });

        setResizable(true);
        pack();
        setLocationRelativeTo(null);
        // Because the dialog is modal, this call blocks until the dialog is closed.
        setVisible(true);
    }

    public JComponent createBannerPanel() {
        return new TipBanner("Schema mapping does allow to have the schemes under a different name on the databases.");
    }

    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(SwingBorders.titledBorderWithMargin("Schemas mapping"));
        JScrollPane tableScroll = new JScrollPane(schemaTable);
        tableScroll.setPreferredSize(new Dimension(400, 200));
        panel.add(tableScroll);
        return panel;
    }


    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        final JButton okButton = new JButton(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        final JButton cancelBtn = new JButton();
        cancelBtn.setName("CANCEL");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelBtn, ButtonPanel.CANCEL_BUTTON);

        cancelBtn.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                // Mappings made while editing are already stored in the connection, so cancelling
                // does not restore them.
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });


        setDefaultAction(cancelBtn.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }
}
