/*
 * Modal dialog that edits a database data type's name, size kind and JDBC type code. It either
 * updates a given DataType in place or, when none is given, asks the dialect to create a new one.
 * The constructor stores the dialect and the type, then packs and shows the dialog; because the
 * dialog is modal, the constructor returns only after it closes. createContentPanel fills the
 * fields from the existing type. The OK action runs save(), which validates the input, resolves
 * the type code from an enum name or a number, and writes the result; the dialog is disposed only
 * when save() succeeds.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.JavaSqlType;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DataTypeDialog extends StandardDialog {

    /**
     * Used only when dataType is null at save time, to create the new type from the entered name,
     * code and kind.
     */
    private final DatabaseDialect typeFactory;
    /**
     * Null means a new type is being defined; a successful save() replaces it with the created
     * type, so after that it is no longer null.
     */
    private DataType dataType;

    private final JTextField nameField = new JTextField();
    // holds JavaSqlType values or a raw Integer type code
    private final JComboBox javaTypeCombo = new JComboBox<>();
    /**
     * Filled with every DataSizeKind; the selected entry becomes the type's kind.
     */
    private final JComboBox<DataSizeKind> categoryCombo = new JComboBox<>();


    public DataTypeDialog(Workspace workspace, DatabaseDialect typeFactory, DataType dataType) {
        super(workspace.getFrame(), "Data type", true);
        this.typeFactory = typeFactory;
        // Both fields are assigned before the dialog is packed and shown, because
        // createContentPanel reads dataType to fill the fields.
        this.dataType = dataType;
        pack();
        setLocationRelativeTo(null);
        // The dialog was created modal, so this call blocks until OK or Cancel disposes it.
        setVisible(true);
    }


    public JComponent createBannerPanel() {
        // No banner, so the dialog shows only the definition panel and the buttons.
        return null;
    }

    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        javax.swing.JPanel contentPane = new javax.swing.JPanel(new PaddedTableLayout(
                new double[][]{
                        {-2.0, -1.0},                      // Columns
                        {-2.0, -2.0, -2.0} // Rows
                }));
        contentPane.setBorder(SwingBorders.titledBorderWithMargin("Definition"));

        contentPane.add(new TipLabel("Name", "<html>Enter the name of the type, like NVARCHAR.<br>Don't try to add any '(...)' part. Configure the precision for this."), "0,0,r,c");
        contentPane.add(new TipLabel("Precision", "<html>Can be LENGTH if the data type has associated a maximal length value,<br>PRECISION for numbers with the limit of positive digits<br>DECIMAL used for numbers which require (xx,yy) values, xx for positive digits, yy for decimal digits and<br>NONE if the data type does not require any parameter"), "0,1,r,c");
        contentPane.add(new TipLabel("Java type mapping", "<html>This plays an informative role.<br>When converting the project to another database, DbSchema will try<br>to best match the data types also using this value"), "0,2,r,c");

        contentPane.add(nameField, "1,0,f,f");
        contentPane.add(categoryCombo, "1,1,l,f");
        contentPane.add(javaTypeCombo, "1,2,l,f");

        boolean typeMatched = false;


        // Editable so that a numeric type code with no JavaSqlType entry can be typed in or shown.
        javaTypeCombo.setEditable(true);
        for (JavaSqlType type : JavaSqlType.values()) {
            javaTypeCombo.addItem(type);
            // Matching is by numeric type code, and the loop does not stop early, so if several
            // entries share a code the last one stays selected.
            if (dataType != null && dataType.getTypeCode() == type.getTypeCode()) {
                javaTypeCombo.setSelectedItem(type);
                typeMatched = true;
            }
        }
        for (DataSizeKind dataSizeKind : DataSizeKind.values()) {
            categoryCombo.addItem(dataSizeKind);
        }
        if (dataType != null) {
            // The name field is filled from the type's toString(), not from a separate name
            // getter.
            nameField.setText(dataType.toString());
            // An unknown code is appended as a plain Integer item and selected. For example, a
            // type with code 9999 shows "9999", which save() later parses back as a number.
            if (!typeMatched) {
                Integer javaSqlType = dataType.getTypeCode();
                javaTypeCombo.addItem(javaSqlType);
                javaTypeCombo.setSelectedItem(javaSqlType);
            }
            categoryCombo.setSelectedItem(dataType.getKind());
        }
        setInitFocusedComponent(nameField);
        return contentPane;
    }


    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        JButton helpButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        helpButton.setName("HELP");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        // OK closes the dialog only when save() accepts the input; on a failure the dialog stays
        // open with focus on the rejected field.
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent actionEvent) {
                if (save()) {
                    dispose();
                }
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent actionEvent) {
                // Cancel discards the edits and leaves dataType as it was.
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });


        // The help label and its mnemonic come from the dialog library's localized resources for
        // the default locale.
        ResourceBundle labels = ButtonResources.getResourceBundle(Locale.getDefault());
        helpButton.setAction(new AbstractAction(labels.getString("Button.help")) {
            public void actionPerformed(ActionEvent e) {
                HelpTopic.databaseColumn.show(DataTypeDialog.this);
            }
        });
        helpButton.setMnemonic(labels.getString("Button.help.mnemonic").charAt(0));

        // Escape triggers the cancel action and Enter triggers OK.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public boolean save() {
        // Checks run in order: name, then type mapping, then parsing. Each failure shows a
        // message, focuses the field and returns false without touching dataType.
        if (nameField.getText() == null || nameField.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please set the name field");
            nameField.requestFocus();
            return false;
        }
        // In an editable combo, typed text arrives as a String item, so emptiness is tested on its
        // toString().
        if (javaTypeCombo.getSelectedItem() == null || javaTypeCombo.getSelectedItem().toString().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please select a java type mapping");
            javaTypeCombo.requestFocus();
            return false;
        }

        // If no enum entry matched after the loop, the text is parsed as a raw type code
        // instead.
        int javaSqlType = -1;
        boolean enumMatched = false;
        // Compares the displayed text with each enum constant's toString(). There is no break, so
        // if two constants printed the same, the later one would win.
        for (JavaSqlType type : JavaSqlType.values()) {
            if (type.toString().equals(javaTypeCombo.getSelectedItem().toString())) {
                javaSqlType = type.getTypeCode();
                enumMatched = true;
            }
        }
        if (!enumMatched) {
            // Text that names no enum constant must be an integer: "9999" gives code 9999 and "-5"
            // gives -5, while "VARCHARX" shows the error and keeps the dialog open.
            try {
                javaSqlType = Integer.parseInt(javaTypeCombo.getSelectedItem().toString());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Invalid java type mapping.\nValues start java.sql.Types or numbers are allowed.");
                javaTypeCombo.requestFocus();
                return false;
            }
        }

        // A new type comes from the dialect factory. An existing one is changed in place, so every
        // holder of that object sees the new values.
        if (dataType == null) {
            dataType = typeFactory.createDataType(javaSqlType, nameField.getText(),  (DataSizeKind) categoryCombo.getSelectedItem());
        } else {
            dataType.setName(nameField.getText());
            dataType.setTypeCode(javaSqlType);
            dataType.setKind((DataSizeKind) categoryCombo.getSelectedItem());
        }

        return true;
    }
}
