/*
 * Builds and shows a modal dialog for producing an SQL script of the project's schema, its
 * database data, or both, sent either to the SQL editor or to a file on disk. The Content tab
 * holds the two content checkboxes and the two output radios. A Choose button, driven by
 * ChooseFileAction, is enabled only while file output is selected. The Options tab holds the
 * delay-foreign-keys option. The Generate action validates the choices and then creates an
 * ExportTask with this dialog.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.OptionCheckBox;
import com.alravia.dbs.diagram.util.swing.titled.TitledPanel;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.tips.ui.TipBanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.application.ResourceMap;

public class GenerateSchemaScriptsDialog extends StandardDialog {

  private static final String DATABASE_DATA_TEXT = "Database data";
  private static final String FILE_ON_DISK_TEXT = "File on disk : ";

  final Project project;
  final Workspace workspace;

  final JCheckBox schemaCheckBox;
  final JCheckBox dataCheckBox;

  final JRadioButton sqlEditorRadio;
  final OptionCheckBox delayForeignKeysOption;
  final JRadioButton fileRadio;

  /**
   * Set to true only by the Cancel action, just before the dialog is disposed.
   */
  boolean cancelled = false;
  JButton chooseFileButton;

  /**
   * Null until a file is assigned; the Generate action refuses file output while it is still null.
   */
  File outputFile;


  public GenerateSchemaScriptsDialog(Workspace workspace, Project project) {
    super(workspace.getFrame(), "Generate schema and data Sql script", true);
    Logger.logInfo("Open Export Dialog");
    schemaCheckBox = new JCheckBox("Schema script", true);
    dataCheckBox = new JCheckBox(DATABASE_DATA_TEXT);
    sqlEditorRadio = new JRadioButton("SQL editor ( only for small scripts )", true);
    fileRadio = new JRadioButton(FILE_ON_DISK_TEXT);
    chooseFileButton = new JButton(new ChooseFileAction(this, "Choose"));

    // The workspace must be assigned before the resource map is used below, because getResourceMap
    // reads it.
    this.workspace = workspace;
    this.project = project;
    this.delayForeignKeysOption = new OptionCheckBox(getResourceMap().getString("delayForeignKeys.text"), getResourceMap().getString("delayForeignKeys.tip"), false);

    // Because the dialog is modal, setVisible returns only after the dialog closes.
    pack();
    setLocationRelativeTo(workspace.getFrame());
    setVisible(true);
  }

  public JComponent createBannerPanel() {
    return new TipBanner(getResourceMap().getString("tip.text"));
  }

  public JComponent createContentPanel() {

    // -2.0 is the preferred size, -1.0 fills the remaining space
    JPanel contentPane = new JPanel(new PaddedTableLayout(
            new double[][]{
                    {-2.0, -2.0, 250},
                    {-2.0, -2.0, -2.0, -2.0, -2.0}
            }
    ));


    // The two checkboxes span columns 0 and 1, and row 4 puts the file radio in column 0 with its
    // Choose button beside it in column 1.
    contentPane.add(schemaCheckBox, "0,0,1,0,l,c");
    contentPane.add(dataCheckBox, "0,1,1,1,l,c");

    // Grouping makes SQL-editor and file output exclusive; the SQL editor starts selected.
    ButtonGroup radioButtonGroup = new ButtonGroup();
    radioButtonGroup.add(sqlEditorRadio);
    radioButtonGroup.add(fileRadio);

    contentPane.add(new TitledPanel("Output"), "0,2,2,2,f,c");
    contentPane.add(sqlEditorRadio, "0,3,1,3,l,c");
    contentPane.add(fileRadio, "0,4,l,c");
    contentPane.add(chooseFileButton, "1,4,l,c");



    contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));

    setInitFocusedComponent(schemaCheckBox);

    // The button starts disabled because the SQL editor is the default output. Its state then
    // follows the file radio's selection state.
    chooseFileButton.setEnabled(false);
    // Item events fire on both select and deselect, so choosing the SQL editor again disables the
    // Choose button.
    fileRadio.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        chooseFileButton.setEnabled(fileRadio.isSelected());
      }
    });

    // A single option sits at preferred size in the first cell, while the -1.0 column and row take
    // the remaining space.
    JPanel optionPane = new JPanel(new PaddedTableLayout(
        new double[][]{{-2.0, -1.0}, {-2.0, -1.0}}));
    optionPane.add(delayForeignKeysOption, "0,0,l,c");
    optionPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JideTabbedPane tabbedBodyPane = new JideTabbedPane();
    tabbedBodyPane.addTab("Content", contentPane);
    tabbedBodyPane.addTab("Options", optionPane);
    tabbedBodyPane.setSelectedIndex(0);
    tabbedBodyPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    return tabbedBodyPane;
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

    okButton.setAction(new AbstractAction("Generate") {
      public void actionPerformed(ActionEvent e) {
        // The checks run in order, and each stops at its first failure with the dialog left open:
        // data export needs a live connection, file output needs a chosen file, and at least one
        // content box must be ticked.
        if (dataCheckBox.isSelected() && !workspace.hasConnection()) {
          JOptionPane.showMessageDialog(GenerateSchemaScriptsDialog.this, "Data export requires a connection to the database.");
          return;
        }
        if (fileRadio.isSelected() && outputFile == null) {
          JOptionPane.showMessageDialog(GenerateSchemaScriptsDialog.this, "Please choose a file where to export the data.");
          return;
        }
        if (!(schemaCheckBox.isSelected() || dataCheckBox.isSelected())) {
          JOptionPane.showMessageDialog(GenerateSchemaScriptsDialog.this, "What should be exported ? No checkbox is selected.");
          return;
        }
        // Unlike Cancel, this action neither sets a dialog result nor closes the dialog itself.
        new ExportTask(GenerateSchemaScriptsDialog.this);
      }
    });
    cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
      public void actionPerformed(ActionEvent e) {
        cancelled = true;
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        dispose();
      }
    });
    // The help label and mnemonic come from JIDE's button resources for the default locale, and
    // the mnemonic is the first character of that resource string.
    ResourceBundle bundle = ButtonResources.getResourceBundle(Locale.getDefault());
    helpButton.setAction(new AbstractAction(bundle.getString("Button.help")) {
      public void actionPerformed(ActionEvent e) {
        HelpTopic.synchronization.show(GenerateSchemaScriptsDialog.this);
      }
    });
    helpButton.setMnemonic(bundle.getString("Button.help.mnemonic").charAt(0));

    setDefaultCancelAction(cancelButton.getAction());
    setDefaultAction(okButton.getAction());
    getRootPane().setDefaultButton(okButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

    return buttonPanel;
  }

  public ResourceMap getResourceMap() {
    // Keys such as tip.text and delayForeignKeys.text are read from this class's resource map,
    // which needs the workspace field already set.
    return workspace.getContext().getResourceMap(GenerateSchemaScriptsDialog.class);
  }

}
