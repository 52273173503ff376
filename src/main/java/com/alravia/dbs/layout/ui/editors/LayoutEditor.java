/*
 * Dialog that creates a layout or edits an existing one by choosing its name and its tables. The
 * left list shows the tables of the schema picked in the combo that are not yet chosen, and the
 * right list holds the chosen ones. Add and remove move tables between the two sorted models, and
 * the listeners in this package keep the enable flags of those actions in step with the
 * selections. Nothing in the project changes until execute runs after checkInput; execute creates
 * or renames the layout, then drops and adds diagram nodes to match the right list.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.SearchableUtils;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SortedListModel;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.structure.StructureCellRenderer;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;
import com.alravia.dbs.tips.ui.HtmlTipBanner;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;

public class LayoutEditor extends SyncDialog implements EditorDialog {
    private final Project project;
    private final boolean newLayout;
    private final JTextField nameField = new JTextField();
    /**
     * Tables that will be in the layout on OK; it starts with the edited layout's current tables.
     */
    private final SortedListModel selectedTables = new SortedListModel();
    /**
     * Tables of the schema shown in the combo that are not in selectedTables; the quick filter
     * displays a filtered view of it.
     */
    private final SortedListModel availableTables = new SortedListModel();
    final JList selectedList = new JList<>(selectedTables);
    private final JComboBox schemaCombo = new JComboBox();
    final JList availableList = new JList();
    /**
     * These back the flagCanAdd and flagCanRemove properties and change only in
     * updateSelectionFlags.
     */
    private boolean canAdd = false;
    private boolean canRemove = false;
    /**
     * Null for a new layout until execute creates one.
     */
    private Layout layout;

    /**
     * New-layout mode; project is assigned before pack(), which sizes the dialog to its panels,
     * and createContentPanel reads it.
     */
    public LayoutEditor(Workspace workspace, Project project) {
        super(workspace, "New Layout", true);
        this.project = project;
        this.layout = null;
        this.newLayout = true;
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    /**
     * Edit mode; the project is taken from the layout being edited.
     */
    public LayoutEditor(Workspace workspace, Layout layout) {
        super(workspace, "Edit layout", true);
        this.project = layout.project;
        this.layout = layout;
        this.newLayout = false;
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return new HtmlTipBanner("Tables can be added directly in the diagram by pressing the {icon:images/marker_fk.png}&nbsp;" +
                " {icon:images/marker_ref.png}&nbsp; icon on the right side of the table columns. You can also add tables by drag & drop from the left tree. " +
                "One table can be listed in multiple layouts. ", true);
    }


    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        final QuickListFilterField tableFilter = new QuickListFilterField(availableTables);
        tableFilter.setHintText("Type here to filter");
        // The list shows the filter's display model rather than availableTables, so typing hides
        // non-matching rows while the sorted model stays complete.
        availableList.setModel(tableFilter.getDisplayListModel());
        tableFilter.setList(availableList);
        JPanel topPanel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        {
            topPanel.add(new JLabel("Layout name"), "0, 0, r, c");
            topPanel.add(nameField, "1, 0, f, c");
        }
        availableList.setCellRenderer(new StructureCellRenderer());
        selectedList.setCellRenderer(new StructureCellRenderer());
        availableList.setFixedCellHeight(18);
        selectedList.setFixedCellHeight(18);
        SearchableUtils.installSearchable(availableList);
        SearchableUtils.installSearchable(selectedList);

        // Two 60-pixel rows stack the add and remove buttons; their actions are found by the names
        // of the annotated methods.
        JPanel buttonPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {60, 60}}));
        {

            buttonPanel.add(new JButton(getAction("addTable")), "0,0,c,c");
            buttonPanel.add(new JButton(getAction("removeTable")), "0,1,c,c");
        }

        // Three columns (available side, buttons, layout side); the last row stretches to hold
        // both lists.
        TableLayout tableLayout = new TableLayout(new double[][]{
                {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}
        );
        tableLayout.setHGap(10);
        tableLayout.setVGap(5);
        JPanel tablePanel = new JPanel(tableLayout);
        tablePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Tables & Views"),
                BorderFactory.createEmptyBorder(5, 10, 10, 10)
        ));
        {
            tablePanel.add(new JLabel("Available in Schema"), "0,0,c,c");
            tablePanel.add(new JLabel("In current layout"), "2,0,c,c");
            tablePanel.add(schemaCombo, "0,1,c,c");
            tablePanel.add(tableFilter, "0,2,f,c");
            JScrollPane listScroll = new JScrollPane(availableList);
            listScroll.setPreferredSize(new Dimension(300, 300));
            tablePanel.add(listScroll, "0,3,f,f");
            tablePanel.add(buttonPanel, "1,3,c,c");
            JScrollPane selectedScroll = new JScrollPane(selectedList);
            selectedScroll.setPreferredSize(new Dimension(300, 300));
            tablePanel.add(selectedScroll, "2,3,f,f");
        }

        for (Schema schema : project.schemes) {
            schemaCombo.addItem(schema);
        }
        if (layout != null) {
            nameField.setText(layout.getDisplayName());
            // Each node selects its table's schema in turn, so the combo ends on the schema of the
            // last node; an empty layout keeps the first schema that was added.
            for (DiagramNode<DiagramTable> item : layout.getNodes()) {
                selectedTables.addElement(item.getEntity());
                schemaCombo.setSelectedItem(item.getEntity().getSchema());
            }
        } else {
            // A new layout gets a numbered default name, selected so that typing replaces it.
            nameField.setText(project.layouts.nextNumberedName("Layout_"));
            nameField.selectAll();
            setInitFocusedComponent(nameField);
        }
        // It runs once here because the schema listener is attached only afterwards, so the
        // setSelectedItem calls above do not rebuild the list once per node.
        refreshAvailableTables();

        schemaCombo.addActionListener(new SchemaChangeListener(this));

        // Preselect the tables which are selected in the workspace.
        for (DiagramTable table : workspace.getSelectedTables()) {
            // Tables outside the shown schema or already in the layout give -1 and are skipped.
            int index = availableTables.indexOf(table);
            if (index > -1) {
                availableList.addSelectionInterval(index, index);
                availableList.ensureIndexIsVisible(index);
            }
        }

        SelectionChangeListener selectionChangeListener = new SelectionChangeListener(this);
        availableList.addListSelectionListener(selectionChangeListener);
        selectedList.addListSelectionListener(selectionChangeListener);
        availableList.addMouseListener(new AvailableDoubleClickListener(this));
        selectedList.addMouseListener(new SelectedDoubleClickListener(this));
        // The selection listeners were added after the preselection, so the flags are synced with
        // it directly.
        updateSelectionFlags();

        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.add(topPanel, BorderLayout.NORTH);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Focus starts in the name field for both new and existing layouts.
        setInitFocusedComponent(nameField);
        return contentPanel;
    }


    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton bOk = new JButton();
        JButton bCancel = new JButton();
        JButton bHelp = new JButton();
        bOk.setName("OK");
        bCancel.setName("CANCEL");
        bHelp.setName("HELP");
        buttonPanel.addButton(bOk, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(bCancel, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(bHelp, ButtonPanel.HELP_BUTTON);

        // Labels come from look-and-feel defaults and JIDE button resources for the default
        // locale.
        bOk.setAction(new OkAction(this, UIDefaultsLookup.getString("OptionPane.okButtonText")));
        bCancel.setAction(new CancelAction(this, UIDefaultsLookup.getString("OptionPane.cancelButtonText")));
        ResourceBundle resources = ButtonResources.getResourceBundle(Locale.getDefault());
        bHelp.setAction(new HelpAction(this, resources.getString("Button.help")));
        // The mnemonic is the first character of the localized mnemonic string.
        bHelp.setMnemonic(resources.getString("Button.help.mnemonic").charAt(0));
        // Cancel and OK become the dialog's default actions and OK the root pane's default button,
        // so Enter triggers OK.
        setDefaultCancelAction(bCancel.getAction());
        setDefaultAction(bOk.getAction());
        getRootPane().setDefaultButton(bOk);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Rebuilds availableTables from the combo's schema and skips tables already selected; with no
     * schema selected the list stays empty. Example: a schema with A, B and C while B is in the
     * layout yields A and C.
     */
    public final void refreshAvailableTables() {
        availableTables.clear();
        if (schemaCombo.getSelectedItem() != null) {
            for (DiagramTable table : ((Schema) schemaCombo.getSelectedItem()).getTables()) {
                if (!selectedTables.contains(table)) {
                    availableTables.addElement(table);
                }
            }
        }
    }

    /**
     * Returns null for a new layout until execute has run.
     */
    public Diagram getEditedLayout() {
        return layout;
    }


    /**
     * Blank names and names that already belong to another layout are rejected; each rejection
     * shows a message, puts focus back in the name field and returns false.
     */
    @Override
    public boolean checkInput() {
        String newName = nameField.getText();
        if (TextUtils.isBlank(newName)) {
            JOptionPane.showMessageDialog(this, "Please set the Layout name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // The edited layout is passed along, and it is null for a new one.
        if (!project.layouts.isNameAvailable(newName, layout)) {
            JOptionPane.showMessageDialog(this, "Please choose a different name.\n A layout with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void execute() {
        String newName = nameField.getText();
        boolean isNew = layout == null;
        // A new layout is created under the entered name; an existing one is renamed and the frame
        // is refreshed.
        if (layout == null) {
            layout = project.addLayout(newName);
        } else {
            layout.rename(newName);
            workspace.getFrame().refresh();
        }

        // First remove the tables from layout
        for (int i = 0; i < availableTables.size(); i++) {
            // Tables still listed as available in the shown schema are not selected, so any node
            // they have is dropped.
            DiagramTable table = (DiagramTable) availableTables.get(i);
            DiagramNode node = layout.diagram.findNode(table);
            if (node != null) {
                layout.diagram.removeNode(node);
            }
        }
        // This loop removes from layout.diagram while it iterates getNodes(), so it depends on
        // getNodes() returning something that tolerates that removal.
        for (DiagramNode<DiagramTable> node : layout.getNodes()) {
            if (!selectedTables.contains(node.getEntity())) {
                layout.diagram.removeNode(node);
            }
        }

        // and then if the layout is open in the workspace, add them to the layoutPane Diagram Box,
        // otherwise add only to the table list.
        for (int i = 0; i < selectedTables.size(); i++) {
            DiagramTable tbl = (DiagramTable) selectedTables.getElementAt(i);
            // If this layout is open in the workspace, tables go through its diagram pane;
            // otherwise each is placed at (0, 0).
            if (workspace.getLayout() == layout) {
                workspace.getLayoutPane().diagramPane.addTable(tbl);
            } else {
                layout.addGraphAt(tbl, new Point(0, 0));
            }
        }
        // Only a layout created in this call is arranged; tables added to an existing layout that
        // is not open stay at (0, 0).
        if (isNew) {
            layout.diagram.arrangeNodes();
        }
        // The frame is updated only after the layout's node set is final.
        workspace.getFrame().updateLayout(layout);
        workspace.releaseResources();
    }

    /**
     * Sets each flag from whether its list has any selection and fires a property change only when
     * the flag flips. The Action annotations bind enablement to these properties through
     * isFlagCanAdd and isFlagCanRemove.
     */
    final void updateSelectionFlags() {
        boolean oldAdd = canAdd;
        canAdd = availableList.getSelectedIndex() > -1;
        if (oldAdd != canAdd) {
            firePropertyChange("flagCanAdd", oldAdd, canAdd);
        }

        boolean oldRemove = canRemove;
        canRemove = selectedList.getSelectedIndex() > -1;
        if (oldRemove != canRemove) {
            firePropertyChange("flagCanRemove", oldRemove, canRemove);
        }
    }

    /**
     * Moves every selected available table into selectedTables; the layout itself changes only in
     * execute.
     */
    @Action(enabledProperty = "flagCanAdd")
    public void addTable() {
        Object[] selected = availableList.getSelectedValues();
        int i = 0;
        for (int i2 = selected.length; i < i2; i++) {
            DiagramTable tbl = (DiagramTable) selected[i];
            availableTables.removeElement(tbl);
            selectedTables.addElement(tbl);
        }
    }

    /**
     * A removed table from a schema other than the shown one is not put back into availableTables.
     * It shows up again once its schema is chosen, because refreshAvailableTables rebuilds the
     * list from the schema minus selectedTables.
     */
    @Action(enabledProperty = "flagCanRemove")
    public void removeTable() {
        Object[] selected = selectedList.getSelectedValues();
        int i = 0;
        for (int i2 = selected.length; i < i2; i++) {
            DiagramTable tbl = (DiagramTable) selected[i];
            selectedTables.removeElement(tbl);
            if (tbl.getSchema() == schemaCombo.getSelectedItem()) {
                availableTables.addElement(tbl);
            }
        }
    }

    /**
     * Looks up the framework action made for this editor's annotated method of that name, for
     * example "addTable".
     */
    public javax.swing.Action getAction(String name) {
        return getWorkspace().getContext().getActionMap(this).get(name);
    }


    public boolean isFlagCanAdd() {
        return canAdd;
    }

    public boolean isFlagCanRemove() {
        return canRemove;
    }


    /**
     * Same value as getEditedLayout, so null for a new layout before execute.
     */
    @Override
    public ColumnProvider getItem() {
        return getEditedLayout();
    }
}
