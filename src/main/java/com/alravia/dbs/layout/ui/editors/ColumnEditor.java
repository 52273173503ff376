/*
 * A dialog for creating a new column in a table layout or editing an existing one, optionally
 * recording the change as a sync diff instead of only editing the model. The constructor wires the
 * name, default and identity listeners, works out whether another primary key locks the key
 * options, then packs and shows the dialog. createContentPanel builds the widgets and fills them
 * from the column or from defaults, and updateFieldStates enables or hides fields to match the
 * selected data type and checkboxes. checkInput validates the entries, and execute copies them
 * into a Column, creates or drops the primary key and reports each change through addDiff. The
 * flags isNew, typeEditedByUser and primaryKeyExists are shared by these steps and steer type
 * guessing, warnings and key handling.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.SearchableUtils;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.ListFocusTraversalPolicy;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.DocumentChangeListener;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.diagram.util.swing.ValidatingHints;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.OptionCheckBox;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jdesktop.application.ResourceMap;

/**
 * With diffEnabled, execute builds a separate Column and Index with new instead of calling
 * table.addColumn or table.addIndex. In both modes the result is passed to addDiff.
 */
@SuppressWarnings("serial")
public class ColumnEditor extends AbstractSyncDiff implements EditorDialog {

    /**
     * Preferences key under which execute stores the name of the last chosen type.
     * createContentPanel preselects the dialect type whose name matches it, ignoring case, and
     * falls back to "INT".
     */
    private static final String lastDataTypeKey = "lastDataType";
    private final TableLayout table;
    private final Column column;
    /**
     * True when no column was passed in. Only new columns get type guessing from the name and the
     * warnings in showWarnings.
     */
    final boolean isNew;
    /**
     * Set by the combo action when a type is picked. Once true, suggestTypeAndLength no longer
     * overwrites the type or the length.
     */
    boolean typeEditedByUser = false;
    private final JPanel enumPanel = new JPanel();

    final JTextField nameField = new JTextField();
    private final JTextField lengthField = new JTextField();
    private final JTextField decimalField = new JTextField();
    final JTextField defaultField = new JTextField();
    private final JTextField enumerationField = new JTextField();
    private final JTextField typePropertyField = new JTextField();
    private final JTextField columnPropertyField = new JTextField();

    final JComboBox dataTypeCombo = new JComboBox();

    private final AbstractAction nowAction;
    private final TipLabel nameLabel = new TipLabel(getResourceMap().getString("nameLabel.text"), getResourceMap().getString("nameLabel.tip"));
    private final TipLabel precisionLabel = new TipLabel(getResourceMap().getString("precisionLabel.text"), getResourceMap().getString("precisionLabel.tip"));
    private final TipLabel decimalLabel = new TipLabel(getResourceMap().getString("decimalLabel.text"), getResourceMap().getString("decimalLabel.tip"));
    private final TipLabel defaultLabel = new TipLabel(getResourceMap().getString("defaultLabel.text"), getResourceMap().getString("defaultLabel.tip"));
    private final TipLabel enumerationLabel = new TipLabel(getResourceMap().getString("enumerationLabel.text"), getResourceMap().getString("enumerationLabel.tip"));
    private final TipLabel typePropertyLabel = new TipLabel(getResourceMap().getString("typePropertyLabel.text"), getResourceMap().getString("typePropertyLabel.tip"));
    private final TipLabel columnPropertyLabel = new TipLabel(getResourceMap().getString("columnPropertyLabel.text"), getResourceMap().getString("columnPropertyLabel.tip"));

    final OptionCheckBox pkCheckBox = new OptionCheckBox(getResourceMap().getString("checkPk.text"), 'P', getResourceMap().getString("checkPk.tip"));
    private final OptionCheckBox mandatoryCheckBox = new OptionCheckBox(getResourceMap().getString("checkMandatory.text"), 'N', getResourceMap().getString("checkPk.tip"), false);
    private final OptionCheckBox unsignedCheckBox = new OptionCheckBox(getResourceMap().getString("checkUnsigned.text"), 'U', getResourceMap().getString("checkUnsigned.tip"), false);
    final OptionCheckBox identityCheckBox = new OptionCheckBox(getResourceMap().getString("checkIdentity.text"), 'I', getResourceMap().getString("checkIdentity.tip"), false);
    private final JButton nowButton = new JButton();

    /**
     * True when the table already has a primary-key index that does not contain this column. For a
     * new column, any primary-key index counts. It disables the key and identity checkboxes and
     * makes execute skip all primary-key handling.
     */
    private final boolean primaryKeyExists;
    /**
     * Receives the edited column, which is null for a new one. onReset reloads it from the column
     * that matches the current name.
     */
    private final CommentEditPanel descriptionField;

    public ColumnEditor(Workspace workspace, TableLayout table, boolean diffEnabled) {
        this(workspace, table, null, diffEnabled);
    }

    /**
     * The column's own table is cast to TableLayout, so the column must belong to a TableLayout.
     */
    public ColumnEditor(Workspace workspace, Column column, boolean diffEnabled) {
        this(workspace, (TableLayout) column.getTable(), column, diffEnabled);
    }

    public ColumnEditor(Workspace workspace, final TableLayout table, final Column column, boolean diffEnabled) {
        // The title depends only on whether a column was given, using the table's name.
        super(workspace, column == null ? "New column in table " + table.getName() : "Edit column in table " + table.getName(), diffEnabled);
        this.table = table;
        this.column = column;
        this.isNew = column == null;

        this.descriptionField = new CommentEditPanel(workspace, this.column);

        nameField.getDocument().addDocumentListener(new DocumentChangeListener() {
            @Override
            public void onDocumentChanged(DocumentEvent e) {
                // Warnings are recomputed on every edit of the name, before any type is guessed.
                showWarnings();

                // Type und Laenge erraten
                final String columnName = nameField.getText();
                DatabaseDialect dbDialect = table.schema.project.getDialect();
                // Guessing runs only for new columns whose type the user has not chosen yet. The
                // first matching rule wins, so order matters. For example, "CustomerName"
                // lowercases to "customername", ends with "name" and gets a varchar of length 100.
                // "birthday" contains "day", so the date branch catches it before the later "day"
                // suffix test.
                if (isNew && !typeEditedByUser && columnName != null) {
                    String columnNameLowerCase = columnName.toLowerCase();
                    if (columnNameLowerCase.endsWith("name")) {
                        suggestTypeAndLength(dbDialect.getVarcharType(), 100);
                    } else if (columnNameLowerCase.endsWith("text")) {
                        suggestTypeAndLength(dbDialect.getVarcharType(), 250);
                    } else if (columnNameLowerCase.endsWith("note")) {
                        suggestTypeAndLength(dbDialect.getVarcharType(), 600);
                    } else if (columnNameLowerCase.endsWith("address")) {
                        suggestTypeAndLength(dbDialect.getVarcharType(), 100);
                    } else if (columnNameLowerCase.endsWith("id")) {
                        suggestTypeAndLength(dbDialect.getIntegerType(), 11);
                    } else if (columnNameLowerCase.endsWith("amount")) {
                        suggestTypeAndLength(dbDialect.getIntegerType(), 8);
                    } else if (columnNameLowerCase.endsWith("timestamp")) {
                        suggestTypeAndLength(dbDialect.getTimestampType(), 12);
                    } else if (columnNameLowerCase.indexOf("date") > -1 || columnNameLowerCase.indexOf("day") > -1) {
                        suggestTypeAndLength(dbDialect.getDateType(), 12);
                    } else if (columnNameLowerCase.endsWith("status") || columnNameLowerCase.endsWith("day")) {
                        suggestTypeAndLength(dbDialect.getCharType(), 1);
                    } else if (columnNameLowerCase.endsWith("language") || columnNameLowerCase.endsWith("country") || columnNameLowerCase.endsWith("currency")) {
                        suggestTypeAndLength(dbDialect.getCharType(), 2);
                    }
                }
            }
        });
        // A JTextField fires its action on Enter, so this warning check runs when Enter is
        // pressed, not on every keystroke.
        defaultField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showWarnings();
            }
        });
        // This listener only refreshes warnings. createContentPanel adds a second identity
        // listener that also forces the primary-key option.
        identityCheckBox.addCheckListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showWarnings();
            }
        });
        // Fills the default with the dialect's current date, time or timestamp function for the
        // selected type. Any other type code leaves the default unchanged. updateFieldStates
        // enables this action only when the matching function is non-null.
        nowAction = new AbstractAction("Now", SwingUtils.loadIcon("clock.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                DatabaseDialect dbDialect = table.schema.project.getDialect();
                switch (((DataType) dataTypeCombo.getSelectedItem()).getTypeCode()) {
                    case Types.DATE:
                        defaultField.setText(dbDialect.getSystemDateFunction());
                        break;
                    case Types.TIME:
                        defaultField.setText(dbDialect.getSystemTimeFunction());
                        break;
                    case Types.TIMESTAMP:
                        defaultField.setText(dbDialect.getSystemTimestampFunction());
                        break;
                    default:
                }
            }
        };

        // a primary key not containing the edited column locks the primary key options
        boolean otherPrimaryKey = false;
        // Scans every index, so a table with more than one primary-key index is handled as well.
        for (Index index : table.getIndexes()) {
            if (index.getType() == IndexType.PRIMARY_KEY) {
                // With a new column, any primary-key index sets the flag. With an existing column,
                // an index that contains that column leaves the flag false, so its key option can
                // still be toggled.
                if (column == null || !index.getColumns().contains(column))
                    otherPrimaryKey = true;
            }
        }
        this.primaryKeyExists = otherPrimaryKey;

        // For a new column the name field stays enabled.
        if (column != null) {
            DatabaseDialect dbDialect = table.schema.project.getDialect();
            // An existing column can always be renamed when diffs are disabled. With diffs enabled,
            // renaming depends on whether the dialect allows it.
            nameField.setEnabled(!diffEnabled || dbDialect.columnDdl().hasChangeColumnStatement());
        }

        // Packing, centering over the workspace frame and showing come last, after all listeners
        // and the key lock are in place.
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    /**
     * Selects the suggested type and refreshes field states. The length is written only if the new
     * type takes a size, so for example a date type ignores the 12. Selecting an item fires the
     * combo action, which sets typeEditedByUser to true. The reset at the end keeps this
     * programmatic choice from counting as a user edit, so later name edits can still guess.
     */
    final void suggestTypeAndLength(DataType dataType, int length) {
        if (isNew && !typeEditedByUser) {
            dataTypeCombo.setSelectedItem(dataType);
            updateFieldStates(true);
            if (lengthField.isEnabled()) {
                lengthField.setText("" + length);
            }
            typeEditedByUser = false;
        }
    }


    /**
     * Clears the old warnings, then adds one for each problem found. All checks apply only to new
     * columns, so an existing column never shows warnings here.
     */
    final void showWarnings() {
        clearWarning();
        String columnName = nameField.getText();
        Column sameNameColumn = table.columns.getByName(columnName);
        if (isNew) {
            if (table.schema.project.getDialect().isReservedKeyword(columnName)) {
                showWarning("'" + columnName + "' is a reserved keyword. Column creation may fail.");
            }
            // For a new column, column is null, so any existing column with the same name triggers
            // the duplicate warning.
            if (sameNameColumn != null && sameNameColumn != column) {
                showWarning("Duplicate column name. A column with this name already exists.");
            }
            if (identityCheckBox.isChecked() && TextUtils.isNotBlank(defaultField.getText())) {
                showWarning("Auto-increment column does not need a default value");
            }
        }
    }


    /**
     * The "type property" field edits the column's comment and the "column property" field edits
     * its note, as the loading code and execute show.
     */
    public JComponent createOtherPanel() {
        JPanel stubPanel = new JPanel(new PaddedTableLayout(new double[][]{{-2.0, -1.0}, {-2.0, -2.0}}));
        stubPanel.add(typePropertyLabel, "0, 0, r, c");
        stubPanel.add(typePropertyField, "1, 0, f, c");
        stubPanel.add(columnPropertyLabel, "0, 1, r, c");
        stubPanel.add(columnPropertyField, "1, 1, f, c");
        stubPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return stubPanel;
    }

    /**
     * Creates a default content panel.
     *
     * @return the default content panel.
     */
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);

        lengthField.setColumns(5);
        decimalField.setColumns(3);


        JPanel propPanel = new JPanel();
        propPanel.setLayout(new JideBoxLayout(propPanel, JideBoxLayout.Y_AXIS, 15));
        propPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        JPanel dtPanel = new JPanel(new PaddedTableLayout(new double[][]{{-1.0, -2.0, -2.0, -2.0, -2.0}, {-2.0}}));
        // Installs type-ahead search on the combo, so a type can be found by typing its name.
        SearchableUtils.installSearchable(dataTypeCombo);


        propPanel.add(dtPanel);
        dtPanel.add(dataTypeCombo, "0,0,f,c");

        dtPanel.add(precisionLabel, "1,0,l,c");
        dtPanel.add(lengthField, "2,0,l,c");

        dtPanel.add(decimalLabel, "3,0,l,c");
        dtPanel.add(decimalField, "4,0,l,c");

        // Both size fields get validation hints. Parsing and range handling happen in checkInput
        // and execute.
        ValidatingHints.install(lengthField);
        ValidatingHints.install(decimalField);

        enumPanel.setLayout(new PaddedTableLayout(new double[][]{{-2.0, -1.0}, {-2.0}}));
        // Hidden at first. updateFieldStates shows it only when the selected type has ENUMERATION
        // kind.
        enumPanel.setVisible(false);
        propPanel.add(enumPanel);
        enumPanel.add(enumerationLabel, "0,0,l,c");
        enumPanel.add(enumerationField, "1,0,f,c");

        JPanel optionPanel = new JPanel(new PaddedTableLayout(new double[][]{{-2.0, -2.0, -2.0, -2.0, -1.0}, {-2.0}}));
        propPanel.add(optionPanel);

        optionPanel.add(pkCheckBox, "0,0,l,c");
        optionPanel.add(mandatoryCheckBox, "1,0,l,c");
        // Replaces the tooltip given to this checkbox in its field initializer.
        mandatoryCheckBox.setToolTipText("Mandatory");
        optionPanel.add(identityCheckBox, "2,0,l,c");

        optionPanel.add(unsignedCheckBox, "3,0,l,c");

        JPanel defPanel = new JPanel(new PaddedTableLayout(new double[][]{{-2.0, -1.0, -2.0}, {-2.0}}));
        propPanel.add(defPanel);
        defPanel.add(defaultLabel, "0,0,l,c");
        defPanel.add(defaultField, "1,0,f,c");
        defPanel.add(nowButton, "2,0,l,c");

        // Create and set up the content pane.
        JPanel namePanel = new JPanel(new PaddedTableLayout(new double[][]{{-2.0, -1.0}, {-2.0, -1.0}}));
        namePanel.add(nameLabel, "0,0,r,c");
        namePanel.add(nameField, "1,0,f,c");
        namePanel.add(new JLabel("Description"), "0,1,r,c");
        namePanel.add(descriptionField, "1,1,f,f");


        // Every dialect type is added, and the last one whose name matches the stored preference
        // stays selected. For an existing column this is overridden just below by the column's own
        // type.
        DatabaseDialect dbDialect = table.schema.project.getDialect();
        String lastType = UsageLimiter.longPrefs.get(lastDataTypeKey, "INT");
        for (DataType dataType : dbDialect.getDataTypes()) {
            dataTypeCombo.addItem(dataType);
            if (dataType.toString().equalsIgnoreCase(lastType)) {
                dataTypeCombo.setSelectedItem(dataType);
            }
        }
        if (column != null) {
            nameField.setText(column.getDisplayName());
            // The letter-case filter is installed only when the workspace flag is set, for both
            // existing and new columns.
            if (workspace.isFlagAutoLetterCases()) {
                CaseFilter.install(nameField, table.schema.project.getDialect().getLetterCase());
            }
            DataType dataType = column.getType();
            dataTypeCombo.setSelectedItem(dataType);
            defaultField.setText(column.getDefaultValue());
            identityCheckBox.setChecked(column.isAutoIncrement());
            unsignedCheckBox.setChecked(column.isUnsigned());
            // Null or empty enum values, comment or note leave their fields blank.
            if (column.getEnumValues() != null && column.getEnumValues().length() > 0) {
                enumerationField.setText(column.getEnumValues());
            }
            if (column.getComment() != null && column.getComment().length() > 0) {
                typePropertyField.setText(column.getComment());
            }
            if (column.getNote() != null && column.getNote().length() > 0) {
                columnPropertyField.setText(column.getNote());
            }
            Index pk = table.getPrimaryKey();
            // The key checkbox is checked only when the table has a primary key that contains this
            // column.
            boolean b = (pk != null) && (pk.getColumns().contains(column));
            pkCheckBox.setChecked(b);
            mandatoryCheckBox.setChecked(column.isMandatory());
        } else {
            pkCheckBox.setChecked(false);
            if (workspace.isFlagAutoLetterCases()) {
                CaseFilter.install(nameField, table.schema.project.getDialect().getLetterCase());
            }
            // For a new column, the name field gets initial focus so typing can start at once.
            setInitFocusedComponent(nameField);
        }
        // With init true, the column's stored length and precision are copied into the fields.
        // This happens once here, before the change listeners below exist.
        updateFieldStates(true);
        pkCheckBox.addCheckListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateFieldStates(false);
            }
        });
        // Any change of the selected type counts as a user edit, which stops name-based guessing.
        // Field states are refreshed without reloading stored sizes.
        dataTypeCombo.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                typeEditedByUser = true;
                updateFieldStates(false);
            }
        });

        // An identity column must be part of the primary key, so checking identity also checks the
        // key. updateFieldStates then forces the column to be mandatory.
        identityCheckBox.addCheckListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (identityCheckBox.isChecked()) {
                    pkCheckBox.setChecked(true);
                }
                updateFieldStates(false);
            }
        });
        JideTabbedPane tabPane = new JideTabbedPane();
        tabPane.addTab("Data type", propPanel);
        tabPane.addTab("Other", createOtherPanel());
        tabPane.setSelectedIndex(0);

        // The Now button gets its text, icon and enabled state from nowAction, so
        // updateFieldStates controls it through the action.
        nowButton.setAction(nowAction);

        JPanel contentPanel = new JPanel(new BorderLayout());
        // The name and description take the center and the tabs sit below them.
        contentPanel.add(namePanel, BorderLayout.CENTER);
        contentPanel.add(tabPane, BorderLayout.SOUTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return contentPanel;
    }

    /**
     * Creates the button panel with the <code>OK</code>, <code>Cancel</code> and <code>Help</code> buttons.
     * <code>OK</code> invokes {@link #ok()}, <code>Cancel</code> invokes {@link #cancel()} and <code>Help</code>
     * invokes {@link #help()}.
     *
     * @return the button panel
     */
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        // The actions come from the application action map and are bound to the ok, cancel and
        // help methods below.
        JButton okButton = new JButton(getAction("ok"));
        JButton cancelButton = new JButton(getAction("cancel"));
        JButton helpButton = new JButton(getAction("help"));

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        // Focus moves through the listed components in the order they are added here.
        ListFocusTraversalPolicy focusTraversalPolicy = new ListFocusTraversalPolicy();
        focusTraversalPolicy.addComponent(nameField);
        focusTraversalPolicy.addComponent(dataTypeCombo);
        focusTraversalPolicy.addComponent(lengthField);
        focusTraversalPolicy.addComponent(decimalField);
        focusTraversalPolicy.addComponent(mandatoryCheckBox);
        focusTraversalPolicy.addComponent(pkCheckBox);
        focusTraversalPolicy.addComponent(defaultField);
        focusTraversalPolicy.addComponent(okButton);
        focusTraversalPolicy.addComponent(cancelButton);

        setFocusTraversalPolicy(focusTraversalPolicy);

        // Registers cancel and ok as the dialog's default actions, and makes OK the root pane's
        // default button so Enter triggers it.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }


    /**
     * Returns the column passed to the constructor, or null for a new column. The Column created
     * in execute is not stored here.
     */
    public Diagram getEditedColumn() {
        return this.column;
    }


    /**
     * LENGTH kind shows "Length"; every other kind, including DECIMAL, shows "Precision".
     */
    private void updateSizeLabel(DataSizeKind sizeKind) {
        switch (sizeKind) {
            case LENGTH:
                precisionLabel.setText("Length");
                break;
            default:
                precisionLabel.setText("Precision");
        }
    }

    /**
     * With init true, the column's stored sizes are also loaded. Does nothing while the combo has
     * no selection.
     */
    private void updateFieldStates(boolean init) {
        DataType dataType = (DataType) dataTypeCombo.getSelectedItem();
        if (dataType != null) {

            DatabaseDialect databaseDialect = table.schema.project.getDialect();

            // The size field is enabled for DECIMAL, LENGTH and PRECISION kinds. The decimals
            // field is enabled only for DECIMAL.
            boolean enableLength = dataType.getKind() == DataSizeKind.DECIMAL || dataType.getKind() == DataSizeKind.LENGTH || dataType.getKind() == DataSizeKind.PRECISION;

            // A primary-key column is forced to be mandatory and the mandatory box is locked.
            // Unchecking the key unlocks it but leaves it checked.
            if (pkCheckBox.isChecked()) {
                mandatoryCheckBox.setChecked(true);
            }
            mandatoryCheckBox.setEnabled(!pkCheckBox.isChecked());

            boolean enableDecimal = dataType.getKind() == DataSizeKind.DECIMAL;

            lengthField.setEnabled(enableLength);
            precisionLabel.setEnabled(enableLength);
            updateSizeLabel(dataType.getKind());
            decimalField.setEnabled(enableDecimal);
            decimalLabel.setEnabled(enableDecimal);
            // For example, a TIMESTAMP column enables Now only if the dialect has a non-null
            // timestamp function. Other type codes always disable it.
            nowAction.setEnabled(((dataType.getTypeCode() == Types.TIME) && (databaseDialect.getSystemTimeFunction() != null)) ||
                    ((dataType.getTypeCode() == Types.TIMESTAMP) && (databaseDialect.getSystemTimestampFunction() != null)) ||
                    ((dataType.getTypeCode() == Types.DATE) && (databaseDialect.getSystemDateFunction() != null)));


            enumPanel.setVisible(dataType.getKind() == DataSizeKind.ENUMERATION);

            if (init) {
                if (column != null) {
                    // Stored sizes are copied only when the matching field is enabled and the
                    // column reports a value.
                    if (enableLength && column.hasLength()) {
                        lengthField.setText("" + column.getLength());
                    }
                    if (enableDecimal && column.hasPrecision()) {
                        decimalField.setText("" + column.getPrecision());
                    }
                }
            }
            // Unsigned is available only for numeric types on dialects that have an unsigned
            // keyword.
            unsignedCheckBox.setEnabled(databaseDialect.columnDdl().hasUnsignedKeyword() && dataType.isNumeric());

            pkCheckBox.setEnabled(!primaryKeyExists);
            if (databaseDialect.columnDdl().hasAutoIncrementKeyword()) {
                // For example, with diffEnabled and a new column, identity stays disabled even for
                // numeric types. It is also disabled when another primary key exists.
                identityCheckBox.setEnabled(!primaryKeyExists && dataType.isNumeric() && (!diffEnabled || !isNew)); // disabled for new columns in diff mode
                // The component's name is set to the dialect's auto-increment keyword.
                identityCheckBox.setName(databaseDialect.columnDdl().getAutoIncrementKeyword());
            } else {
                // On dialects without an auto-increment keyword, the identity checkbox is hidden.
                identityCheckBox.setVisible(false);
            }
            // An identity column takes no default, so the default field and its label are disabled
            // while identity is checked.
            defaultField.setEnabled(!identityCheckBox.isChecked());
            defaultLabel.setEnabled(!identityCheckBox.isChecked());
        }
    }

    @Override
    public boolean checkInput() {
        String columnName = nameField.getText();
        // Only a null or empty name is rejected. A name of blanks passes this check.
        if (columnName == null || columnName.length() < 1) {
            JOptionPane.showMessageDialog(this, "Please set the column name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // The edited column itself is passed in, so keeping an existing column's own name is
        // allowed.
        if (!table.columns.isNameAvailable(columnName, this.column)) {
            JOptionPane.showMessageDialog(this, "A column with this name already exists.\nPlease choose a different name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        DataType dataType = (DataType) dataTypeCombo.getSelectedItem();
        // Integer.MAX_VALUE marks "no length", both for an empty field and for text that does not
        // parse. For example, "abc" fails parsing, length stays at MAX_VALUE, and a LENGTH type
        // without a default length is rejected below.
        int length = Integer.MAX_VALUE;
        try {
            String lengthText = lengthField.getText().trim();
            length = (lengthText.length() == 0) ? Integer.MAX_VALUE : Integer.parseInt(lengthText);
        } catch (NumberFormatException nfe) {
            Logger.ping();
        }
        if (dataType.getKind() == DataSizeKind.LENGTH && dataType.hasDefaultLength() == false && length == Integer.MAX_VALUE) {
            JOptionPane.showMessageDialog(this, "Please set the length", "Error", JOptionPane.ERROR_MESSAGE);
            lengthField.requestFocus();
            return false;
        }
        // Repeats the identity and default rule that showWarnings only warns about, and here it
        // blocks the save.
        if (TextUtils.isNotBlank(defaultField.getText()) && identityCheckBox.isChecked()) {
            JOptionPane.showMessageDialog(this, "An auto increment column does not admit any default value", "Error", JOptionPane.ERROR_MESSAGE);
            defaultField.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        String columnName = nameField.getText();

        // Picks the target column. In diff mode a new Column is always built, for edits as well.
        // Otherwise the existing column is edited in place, or a new one is added to the table.
        Column column = diffEnabled ? new Column(table, columnName) : this.column != null ? this.column : table.addColumn(columnName);

        DataType dataType = (DataType) dataTypeCombo.getSelectedItem();
        int length = Integer.MAX_VALUE;
        try {
            String lengthText = lengthField.getText().trim();
            // Uses the same parsing as checkInput, so an empty or unparseable entry is stored as
            // Integer.MAX_VALUE.
            length = (lengthText.length() == 0) ? Integer.MAX_VALUE : Integer.parseInt(lengthText);
        } catch (NumberFormatException nfe) {
            Logger.ping();
        }
        // Decimals use the same empty-or-unparseable rule as length.
        int decimals = Integer.MAX_VALUE;
        try {
            String decimalText = decimalField.getText().trim();
            decimals = (decimalText.length() == 0) ? Integer.MAX_VALUE : Integer.parseInt(decimalText);
        } catch (NumberFormatException nfe) {
            Logger.ping();
        }

        // Renames even when the name is unchanged.
        column.rename(columnName);
        column.setMandatory(mandatoryCheckBox.isChecked());
        column.setUnsigned(unsignedCheckBox.isChecked());
        column.setAutoIncrement(identityCheckBox.isChecked());

        // Stores the chosen type's name, so the next new column preselects it.
        UsageLimiter.longPrefs.put(lastDataTypeKey, dataType.toString());
        column.setType(dataType);
        column.setLength(length);
        column.setPrecision(decimals);
        // When the column reports a precision but no length, the length is set to 0. For example,
        // empty length with 2 decimals leaves length at 0.
        if (column.hasPrecision() && !column.hasLength()) {
            column.setLength(0);
        }

        column.setDefaultValue(defaultField.getText());

        column.setEnumValues(enumerationField.getText());
        column.setComment(typePropertyField.getText());
        column.setNote(columnPropertyField.getText());
        column.setDescription(descriptionField.getText());


        // The old column is this.column, which is null for a new column, so a new column is
        // reported with no previous state.
        addDiff(table, this.column, column);

        // Skipped when another primary key exists, since the key checkbox was disabled in that
        // case.
        if (!primaryKeyExists) {

            Index pk = table.getPrimaryKey();
            if (pkCheckBox.isChecked() && pk == null) {
                // The key name is derived from the table's display name and made unique by the
                // schema. For example, table "Orders" yields "Pk_Orders" unless that name is
                // already taken.
                String primaryKeyName = table.schema.uniqueIndexName("Pk_" + table.getDisplayName());
                Index newPk = diffEnabled ? new Index(table, primaryKeyName) : table.addIndex(primaryKeyName);
                newPk.addColumn(column);
                newPk.setType(IndexType.PRIMARY_KEY);
                addDiff(table, null, newPk);
            } else if (!pkCheckBox.isChecked() && pk != null) {
                pk.markModified();
                addDiff(table, pk, null);
            }
        }

    }

    @Override
    public void onReset() {
        // Looks the column up by the current text of the name field, so a renamed but unsaved name
        // may match no column or a different one.
        descriptionField.loadFrom(table.columns.getByName(nameField.getText()));
    }

    /**
     * Invoked when an action occurs.
     */
    @org.jdesktop.application.Action
    public void ok() {
        // Delegates to the inherited submit.
        super.submit();
    }

    /**
     * Invoked when an action occurs.
     */
    @org.jdesktop.application.Action
    public void cancel() {
        // Records the cancelled result before hiding and disposing, so code reading the dialog
        // result sees it.
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        dispose();
    }

    /**
     * Invoked when an action occurs.
     */
    @org.jdesktop.application.Action
    public void help() {
        // Opens the help topic for database columns, relative to this dialog.
        HelpTopic.databaseColumn.show(this);
    }


    public javax.swing.Action getAction(String actionName) {
        // Looks the action up in the action map of this instance. The names "ok", "cancel" and
        // "help" match the annotated methods above.
        return workspace.getContext().getActionMap(this).get(actionName);
    }

    private ResourceMap getResourceMap() {
        // The field initializers call this after the superclass constructor returns, so workspace
        // must already be usable at that point.
        return workspace.getContext().getResourceMap(ColumnEditor.class);
    }

    @Override
    public ColumnProvider getItem() {
        // Gives the same value as getEditedColumn, which is null for a new column.
        return getEditedColumn();
    }
}
