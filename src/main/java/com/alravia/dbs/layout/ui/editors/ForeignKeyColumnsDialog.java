/*
 * Modal picker for one foreign-key column pair: a column from the editor's entity and one from its
 * target entity. The constructor fills both combo boxes and shows the dialog, which blocks until
 * OK or Cancel disposes it. The caller then reads getLocalColumn and getReferenceColumn. Both are
 * null after Cancel or Escape, and are also null if OK is pressed with an empty list.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.preferences.HelpTopic;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ForeignKeyColumnsDialog extends StandardDialog
{

    final JComboBox localColumnBox = new JComboBox();
    final JComboBox referenceColumnBox = new JComboBox();

    Column localColumn;
    Column referenceColumn;
    final ForeignKeyEditor editor;

    public ForeignKeyColumnsDialog(ForeignKeyEditor resourceEditor, JDialog owner, ArrayList<Column> localColumnList, ArrayList<Column> referenceColumnList)
    {
        // The true flag makes the dialog modal, so setVisible at the end of this constructor does
        // not return until an action calls dispose.
        super(owner, "Select", true);
        this.editor = resourceEditor;
        for (Column column : localColumnList)
        {
            localColumnBox.addItem(column);
        }
        for (Column column : referenceColumnList)
        {
            referenceColumnBox.addItem(column);
        }
        // Items are added before packing, so the combo boxes size themselves to the widest column
        // shown.
        pack();
        setLocationRelativeTo(owner);
        // This blocks, so once the constructor returns the two fields already hold the user's
        // choice.
        setVisible(true);
    }


    public JComponent createBannerPanel()
    {
        // Returning null leaves the dialog without a banner area.
        return null;
    }

    public JComponent createContentPanel()
    {
        final JPanel definitionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        definitionPanel.setBorder(SwingBorders.titledBorderWithMargin("Add foreign key columns"));
        // Each label ends with a dot, so a row reads like entity.column reference target.column,
        // with the combo boxes supplying the column names.
        definitionPanel.add(new JLabel(editor.entity.getName() + "."));
        definitionPanel.add(localColumnBox);
        definitionPanel.add(new JLabel("<html><b>reference</b> " + editor.targetEntity.getName() + "."));
        definitionPanel.add(referenceColumnBox);
        return definitionPanel;
    }

    public ButtonPanel createButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        // create OK, Cancel and Help button here
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        JButton helpButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        helpButton.setName("HELP");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // If a list is empty, getSelectedItem gives null, so pressing OK then yields the
                // same null result as cancelling.
                localColumn = (Column) localColumnBox.getSelectedItem();
                referenceColumn = (Column) referenceColumnBox.getSelectedItem();
                dispose();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Both fields are cleared so a cancel that follows an earlier selection cannot
                // leave stale columns behind.
                localColumn = referenceColumn = null;
                dispose();
            }
        });

        ResourceBundle bundle = ButtonResources.getResourceBundle(Locale.getDefault());

        helpButton.setAction(new AbstractAction(bundle.getString("Button.help"))
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                HelpTopic.databaseFk.show(ForeignKeyColumnsDialog.this);
            }
        });
        helpButton.setMnemonic(bundle.getString("Button.help.mnemonic").charAt(0));


        // Assign OK and Cancel action here
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // NO_LESS_THAN keeps each button at least as large as the panel's standard button size.
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public Column getLocalColumn()
    {
        return localColumn;
    }

    public Column getReferenceColumn()
    {
        return referenceColumn;
    }
}
