/*
 * Dialog for creating or editing one table of a schema: its name, description and storage clause,
 * with tabs for its columns, indexes, foreign keys and constraints. The constructors choose the
 * schema and the table and then pack and show the dialog. createContentPanel and createButtonPanel
 * build the form, and each edit of the name field runs applyName. ok hands off to the inherited
 * submit, while checkInput and execute validate and apply the input. The creating flag and the
 * inherited diffEnabled flag decide whether execute changes the table and diagram directly or
 * records the change with addDiff.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.ListFocusTraversalPolicy;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.DocumentChangeListener;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;
import com.alravia.dbs.tips.tips.Tip;

import info.clearthought.layout.TableLayoutConstants;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

public class TableEditor extends AbstractSyncDiff implements EditorDialog {

    /**
     * True for both "new table" constructors and false when an existing table is edited. It
     * decides whether the name is applied live, which storage text is shown first, and whether the
     * detail panes get edit-diff mode (diffEnabled && !creating).
     */
    private final boolean creating;

    private final Schema schema;

    /**
     * Null only when the first constructor finds no schema or the user dismisses the schema
     * chooser; the dialog is then marked cancelled and never shown.
     */
    final TableLayout table;

    private final javax.swing.JTextField nameField = new javax.swing.JTextField();

    private final javax.swing.JTextArea storageArea = new javax.swing.JTextArea();

    final JideTabbedPane tabbedPane = new JideTabbedPane();

    /**
     * Assigned only in createContentPanel; onReset reads it, so it must run after the content
     * panel is built.
     */
    private TableColumnDetailPane columnPane;

    /**
     * Null in the same cases as table.
     */
    private final CommentEditPanel descriptionPane;

    private final TipLabel nameLabel = new TipLabel("Table name", "<html>Some databases uses by default lower or upper letter cases. Mixed cases can are forced using commas." +
            "<br>Using commas will make SQLs difficult to edit and read. To avoid this we convert new names to database preferred cases." +
            "<br>Automatic letter conversion can be disabled from the application Edit menu.");


    /**
     * With no schema it shows a message and cancels, with exactly one schema it uses that one
     * without asking, and with several it asks the user to pick one.
     */
    public TableEditor(Workspace workspace, Project project, boolean diffEnabled) {
        super(workspace, "New Table", diffEnabled);

        creating = true;

        // create table in what schema ?
        if ( project.schemes.isEmpty() ){
            table = null;
            schema = null;
            descriptionPane = null;

            JOptionPane.showMessageDialog(workspace.getFrame(),
                    "Create table requires at least one schema in your project.\nPlease create one schema by right-clicking the schemas node in the Project Structure and choose 'Create Schema'."
            );
            setDialogResult( RESULT_CANCELLED );

        }else if ( project.schemes.size()==1){
            schema = project.schemes.get(0);
            // Derives from the prefix "Table_" a default name that no relation in the schema uses
            // yet.
            String name = schema.uniqueRelationName("Table_");
            // In diff mode the table is only constructed, not added to the schema; otherwise
            // newTable adds it now, so cancel must remove it again.
            table = diffEnabled ? new TableLayout(schema, name) : schema.newTable( name );
            descriptionPane = new CommentEditPanel(workspace, table);
            
            pack();
            setLocationRelativeTo(workspace.getFrame());
            setVisible(true);
        }else{
            // Returns null when the user closes the chooser, which the else branch below treats as
            // a cancel.
            Schema scheme = (Schema) JOptionPane.showInputDialog(workspace.getFrame(), "Create table in schema : ", "Schema ", JOptionPane.WARNING_MESSAGE,
                    null, project.schemes.toArray(), "Use schema");
            schema = scheme;
            if ( schema != null ){
                String name = schema.uniqueRelationName("Table_");
                table = diffEnabled ? new TableLayout(scheme, name) : schema.newTable( name );
                descriptionPane = new CommentEditPanel(workspace, table);

                pack();
                setLocationRelativeTo(workspace.getFrame());
                setVisible(true);
            }else{
                table = null;
                descriptionPane = null;
                setDialogResult( RESULT_CANCELLED );
            }
        }
    }


    public TableEditor(Workspace workspace, Schema schema, boolean diffEnabled) {
        super(workspace, "New table in schema " + schema.getName(), diffEnabled);
        this.schema = schema;
        String name = schema.uniqueRelationName("Table_");
        table = diffEnabled ? new TableLayout(schema, name) : schema.newTable( name );
        creating = true;
        descriptionPane = new CommentEditPanel(workspace, table);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }


    /**
     * The name field is disabled only in diff mode when the dialect has no rename SQL, since in
     * diff mode a rename must be expressed as DDL.
     */
    public TableEditor(Workspace workspace, TableLayout table, boolean diffEnabled) {
        super(workspace, "Edit table in schema " + table.getSchema().getName(), diffEnabled);
        this.schema = table.getSchema();
        this.table = table;
        creating = false;
        descriptionPane = new CommentEditPanel(workspace, table);

        DatabaseDialect dialect = schema.project.getDialect();
        nameField.setEnabled(!diffEnabled || dialect.tableDdl().hasRenameSql());

        pack();
        setLocationRelativeTo( workspace.getFrame() );
        setVisible(true);
    }


    @Override
    public JComponent createContentPanel() {

        setForeground(Color.BLACK);
        nameField.setColumns(30);

        // Two columns (label, field) by two rows; the second row fills the remaining height so the
        // description editor grows with the dialog.
        final JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                {TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL}}));
        panel.add( nameLabel,                         "0, 0, r, c");
        panel.add( nameField,                         "1, 0, l, c");
        panel.add( new JLabel("Description"),      "0, 1, r, c");
        panel.add( descriptionPane,                   "1, 1, f, f");
        panel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));


        nameField.setText(table.getName());
        // When the workspace flag is on, the field is filtered to the dialect's letter case, as
        // the name label's tip explains.
        if ( workspace.isFlagAutoLetterCases() ) CaseFilter.install(nameField, schema.project.getDialect().getLetterCase());
        nameField.getDocument().addDocumentListener(new DocumentChangeListener() {
            @Override public void onDocumentChanged(final DocumentEvent e) {
                applyName();
            }
        });

        // A new table starts with the dialect's default storage text, while an existing table
        // shows its own stored clause.
        storageArea.setText(creating ? workspace.getProject().getDialect().getTableStorage(): table.getStorage());

        // Null when there is no diagram model or the table has no node on it; the column pane
        // receives it as is.
        DiagramNode node = workspace.getDiagramModel() != null ? workspace.getDiagramModel().findNode(table) : null;
        tabbedPane.addTab("Columns", TableLayout.tableIcon, columnPane = new TableColumnDetailPane(workspace, node, table.getColumns(), true, diffEnabled && !creating));
        tabbedPane.addTab("Primary Key / Unique / Indexes", Index.indexIcon, new TableDetailPane(workspace, table.getIndexes(), "On", false, diffEnabled && !creating));
        tabbedPane.addTab("Foreign keys", ForeignKey.fkIcon, new TableDetailPane(workspace, table.getForeignKeys(), "To", false, diffEnabled && !creating));
        // The Constraints tab appears only for dialects that support constraint statements, so the
        // tab count is four or five plus Storage.
        if (schema.project.getDialect().constraintDdl().hasConstraintStatement()){
            tabbedPane.addTab("Constraints", Constraint .constraintIcon, new TableDetailPane(workspace, table.constraints, "Details", false, diffEnabled && !creating));
        }


        JPanel jp = new JPanel(new PaddedTableLayout(new double[][]{{TableLayoutConstants.FILL}, {TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL}}));
        jp.add(new JLabel( "<html>Add here database specific parameters for the table storage clause." +
                "<br>This text will be added as suffix to the table definition." +
                "<br>Samples: <b>engine=InnoDb</b> for MySql, tablespace or partitioning information for Oracle, etc." +
                "<br>For non-experts : Please leave this field blank"), "0,0,l,c");
        jp.add(new JScrollPane(storageArea), "0,1,f,f");
        jp.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tabbedPane.addTab("Storage", jp);


        tabbedPane.setSelectedIndex( 0 );
        tabbedPane.setPreferredSize( new Dimension(700, 350) );
        // On every tab switch the table is refreshed first, and then a TableDetailPane that is now
        // selected is refreshed from it.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                table.refresh();
                if (tabbedPane.getSelectedComponent() instanceof TableDetailPane) {
                    ((TableDetailPane) tabbedPane.getSelectedComponent()).refresh();
                }
            }
        });
        // A new table's default name is selected so the first keystroke replaces it, while an
        // existing table focuses the Columns tab instead.
        if ( creating ){
            nameField.selectAll();
            setInitFocusedComponent( nameField );
        }else{
            setInitFocusedComponent( tabbedPane.getComponentAt(0) );
        }

        javax.swing.JPanel rootPanel = new javax.swing.JPanel(new PaddedTableLayout( new double[][]{
                        {TableLayoutConstants.FILL},
                        {TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL}
                }));

        rootPanel.add( panel,                                    "0,0,f,f");
        rootPanel.add( tabbedPane,                               "0,1,f,f");
        rootPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return rootPanel;
    }


    /**
     * Checks the typed name against both tables and views of the schema. A clash with any object
     * other than this table is an error. The table is renamed live only when creating; an existing
     * table is renamed on execute, through a diff in diff mode.
     */
    final void applyName() {
        final String name = nameField.getText();
        clearWarning();
        if (TextUtils.isBlank(name))
            showWarning("Please set the table name");
        else {
            // Views are searched only when no table has the name. Typing the table's own current
            // name finds this very table, so no warning appears.
            DiagramTable theTable = schema.tables.getByName(name);
            if ( theTable == null){
                theTable = schema.views.getByName(name);
            }
            if ( theTable != table && theTable != null)
                showWarning("Duplicate table name. A table with this name already exist.");
            else {
                // An existing table is not renamed here, so it keeps its old name until execute.
                if ( creating ) table.rename(name);
            }
        }
    }

    @Override
    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();

        JButton okButton =     new javax.swing.JButton(getAction("ok"));
        JButton cancelButton = new javax.swing.JButton(getAction("cancel"));
        JButton helpButton =   new javax.swing.JButton(getAction("help") );

        buttonPanel.addButton( okButton,    ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton( cancelButton,ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton( helpButton,  ButtonPanel.HELP_BUTTON );

        // Tab order is name, tabs, OK, Cancel; the Help button is not in the list.
        ListFocusTraversalPolicy focusTraversalPolicy = new ListFocusTraversalPolicy();
        focusTraversalPolicy.addComponent(nameField);
        focusTraversalPolicy.addComponent(tabbedPane);
        focusTraversalPolicy.addComponent(okButton);
        focusTraversalPolicy.addComponent(cancelButton);
        setFocusTraversalPolicy(focusTraversalPolicy);

        // Enter triggers OK through the default button and action, and the default cancel action
        // runs cancel.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));

        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }


    /**
     * Stops at the first failing check, showing an error and returning false. The column count is
     * checked before the name, and name errors return focus to the name field. A found table equal
     * to this one is not a clash, so an unchanged name passes.
     */
    @Override
    public boolean checkInput() {
        if ( table.getColumns().isEmpty() ){
            JOptionPane.showMessageDialog(this,
                    "Please set at least one column by pressing the '+' button.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String name = nameField.getText();
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this,
                    "Please set the table name.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        } else {
            TableLayout check =  table.getSchema().findTable(name);
            if ( check != null && check != table) {
                JOptionPane.showMessageDialog(this,
                        "Please choose a different name.\n" +
                                " An table with this name already exists.",
                        "Error", JOptionPane.ERROR_MESSAGE);
                nameField.requestFocus();
                return false;
            } else
                return true;
        }
    }


    /**
     * Applies description and storage first, then records the change. For an existing table in
     * diff mode the description is not applied to the table; the change is expressed as a new
     * TableLayout with the new name and the entered description, diffed against the current table.
     */
    @Override
    public void execute() {
        String name = nameField.getText();
        // When editing in diff mode, the description is carried by alteredTable below rather than
        // set on the table.
        if (!diffEnabled || creating) table.setDescription(descriptionPane.getText());
        // Storage is set on the table in every mode, including diff-mode edits.
        table.setStorage(storageArea.getText());
        // When editing an existing table in diff mode, table.rename is never called, so the
        // original keeps its old name as the left side of the diff.
        if (diffEnabled) {
            if (creating) {
                table.rename(name);
                // A null left side marks the table as new in the diff.
                addDiff(schema, null, table);
            } else {
                // alteredTable carries only the new name and description. For example, renaming
                // "Orders" to "Order_" yields a diff from the table named Orders to a layout named
                // Order_.
                TableLayout alteredTable = new TableLayout(schema, name);
                alteredTable.setDescription( descriptionPane.getText() );
                addDiff(schema, table, alteredTable);
            }
        }else{
            // In direct mode a new table was already renamed live by applyName, so only an
            // existing table is renamed here.
            if ( !creating ) table.rename(name);
            // Without a layout pane the table is changed but not added to any diagram, and no tip
            // is shown.
            if ( workspace.getLayoutPane() != null ){
                workspace.getLayoutPane().diagramPane.addTable(table);
                workspace.getLayoutPane().diagramPane.refresh();
                // The offline tip balloon is shown only while its tip key is enabled, at offset
                // 40,40 in the layout pane.
                if ( Tip.isEnabled("showOfflineTip") ){
                    com.alravia.dbs.tips.ui.Balloon offlineTip = new com.alravia.dbs.tips.ui.Balloon(workspace, getResourceMap().getString("showOfflineTip.text") );
                    offlineTip.prepare();
                    offlineTip.show( workspace.getLayoutPane(), 40,40);
                }
            }
        }
    }


    /**
     * Returns the edited table typed as Diagram; null when a constructor cancelled.
     */
    public Diagram getTable() {
        return table;
    }


    /**
     * Looks up the schema table by the name now in the field. When creating, applyName keeps the
     * new table's name in step with the field, so the lookup finds that table; when nothing
     * matches, nothing is reset.
     */
    @Override
    public void onReset() {
        final TableLayout namedTable = schema.tables.getByName(nameField.getText());
        if (namedTable != null) {
            descriptionPane.loadFrom( namedTable );
            // Diagram columns are synced only when a diagram model exists and holds a node for the
            // table.
            final DiagramModel model = workspace.getDiagramModel();
            if (model != null) {
                final DiagramNode node = model.findNode( namedTable );
                if (node != null) {
                    // Each diagram column is shown or hidden as the Visible box of the column of the
                    // same name in the column pane says.
                    for (com.alravia.dbs.diagram.model.Column column : ((DiagramTable) node.getEntity()).getColumns()) {
                        // Columns are matched to the column pane's model by name.
                        node.setItemSelected( column, columnPane.getColumnModel().isVisible(column.getName()));
                    }
                }
            }
        }
    }

    @org.jdesktop.application.Action
    public void ok() {
        // Submission goes through the inherited submit, and checkInput and execute supply the
        // validation and the applied change.
        super.submit();
    }

    @org.jdesktop.application.Action
    public void cancel() {
        // For a new table, the table is marked modified and the schema refreshed before the dialog
        // closes.
        if ( creating ) {
            table.markModified();
            schema.refresh();
        }
        // The result is set to cancelled before the dialog is hidden and disposed, so it is
        // recorded as cancelled.
        setDialogResult( RESULT_CANCELLED );
        setVisible(false);
        dispose();
    }

    @org.jdesktop.application.Action
    public void help() {
        HelpTopic.databaseTable.show( this );
    }


    public javax.swing.Action getAction( String name){
        return workspace.getContext().getActionMap(this).get(name);
    }

    /**
     * Resources are looked up for the TableEditor class; execute reads the "showOfflineTip.text"
     * key from here.
     */
    public org.jdesktop.application.ResourceMap getResourceMap(){
        return workspace.getContext().getResourceMap(TableEditor.class);
    }

    @Override
    public ColumnProvider getItem() {
        return getTable();
    }
}
