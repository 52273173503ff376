/*
 * Lets the user type the WHERE condition text for one query column. It either edits an existing
 * Filter or starts a new one from a ColumnNode. Both public constructors funnel into the private
 * one, which stores the column and filter and then packs, centers and shows the dialog. The
 * content panel seeds the text area from those fields. OkAction, CancelAction and HelpAction read
 * and update this dialog's package-visible fields directly.
 */
package com.alravia.dbs.query.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.swing.HintTextArea;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.ColumnNode;
import com.alravia.dbs.query.join.Filter;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FilterClauseDialog extends SyncDialog implements EditorDialog {

    final ColumnNode sourceColumn;
    /**
     * Filter being edited; null when the dialog is opened on a column, until OkAction stores a
     * newly created filter here.
     */
    Filter condition;
    final JTextArea editor = new HintTextArea("");

    public FilterClauseDialog(final Workspace workspace, final ColumnNode column) {
        this(workspace, column, null);
    }

    public FilterClauseDialog(final Workspace workspace, final Filter condition) {
        // Edits an existing filter on its own target column; a null condition throws
        // NullPointerException here before the dialog is built.
        this(workspace,condition.target, condition);
    }

    private FilterClauseDialog(final Workspace workspace, ColumnNode column, final Filter condition) {
        super(workspace, "Filter clause", true);
        this.sourceColumn = column;
        this.condition = condition;
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        // Stays empty when an existing filter is edited, so the placeholder search below finds
        // nothing and no text is preselected.
        String initialText = "";
        if (condition != null) {
            editor.setText(condition.getName());
        } else {
            // Only a Column whose type reports numeric gets an unquoted placeholder; any other
            // layout column is treated as text.
            boolean isNumeric = (sourceColumn.layoutColumn instanceof Column && sourceColumn.layoutColumn.getType().isNumeric());
            initialText = sourceColumn.layoutColumn.getName() + (isNumeric ? " = <value>" : " = '<value>'");
            editor.setText(initialText);
        }

        final int hintPos = initialText.indexOf("<value>");

        // Preselect the placeholder so typing replaces it
        if (hintPos > -1) {
            // For a numeric column price the text is "price = <value>", so characters 8 to 15 are
            // selected; for a text column name it is "name = '<value>'", again 8 to 15, with the
            // quotes left outside the selection.
            editor.setSelectionStart(hintPos);
            editor.setSelectionEnd(hintPos + "<value>".length());
        }

        editor.setPreferredSize(new Dimension(200, 100));

        final JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.add(editor, BorderLayout.CENTER);
        contentPanel.add(new JLabel("WHERE"), BorderLayout.WEST);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        setInitFocusedComponent(editor);
        return contentPanel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        final ButtonPanel bp = new ButtonPanel();
        final JButton okBtn = new JButton();
        final JButton cancelBtn = new JButton();
        final JButton helpBtn = new JButton();

        okBtn.setName("OK");
        cancelBtn.setName("CANCEL");
        helpBtn.setName("HELP");

        bp.addButton(okBtn, ButtonPanel.AFFIRMATIVE_BUTTON);
        bp.addButton(cancelBtn, ButtonPanel.CANCEL_BUTTON);
        bp.addButton(helpBtn, ButtonPanel.HELP_BUTTON);

        // OK and Cancel take their labels from the look-and-feel option pane texts; Help and its
        // mnemonic come from the button resource bundle for the default locale.
        okBtn.setAction(new OkAction(this, UIDefaultsLookup.getString("OptionPane.okButtonText")));
        cancelBtn.setAction(new CancelAction(this, UIDefaultsLookup.getString("OptionPane.cancelButtonText")));
        final ResourceBundle res = ButtonResources.getResourceBundle(Locale.getDefault());
        helpBtn.setAction(new HelpAction(this, res.getString("Button.help")));
        helpBtn.setMnemonic(res.getString("Button.help.mnemonic").charAt(0));

        // OK is both the dialog's default action and the root pane's default button, so Enter
        // confirms.
        setDefaultCancelAction(cancelBtn.getAction());
        setDefaultAction(okBtn.getAction());

        getRootPane().setDefaultButton(okBtn);

        bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        bp.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return bp;
    }

    @Override
    public boolean checkInput() {
        return false;
    }

    @Override
    public void execute() {
    }

    @Override
    public ColumnProvider getItem() {
        // Null until OK has created a filter for a dialog opened on a column.
        return getCondition();
    }

    public Diagram getCondition() {
        return condition;
    }

}
