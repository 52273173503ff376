/*
 * Builds and shows a modal dialog that collects documentation options for a layout and passes them
 * to HtmlExporter. Two content options are tied to the image and HTML flags of the export, two
 * radio choices pick the HTML5 or HTML4 label, and a checkbox sets the preview flag. Buttons are
 * bound to the @Action methods generate, cancel and help through the application framework's
 * action map, keyed by method name. Renaming one of those methods therefore changes the key its
 * button asks for.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.FormatRadioButton;
import com.alravia.dbs.diagram.util.swing.titled.OptionCheckBox;
import com.alravia.dbs.diagram.util.swing.titled.TitledPanel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.HtmlExporter;
import com.alravia.dbs.tips.ui.TipBanner;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.Action;

public class DocumentationDialog extends StandardDialog {

    private final Workspace workspace;
    private final LayoutPane layoutPane;

    private final OptionCheckBox imageOption;
    private final OptionCheckBox htmlOption;
    private final JCheckBox previewCheckBox;
    private final FormatRadioButton html5Format;
    private final FormatRadioButton html4Format;

    public DocumentationDialog(Workspace workspace, LayoutPane layoutPane) {
        super(workspace.getFrame(), "Generate documentation", true);
        this.workspace = workspace;
        this.layoutPane = layoutPane;
        Logger.logInfo("Open Documentation Dialog");
        // Labels and tips come from this class's resource map through the workspace, so the
        // workspace field must be assigned first, as it is above.
        imageOption = new OptionCheckBox(getLocalizedString("checkImage.text"), getLocalizedString("checkImage.tip"), true);
        htmlOption = new OptionCheckBox(getLocalizedString("checkHtml.text"), getLocalizedString("checkHtml.tip"), true);
        previewCheckBox = new JCheckBox(getLocalizedString("checkPreview.text"), true);
        html5Format = new FormatRadioButton(getLocalizedString("html5.text"), getLocalizedString("html5.tip"), true);
        html4Format = new FormatRadioButton(getLocalizedString("html4.text"), getLocalizedString("html4.tip"));
        pack();
        // The banner wraps its text only once it has a width, so the dialog is packed again to make
        // room for the wrapped lines. The window made at the first, lower size is dropped first:
        // with no window manager, its late notice of that size would shrink the shown dialog and
        // cut off the last row.
        removeNotify();
        // Because the dialog is modal, the setVisible call below returns only after the dialog
        // closes.
        pack();
        setLocationRelativeTo(layoutPane.getWorkspace().getFrame());
        setVisible(true);
    }

    public JComponent createBannerPanel() {
        return new TipBanner(getLocalizedString("bannerTip.text"));
    }

    public JComponent createContentPanel() {

        imageOption.setChecked(true);
        // -2.0 is the preferred size of the row
        JPanel contentPane = new JPanel(new PaddedTableLayout(
                new double[][]{
                        {20, 280, 60},
                        {-2.0, -2.0, -2.0, -2.0, -2.0, -2.0, -2.0, -2.0}
                }
        ));


        // Section titles span columns 0 to 2 of their own row, and each option sits in column 1 of
        // a following row.
        contentPane.add(new TitledPanel("Content"), "0,0,2,0,f,c");

        contentPane.add(imageOption, "1,1,l,c");
        contentPane.add(htmlOption, "1,2,l,c");
        contentPane.add(new TitledPanel("Format"), "0,3,2,3,f,c");

        contentPane.add(html5Format, "1,4,l,c");
        contentPane.add(html4Format, "1,5,l,c");
        contentPane.add(new TitledPanel("Preview"), "0,6,2,6,f,c");

        contentPane.add(previewCheckBox, "1,7,l,c");


        // Grouping the inner radio buttons makes the two format choices exclusive; HTML5 starts
        // selected.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(html5Format.radio);
        radioButtonGroup.add(html4Format.radio);

        // Keyboard focus starts on the HTML4 choice, although HTML5 is the one selected.
        setInitFocusedComponent(html4Format);
        contentPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        return contentPane;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton(getAction("generate"));
        JButton cancelButton = new JButton(getAction("cancel"));
        JButton helpButton = new JButton(getAction("help"));

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        // Escape and Enter trigger cancel and generate, the same actions the buttons use.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }

    @Action
    public void generate() {
        // At least one content option must be ticked; otherwise the dialog stays open after the
        // message.
        if (!htmlOption.isChecked() && !imageOption.isChecked()) {
            JOptionPane.showMessageDialog(this, "Please select at least one checkbox in the Content panel");
            return;
        }
        // exportHtmlAndSvg is used only when HTML4 is chosen and the image option is ticked; for
        // example, HTML4 with both options ticked takes the else branch, while HTML5, or any run
        // without the image, goes through exportHtml.
        if (html5Format.isSelected() ||
                !imageOption.isChecked()) {
            HtmlExporter.exportHtml(layoutPane, imageOption.isChecked(), htmlOption.isChecked(), previewCheckBox.isSelected());
        } else {
            HtmlExporter.exportHtmlAndSvg(layoutPane, imageOption.isChecked(), htmlOption.isChecked(), previewCheckBox.isSelected());
        }
        setDialogResult(RESULT_AFFIRMED);
        setVisible(false);
        dispose();
    }

    @Action
    public void cancel() {
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        dispose();
    }

    @Action
    public void help() {
        HelpTopic.layoutPrint.show(this);
    }


    public javax.swing.Action getAction(String actionName) {
        ActionMap actionMap = workspace.getContext().getActionMap(this);
        return actionMap.get(actionName);
    }

    public String getLocalizedString(String key) {
        // Keys such as checkImage.text are looked up in the resource map of DocumentationDialog
        // itself, not of a subclass.
        return workspace.getContext().getResourceMap(DocumentationDialog.class).getString(key);
    }
}
