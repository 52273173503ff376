/*
 * Column detail pane for one diagram node's cell. It plugs a ColumnTableModel into the shared
 * detail pane, adds showAll and hideAll buttons, and renders Boolean columns as icons. The
 * overridden item operations only call the inherited ones.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.swing.JideButton;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.project.ui.frame.Workspace;

/**
 * Shows the Column properties.
 */
public class TableColumnDetailPane extends TableDetailPane {

    public TableColumnDetailPane(Workspace workspace, DiagramNode node, Cell cell, boolean showMoveButtons, boolean diffEnabled) {
        // The model is a ColumnTableModel, which the cast in getColumnModel relies on.
        super(workspace, cell, new ColumnTableModel(node, cell), showMoveButtons, diffEnabled);
        buttonPanel.add(new JideButton(getAction("showAll")));
        buttonPanel.add(new JideButton(getAction("hideAll")));
        // BooleanCellRenderer reads this pane's model to grey out read-only cells.
        table.setDefaultRenderer(Boolean.class, new BooleanCellRenderer(this));
    }

    public ColumnTableModel getColumnModel() {
        return ((ColumnTableModel) model);
    }

    /**
     * The Action annotations register these methods in the framework action map, and the named
     * flag properties control when they are enabled.
     */
    @Override
    @org.jdesktop.application.Action
    public void addItem() {
        super.addItem();
    }

    @Override
    @org.jdesktop.application.Action(enabledProperty = "flagCanEdit")
    public void dropItem() {
        super.dropItem();
    }

    @Override
    @org.jdesktop.application.Action(enabledProperty = "flagCanEdit")
    public void editItem() {
        super.editItem();
    }

    @Override
    @org.jdesktop.application.Action(enabledProperty = "flagCanUp")
    public void upItem() {
        super.upItem();
    }

    @Override
    @org.jdesktop.application.Action(enabledProperty = "flagCanDown")
    public void downItem() {
        super.downItem();
    }

    /**
     * Clears the column model's selection.
     */
    @org.jdesktop.application.Action
    public void showAll() {
        getColumnModel().clearSelection();
    }

    /**
     * Selects every column in the column model.
     */
    @org.jdesktop.application.Action
    public void hideAll() {
        getColumnModel().selectAllColumns();
    }

}
