/*
 * Base class for synchronization dialogs owned by the workspace frame. Subclasses supply
 * checkInput and execute. submit runs execute and closes the dialog as affirmed only when
 * checkInput passes, so isConfirmed later reports whether it was accepted. The button panel maps
 * OK to submit, Cancel to closeCancelled and Help to the given topic. A red warning label, hidden
 * at first, sits in the banner and is toggled by showWarning and clearWarning.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class SyncDialog extends StandardDialog implements EditorDialog {
    /**
     * The label holds both the warning icon and its text. It stays hidden until showWarning is
     * called.
     */
    private final JLabel warningLabel = new JLabel(SwingUtils.loadIcon("warning.png"));
    public final Workspace workspace;

    public SyncDialog(Workspace workspace, String title, boolean modal) {
        super(workspace.getFrame(), title, modal);
        this.workspace = workspace;
        warningLabel.setForeground(Color.RED);
        warningLabel.setVisible(false);
    }

    public JComponent createBannerPanel(){
        JPanel bannerPanel = new JPanel(new BorderLayout());
        bannerPanel.add(warningLabel, BorderLayout.CENTER);
        bannerPanel.setBorder(BorderFactory.createEmptyBorder(5, 30, 5, 5)); // top, left, bottom, right
        return bannerPanel;
    }

    /**
     * OK submits, Cancel closes the dialog as cancelled and Help shows the topic: the buttons of
     * the editors of the project's objects.
     */
    protected ButtonPanel createOkCancelHelpPanel(final HelpTopic helpTopic) {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        JButton helpButton = new JButton();
        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        helpButton.setName("HELP");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        // The OK and Cancel captions come from the look-and-feel defaults, so they follow the
        // platform's language.
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeCancelled();
            }
        });
        ResourceBundle bundle = ButtonResources.getResourceBundle(Locale.getDefault());
        helpButton.setAction(new AbstractAction(bundle.getString("Button.help")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                helpTopic.show(SyncDialog.this);
            }
        });
        // The mnemonic is the first character of the bundle entry, so an empty entry would throw
        // here.
        helpButton.setMnemonic(bundle.getString("Button.help.mnemonic").charAt(0));
        // Escape and Enter reuse the Cancel and OK actions, so keyboard closing follows the same
        // paths as the buttons.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * A cancelled result makes isConfirmed false after the dialog is closed.
     */
    protected void closeCancelled() {
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        dispose();
    }

    public boolean isConfirmed() {
        return getDialogResult()== RESULT_AFFIRMED;
    }

    @Override
    public boolean isOpen() {
        return isVisible();
    }


    /**
     * When checkInput fails, the dialog stays open and execute is not called. Subclasses can call
     * showWarning to explain why.
     */
    public void submit() {
        if(checkInput()) {
            execute();
            closeDialog();
        }
    }

    /**
     * Does nothing by default. Subclasses override it to clear their state, as the commit task
     * does after a successful commit.
     */
    public void onReset(){ };

    public abstract boolean checkInput();

    public abstract void execute();

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Marks the dialog as affirmed before hiding and disposing it, so isConfirmed returns true
     * afterwards.
     */
    protected void closeDialog(){
        setDialogResult( RESULT_AFFIRMED );
        setVisible(false);
        dispose();
    }

    public void showWarning( String message ){
        warningLabel.setText( message );
        warningLabel.setVisible(true);
    }

    public void clearWarning(){
        warningLabel.setText( null );
        warningLabel.setVisible(false);
    }
}
