/*
 * Lets the user register a JDBC driver for the database named in rdbms. The constructor fills the
 * proposed URL pattern and then shows the modal dialog, whose panels come from the two create
 * methods. chooseFiles fills driverFiles, the files field and the driver class combo; OK runs
 * checkInput and then addDriver over that shared state. The dialog closes only when both succeed.
 * The download button instead closes the dialog as cancelled and hands the work to a
 * DriverDownloadTask.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverConnection;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Adds a JDBC driver for one database: the driver jar files, the driver class and the URL pattern.
 * The files are copied into the database's folder of the drivers directory, the driver is added to
 * the driver list, and the driver manager shows it at once.
 */
public class AddDriverDialog extends StandardDialog {

    /**
     * The provider file through which a jar registers its java.sql.Driver classes for the
     * ServiceLoader; readDriverClasses looks it up in each chosen jar.
     */
    private static final String DRIVER_SERVICE = "META-INF/services/java.sql.Driver";

    private final Workspace workspace;
    private final JdbcDriverManagerDialog managerDialog;
    private final String rdbms;

    /**
     * Replaced as a whole on each approved file choice; empty until then, which checkInput
     * rejects.
     */
    private final List<File> driverFiles = new ArrayList<>();
    private final JTextField filesField = new JTextField(35);
    /**
     * Editable so a class can be typed when the jars list none; getSelectedItem then returns the
     * typed text.
     */
    private final JComboBox driverClassCombo = new JComboBox();
    private final JTextField urlPatternField = new JTextField(35);

    /**
     * Modal: the constructor returns once the driver was added or the dialog cancelled.
     */
    public AddDriverDialog(JDialog owner, Workspace workspace, JdbcDriverManagerDialog managerDialog, String rdbms) {
        // Modal, so setVisible(true) at the end blocks, and every field must be set up before it.
        super(owner, "Add " + rdbms + " JDBC driver", true);
        this.workspace = workspace;
        this.managerDialog = managerDialog;
        this.rdbms = rdbms;
        filesField.setEditable(false);
        driverClassCombo.setEditable(true);
        // Needs rdbms, so it must come after that assignment.
        urlPatternField.setText(proposeUrlPattern());
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /**
     * The pattern of a driver already known for this database, or a generic one.
     */
    private String proposeUrlPattern() {
        // The first registered pattern for this database wins, even when several drivers are
        // listed for it.
        for (Object info : DriverRegistry.getDriverInfos()) {
            DriverConnection driverConnection = (DriverConnection) info;
            if (driverConnection.isNamed(rdbms)) {
                return driverConnection.getUrlPattern();
            }
        }
        return "jdbc:" + rdbms.toLowerCase() + "://<host>:<port>/<db>";
    }

    @Override
    public JComponent createBannerPanel() {
        // No banner is shown above the content.
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        JButton browseButton = new JButton(new AbstractAction("Browse...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFiles();
            }
        });

        // Three columns (label, stretching field, browse button) by four rows. A constraint such
        // as "1,1,f,c" means column 1, row 1, filled horizontally and centred vertically.
        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        panel.add(new JLabel("Database"), "0,0,r,c");
        panel.add(new JLabel(rdbms), "1,0,l,c");
        panel.add(new TipLabel("Driver files", "<html>The .jar files of the driver, found in the database software<br>or on the vendor website."), "0,1,r,c");
        panel.add(filesField, "1,1,f,c");
        panel.add(browseButton, "2,1,l,c");
        panel.add(new TipLabel("Driver class", "<html>The class implementing java.sql.Driver.<br>It is proposed from the chosen files when they declare it."), "0,2,r,c");
        panel.add(driverClassCombo, "1,2,f,c");
        panel.add(new TipLabel("URL pattern", "<html>The JDBC URL with the placeholders &lt;host&gt;, &lt;port&gt;, &lt;db&gt;,<br>" +
                "&lt;param&gt;, &lt;user&gt; and &lt;password&gt;, filled from the connection."), "0,3,r,c");
        panel.add(urlPatternField, "1,3,f,c");
        panel.setBorder(SwingBorders.titledBorderWithMargin("JDBC driver"));
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        JButton downloadButton = new JButton();
        JButton helpButton = new JButton();
        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        helpButton.setName("HELP");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(downloadButton, ButtonPanel.OTHER_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Short-circuits, so nothing is copied unless the input is valid. On failure the
                // dialog stays open so the user can correct it.
                if (checkInput() && addDriver()) {
                    setDialogResult(RESULT_AFFIRMED);
                    setVisible(false);
                    dispose();
                }
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        // The download refreshes the driver manager on success, through DriverDownloadTask.
        downloadButton.setAction(new AbstractAction("Download driver") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This dialog is closed as cancelled before the download starts, so it adds no
                // driver itself.
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
                new DriverDownloadTask(managerDialog, workspace, managerDialog, rdbms);
            }
        });
        ResourceBundle bundle = ButtonResources.getResourceBundle(Locale.getDefault());
        helpButton.setAction(new AbstractAction(bundle.getString("Button.help")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                HelpTopic.connectToDatabaseURL.show(AddDriverDialog.this);
            }
        });
        // The mnemonic is the first character of the bundle's mnemonic text.
        helpButton.setMnemonic(bundle.getString("Button.help.mnemonic").charAt(0));
        // Makes cancel and OK the dialog's default actions, and OK the root pane's default button,
        // so Enter triggers it.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Lets the user pick the jar files and proposes the driver classes they register as JDBC
     * services.
     */
    final void chooseFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter("JDBC driver files (*.jar)", "jar"));
        // Cancelling the chooser leaves the earlier files and class proposals as they were.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // A new choice replaces the previous files and proposals rather than adding to them; names
        // become, say, "a.jar, b.jar".
        driverFiles.clear();
        StringBuilder names = new StringBuilder();
        driverClassCombo.removeAllItems();
        for (File file : chooser.getSelectedFiles()) {
            driverFiles.add(file);
            names.append(names.length() > 0 ? ", " : "").append(file.getName());
            // A jar without the service file adds no proposal. If none of the jars has one, the
            // combo stays empty and the class must be typed.
            for (String className : readDriverClasses(file)) {
                driverClassCombo.addItem(className);
            }
        }
        filesField.setText(names.toString());
    }

    /**
     * Reads the class names a JDBC 4 jar lists in its java.sql.Driver service file; older jars
     * list none, and the class has to be typed.
     */
    private static List<String> readDriverClasses(File file) {
        List<String> classes = new ArrayList<>();
        try (JarFile jar = new JarFile(file)) {
            // Null when the jar has no such entry; the result is then an empty list.
            ZipEntry entry = jar.getEntry(DRIVER_SERVICE);
            if (entry != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // Blank lines and lines starting with # are skipped; every other trimmed
                        // line is taken as one class name.
                        if (line.length() > 0 && !line.startsWith("#")) {
                            classes.add(line);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable jar is only logged; the names read before the failure are still
            // returned.
            Logger.logFailure(e);
        }
        return classes;
    }

    private boolean checkInput() {
        // The checks run in order and stop at the first failure. It shows a message and, for the
        // class and URL checks, moves focus to the field at fault.
        if (driverFiles.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please choose the driver .jar files.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Object driverClass = driverClassCombo.getSelectedItem();
        // Catches both an empty combo and a typed blank text.
        if (driverClass == null || TextUtils.isBlank(driverClass.toString())) {
            JOptionPane.showMessageDialog(this, "Please set the driver class.", "Error", JOptionPane.ERROR_MESSAGE);
            driverClassCombo.requestFocus();
            return false;
        }
        // The text is trimmed first, so " jdbc:x" passes while "x:jdbc:" does not.
        if (!urlPatternField.getText().trim().startsWith("jdbc:")) {
            JOptionPane.showMessageDialog(this, "Please set the URL pattern. JDBC URLs start with 'jdbc:'.", "Error", JOptionPane.ERROR_MESSAGE);
            urlPatternField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Copies the files, adds the driver to the list unless it lists one of the same class and
     * pattern, saves the list and reloads the drivers of the database.
     */
    private boolean addDriver() {
        // Not null here, since checkInput has just passed.
        String driverClass = driverClassCombo.getSelectedItem().toString().trim();
        String urlPattern = urlPatternField.getText().trim();
        // Each database gets its own subfolder of the drivers directory, named after rdbms.
        File folder = new File(Logger.driversDir.resolve(rdbms + "/"));
        try {
            // An existing folder is fine; mkdirs returning false means it could not be created.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Cannot create the folder " + folder);
            }
            for (File file : driverFiles) {
                // REPLACE_EXISTING lets the same jar be added again. A jar of the same name from
                // another folder also overwrites the earlier one.
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // An entry counts as known only when database, driver class and URL pattern all match;
            // a differing pattern adds a second entry for the same class.
            DriverConnection known = null;
            for (Object info : DriverRegistry.getDriverInfos()) {
                DriverConnection driverConnection = (DriverConnection) info;
                if (driverConnection.isNamed(rdbms) && driverConnection.driverClass.equals(driverClass) && driverConnection.getUrlPattern().equals(urlPattern)) {
                    known = driverConnection;
                }
            }
            // A known entry is not added again, but the files are still copied and the list saved.
            if (known == null) {
                DriverRegistry.getDriverInfos().add(new DriverConnection(driverClass, rdbms, urlPattern, null));
            }
            DriverRegistry.saveDrivers();
        } catch (IOException e) {
            Logger.logErrorWithThrowable("Error adding the JDBC driver", e);
            ErrorDialogs.showError(this, "Error", e.toString());
            return false;
        }
        Logger.logInfo("Added JDBC driver " + driverClass + " for " + rdbms);
        // Runs only after the list was saved: the name is registered, the drivers of this database
        // are loaded again, and the manager dialog shows the new driver.
        DatabaseNames.registerName(rdbms);
        DriverRegistry.loadDrivers(rdbms);
        managerDialog.refreshDrivers();
        return true;
    }
}
