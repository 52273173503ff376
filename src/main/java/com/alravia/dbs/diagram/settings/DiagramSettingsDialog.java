/*
 * Non-modal dialog for browsing and editing a PreferenceGroup as a tree table, with an editor area
 * that swaps in a type-specific panel for the selected item. Selection changes go through
 * DiagramSelectionListener, which binds one of the editor fields and shows its card. Editors write
 * to the preference items directly. The buttons then persist the items with saveAll, revert them
 * with loadAll, reset them to defaults, or read and write them as an XML file. The current skin
 * name is stored in the same preference store under its own key.
 */
package com.alravia.dbs.diagram.settings;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.diagram.util.treeTable.TreeTable;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.preferences.PreferenceGroup;
import com.alravia.dbs.preferences.PreferenceItem;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.StyleXmlReader;
import com.alravia.dbs.project.xml.TreeXmlWriter;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionListener;

public class DiagramSettingsDialog extends StandardDialog {

    /**
     * Builds the tree model and table before pack(), because createContentPanel reads
     * settingsTree. The dialog is then centered, kept on top and shown at once, so constructing it
     * is enough to open it.
     */
    public DiagramSettingsDialog(Workspace parent, PreferenceGroup group) {
        super(parent.getFrame(), group.toString(), false);
        workspace = parent;
        settingsGroup = group;
        settingsTreeModel = new DiagramSettingsTreeModel(this, group);
        settingsTree = new TreeTable(settingsTreeModel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing from the window frame reloads the stored values, so unsaved edits are
                // dropped just as with Cancel.
                settingsGroup.loadAll();
            }
        });
        pack();
        setLocationRelativeTo(null);
        setResizable(true);
        setAlwaysOnTop(true);
        setVisible(true);
    }

    /**
     * Each editor is created once per dialog and rebound to every selected item of its type.
     * BackgroundChooser and ImageChooserPanel receive this dialog as owner while it is still being
     * constructed.
     */
    final ColorChooserPanel colorChooserPanel = new ColorChooserPanel();
    final YesNoChooser yesNoChooser = new YesNoChooser();
    final BackgroundChooser backgroundChooser = new BackgroundChooser(this);
    final FontChooserPanel fontPanel = new FontChooserPanel();
    final StylePanel stylePanel = new StylePanel();
    final ImageChooserPanel imagePanel = new ImageChooserPanel(this);
    final TextFieldPanel textFieldPanel = new TextFieldPanel();
    final IntFieldPanel intFieldPanel = new IntFieldPanel();
    final ColorsPanel colorsPanel = new ColorsPanel();
    final ChoicePanel choicePanel = new ChoicePanel();
    final TreeTable settingsTree;
    final DiagramSettingsTreeModel settingsTreeModel;
    final CardLayout cardLayout = new CardLayout();
    final JPanel cardPanel = new JPanel(cardLayout);
    final JLabel nodeNameLabel = new JLabel();
    final JTextArea descriptionArea = new JTextArea();
    final PreferenceGroup settingsGroup;
    final Workspace workspace;

    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        // CardLayout shows the first card added, so the blank "empty" card is visible until an
        // item is selected. Every other card is named by its editor's class name, which is the
        // same string DiagramSelectionListener passes to show.
        cardPanel.add(new JPanel(), "empty");
        cardPanel.add(colorChooserPanel, ColorChooserPanel.class.getName());
        cardPanel.add(yesNoChooser, YesNoChooser.class.getName());
        cardPanel.add(backgroundChooser, BackgroundChooser.class.getName());
        cardPanel.add(fontPanel, FontChooserPanel.class.getName());
        cardPanel.add(stylePanel, StylePanel.class.getName());
        cardPanel.add(imagePanel, ImageChooserPanel.class.getName());
        cardPanel.add(textFieldPanel, TextFieldPanel.class.getName());
        cardPanel.add(intFieldPanel, IntFieldPanel.class.getName());
        cardPanel.add(colorsPanel, ColorsPanel.class.getName());
        cardPanel.add(choicePanel, ChoicePanel.class.getName());
        // getValueAt returns the node itself for both columns, so this renderer decides how an
        // item's value appears in column 1.
        settingsTree.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer());
        settingsTree.getColumnModel().getColumn(0).setPreferredWidth(280);
        settingsTree.getColumnModel().getColumn(1).setPreferredWidth(120);
        settingsTree.getSelectionModel().addListSelectionListener(selectionListener);
        descriptionArea.setOpaque(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setEditable(false);
        descriptionArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        descriptionArea.setPreferredSize(new Dimension(400, 450));
        final JScrollPane scrollPane = new JScrollPane(settingsTree);
        scrollPane.setPreferredSize(new Dimension(400, 450));
        // The right-hand edit area is laid out in three rows: node name, current editor card, then
        // description.
        JPanel editPanel = new JPanel(new PaddedTableLayout(new double[][]{{-2.0}, {-2.0, 60.0, -1.0}}));
        editPanel.add(nodeNameLabel, "0,0,l,c");
        editPanel.add(cardPanel, "0,1,f,t");
        editPanel.add(descriptionArea, "0,2,f,f");
        editPanel.setBorder(SwingBorders.titledBorder("Edit"));
        // Two side-by-side cells: the tree on the left and the edit area on the right.
        JPanel contentPanel = new JPanel(new PaddedTableLayout(new double[][]{{-1.0, -1.0}, {-1.0}}));
        contentPanel.add(scrollPane, "0,0,f,f");
        contentPanel.add(editPanel, "1,0,f,f");
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return contentPanel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton loadFromFileButton = new JButton();
        JButton saveToFileButton = new JButton();
        JButton saveButton = new JButton();
        JButton restoreDefaultsButton = new JButton();
        JButton cancelButton = new JButton();
        JButton okButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(saveButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(restoreDefaultsButton, ButtonPanel.HELP_BUTTON);
        buttonPanel.addButton(saveToFileButton, ButtonPanel.HELP_BUTTON);
        buttonPanel.addButton(loadFromFileButton, ButtonPanel.HELP_BUTTON);

        okButton.setAction(new AbstractAction("Save and close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The wait cursor shows while saveAll runs. It is never reset, because the dialog
                // is disposed right after and the workspace frame is then refreshed.
                DiagramSettingsDialog.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                settingsGroup.saveAll();
                DiagramSettingsDialog.this.dispose();
                workspace.getFrame().refresh();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // loadAll discards every edit made since the last save, including values the
                // editors have already written into the items.
                settingsGroup.loadAll();
                workspace.getFrame().repaint();
                DiagramSettingsDialog.this.dispose();
            }
        });

        saveButton.setAction(new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Persists without closing, so the dialog stays open for further edits.
                settingsGroup.saveAll();
                workspace.getFrame().refresh();
            }
        });

        restoreDefaultsButton.setAction(new AbstractAction("Restore defaults") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object[] options = new Object[]{"Yes", "No"};
                int response = JOptionPane.showOptionDialog(DiagramSettingsDialog.this,
                        "The current settings will be lost.\nRestore the default settings ?",
                        "Confirmation dialog",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[0]);
                // Index 0 is the "Yes" entry of options. "No" gives 1 and closing the prompt gives
                // JOptionPane.CLOSED_OPTION, and both leave the settings untouched.
                if (0 == response) {
                    try {
                        PreferenceItem.prefs.clear();
                    } catch (Exception ex) {
                        // failures while clearing the stored preferences are ignored
                    }
                    // The store is cleared before the skin name is written, so that name survives.
                    // Setting the root again makes the tree table show the reset values.
                    settingsGroup.resetToDefaults();
                    setSkinName("Default");
                    settingsTreeModel.setRoot(settingsGroup);
                }
            }
        });

        loadFromFileButton.setAction(new AbstractAction("Load from file") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new FileChooserTask(DiagramSettingsDialog.this, "Load configuration file", FileType.CONFIG, FileDialogMode.open) {
                    @Override
                    protected void onFileChosen(File file) {
                        // Errors are reported over the workspace frame rather than over this
                        // dialog.
                        loadConfigurationFromFile(workspace.getFrame(), settingsGroup, file);
                    }
                };
            }
        });

        saveToFileButton.setAction(new AbstractAction("Save to file") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new FileChooserTask(DiagramSettingsDialog.this, "Save configuration file", FileType.CONFIG, FileDialogMode.save) {
                    @Override
                    protected void onFileChosen(File selectedFile) {
                        try (FileWriter fileWriter = new FileWriter(selectedFile)) {
                            // TreeXmlWriter writes the whole group from its constructor, so no
                            // further call is made on it.
                            new TreeXmlWriter(settingsGroup, fileWriter);
                            // The writer is closed when this block ends. When TreeXmlWriter throws,
                            // the exception is reported by the catch path.
                        } catch (Exception ex) {
                            Logger.logErrorWithThrowable("Error in configuration by saving configuration to file", ex);
                            JOptionPane.showMessageDialog(workspace.getFrame(), ex, "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                };
            }
        });

        // OK becomes the root pane's default button and default action, so Enter triggers Save and
        // close. Cancel becomes the dialog's default cancel action.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Created as a field initializer, before the constructor body runs and before
     * createContentPanel registers it on the table's selection model.
     */
    final ListSelectionListener selectionListener = new DiagramSelectionListener(this);

    /**
     * Reads the file's XML into the group, persists it with saveAll and records the file's base
     * name as the current skin. Any exception from opening, parsing or saving triggers loadAll,
     * which replaces values half-read from a bad file with the stored ones. The error is then
     * logged and shown over the given frame.
     */
    public static void loadConfigurationFromFile(JFrame frame, PreferenceGroup settingsGroup, File file) {
        try {
            new StyleXmlReader(settingsGroup, new FileInputStream(file));
            settingsGroup.saveAll();
            setSkinName(TextUtils.getBaseName(file));
        } catch (Exception ex) {
            settingsGroup.loadAll();
            Logger.logErrorWithThrowable("Error in configuration by loading configuration from file", ex);
            JOptionPane.showMessageDialog(frame, ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Preference key for the current skin name, kept in the same store that Restore defaults
     * clears.
     */
    private static final String SKIN_KEY = "DiagramCurrentSkin";

    public static void setSkinName(String skinName) {
        PreferenceItem.prefs.put(SKIN_KEY, skinName);
    }

    public static String getSkinName() {
        // Falls back to "Default" when the key is absent, which is the same name Restore defaults
        // writes back.
        return PreferenceItem.prefs.get(SKIN_KEY, "Default");
    }

}
