/*
 * Asks how column data should be shown: as text or an image in its own window, or in an outside
 * application with a given file extension. Two grouped radio buttons switch between these modes,
 * and updateAppFields() enables the path and extension inputs only in application mode. The inputs
 * start from values kept in UsageLimiter.longPrefs under two keys. OK writes both values back
 * there and into appPath and fileExt. The constructor blocks while the modal dialog is shown, so
 * callers read isShowAsText(), getAppPath() and getFileExt() after it returns.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.browse.ui.BrowseWindow;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnDisplayDialog extends StandardDialog {

    /**
     * Preference key for the application path. FILE_EXT_KEY is its partner for the extension; both
     * are read in createContentPanel and written on OK.
     */
    private static final String APP_PATH_KEY = "apppath";
    private final JRadioButton textRadio = new JRadioButton("Show as text or image in separate window");
    private final JRadioButton appRadio = new JRadioButton("Show content using other application ( Word, Firefox, etc. )");
    private final static String FILE_EXT_KEY = "fileext";
    private final JLabel appPathLabel = new JLabel("Path to application executable");
    final JTextField appPathField = new JTextField();
    private final JLabel fileExtLabel = new JLabel("Document file extension ( .doc, .html, .jpg,...)");
    final JTextField fileExtField = new JTextField();
    /**
     * Set only by the OK action, so both stay null when the dialog is cancelled.
     */
    String appPath;
    String fileExt;

    public ColumnDisplayDialog(final BrowseWindow browseWindow) {
        super(browseWindow.workspace.getFrame(), "Show column data", true);

        // The group makes the two display modes exclusive.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(textRadio);
        buttonGroup.add(appRadio);

        ActionListener listener = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                updateAppFields();
            }
        };
        textRadio.addActionListener(listener);
        appRadio.addActionListener(listener);

        // Text mode is the default each time the dialog opens, whatever was chosen before.
        textRadio.setSelected(true);

        // setSelected does not fire an ActionEvent, so the listener never runs for the default.
        // This explicit call disables the application inputs to match it.
        updateAppFields();

        // pack() builds the panels, and at that point the two fields are filled from the stored
        // preferences.
        pack();

        setLocationRelativeTo(browseWindow);
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    final void updateAppFields() {
        // All four application inputs follow the application radio and are enabled only while it
        // is selected.
        final boolean b = appRadio.isSelected();
        appPathField.setEnabled(b);
        fileExtField.setEnabled(b);
        appPathLabel.setEnabled(b);
        fileExtLabel.setEnabled(b);

    }

    public JComponent createContentPanel() {

        final JButton chooserButton = new JButton(new AbstractAction("Choose") {

            public void actionPerformed(ActionEvent event) {

                // The task asks for an executable and passes the picked file to onFileChosen.
                new FileChooserTask(ColumnDisplayDialog.this, "Open file", FileType.EXE, FileDialogMode.open) {
                    @Override
                    protected void onFileChosen(File file) {
                        // The full path is stored so the application can be located later.
                        appPathField.setText(file.getAbsolutePath());
                        // The extension is guessed only when the field is empty, so an extension
                        // already typed or loaded from preferences is kept.
                        if (fileExtField.getText() == null || fileExtField.getText().length() == 0) {
                            // The guess matches substrings of the lowercased file name.
                            // "WINWORD.EXE" becomes "winword.exe", which contains "word" and gives
                            // "doc", and "notepad.exe" gives "txt". A name matching none leaves
                            // the field empty. Browser names are checked first, so a name
                            // containing both a browser word and "word" gets "html".
                            final String name = file.getName().toLowerCase();
                            if (name.indexOf("mozilla") > -1 ||
                                    name.indexOf("explorer") > -1 ||
                                    name.indexOf("netscape") > -1 ||
                                    name.indexOf("opera") > -1) {
                                fileExtField.setText("html");
                            } else if (name.indexOf("word") > -1) {
                                fileExtField.setText("doc");
                            } else if (name.indexOf("edit") > -1 ||
                                    name.indexOf("notepad") > -1) {
                                fileExtField.setText("txt");
                            }
                        }
                    }
                };
            }
        });
        // Empty strings are the starting values when nothing has been stored yet.
        appPathField.setText(UsageLimiter.longPrefs.get(APP_PATH_KEY, ""));
        fileExtField.setText(UsageLimiter.longPrefs.get(FILE_EXT_KEY, ""));

        final double columns[] = {40, -2.0, -1.0, -2.0, -2.0, -2.0};
        final double rows[] = {-2.0, -2.0, -2.0, -2.0};
        final JPanel panel = new JPanel(new PaddedTableLayout(2, 2, new double[][]{columns, rows}));

        panel.setBorder(SwingBorders.titledBorderWithMargin("Visualize data as"));
        panel.add(textRadio, "0,0,2,0,l,c");
        panel.add(appRadio, "0,1,2,1,l,c");
        panel.add(appPathLabel, "1,2,l,c");
        appPathField.setPreferredSize(new Dimension(270, 24));
        panel.add(appPathField, "2,2,f,c");
        panel.add(chooserButton, "3,2,l,c");
        panel.add(fileExtLabel, "1,3,l,c");
        fileExtField.setPreferredSize(new Dimension(120, 24));
        panel.add(fileExtField, "2,3,l,c");

        return panel;
    }


    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();

        final JButton okButton = new JButton();
        okButton.setName(ButtonNames.OK);

        final JButton cancelButton = new JButton();
        cancelButton.setName(ButtonNames.CANCEL);

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {

            public void actionPerformed(ActionEvent e) {
                // The assignments inside put() fill appPath and fileExt for the getters. The same
                // values are stored so the next dialog starts with them, even when text mode was
                // chosen.
                UsageLimiter.longPrefs.put(APP_PATH_KEY, appPath = appPathField.getText());
                UsageLimiter.longPrefs.put(FILE_EXT_KEY, fileExt = fileExtField.getText());
                // Marks the result as affirmed so callers can tell OK from Cancel.
                setDialogResult(RESULT_AFFIRMED);
                ColumnDisplayDialog.this.dispose();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {

            public void actionPerformed(ActionEvent e) {
                // Cancel leaves appPath, fileExt and the stored preferences unchanged.
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        // set the button which the Cancel action applies to if the action is not on the button
        setDefaultCancelAction(cancelButton.getAction());
// set the button which the OK action applies to if the action is not on the button
        this.setDefaultAction(okButton.getAction());

        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Reads the radio state as it was left on close, whether the dialog was confirmed or
     * cancelled.
     */
    public boolean isShowAsText() {
        return textRadio.isSelected();
    }

    /**
     * Null unless the dialog was closed with OK, and empty if the field was left blank.
     */
    public String getAppPath() {
        return appPath;
    }

    public String getFileExt() {
        return fileExt;
    }

}
