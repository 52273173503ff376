package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.swing.JideButton;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.Transaction;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.application.Task;

/**
 * One tab of the table editor: the children of a table cell (indexes, foreign keys, constraints or
 * columns) in a table, with buttons to add, edit and drop them. Add and edit open the editor of
 * the child type through EditorFactory; with diffEnabled those editors and the drop record their
 * changes as diffs against the database.
 */
public class TableDetailPane extends JPanel {

    final Workspace workspace;
    final Cell cell;
    final AbstractTableModel model;
    final JTable table;
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
    /**
     * Passed on to the child editors, which take it as their diff mode.
     */
    final boolean diffEnabled;

    private boolean flagCanEdit = false;
    private boolean flagCanUp = false;
    private boolean flagCanDown = false;

    public TableDetailPane(Workspace workspace, Cell cell, String header, boolean showMoveButtons, boolean diffEnabled) {
        this(workspace, cell, new ItemTableModel(cell, header), showMoveButtons, diffEnabled);
    }

    /**
     * The up and down buttons are shown only when showMoveButtons is set, as the child order
     * matters only for columns.
     */
    protected TableDetailPane(Workspace workspace, Cell cell, AbstractTableModel model, boolean showMoveButtons, boolean diffEnabled) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.cell = cell;
        this.model = model;
        this.diffEnabled = diffEnabled;
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(20);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) return;
                updateFlags();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click edits the row under the pointer; a click on the Visible checkbox
                // of the column pane stays a single click.
                if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) > -1) {
                    editItem();
                }
            }
        });
        // The icon column only needs the width of an icon.
        if (model.getColumnCount() > 0 && model.getColumnName(0).isEmpty()) {
            table.getColumnModel().getColumn(0).setMaxWidth(30);
        }

        buttonPanel.add(new JideButton(getAction("addItem")));
        buttonPanel.add(new JideButton(getAction("editItem")));
        buttonPanel.add(new JideButton(getAction("dropItem")));
        if (showMoveButtons) {
            buttonPanel.add(new JideButton(getAction("upItem")));
            buttonPanel.add(new JideButton(getAction("downItem")));
        }

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(600, 250));
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Reloads the rows from the cell, keeping the selected row when it still exists.
     */
    public void refresh() {
        int row = table.getSelectedRow();
        model.fireTableDataChanged();
        if (row > -1 && row < model.getRowCount()) {
            table.setRowSelectionInterval(row, row);
        }
        updateFlags();
    }

    /**
     * Returns the child of the cell shown in the selected row, or null.
     */
    protected Diagram getSelectedItem() {
        int row = table.getSelectedRow();
        return row > -1 && row < cell.size() ? (Diagram) cell.get(row) : null;
    }

    /**
     * Fires a property change only when a flag flips, so the actions bound to it are enabled or
     * disabled once per change.
     */
    final void updateFlags() {
        int row = table.getSelectedRow();
        int size = model.getRowCount();

        boolean old = flagCanEdit;
        flagCanEdit = row > -1;
        if (old != flagCanEdit) {
            firePropertyChange("flagCanEdit", old, flagCanEdit);
        }
        old = flagCanUp;
        flagCanUp = row > 0;
        if (old != flagCanUp) {
            firePropertyChange("flagCanUp", old, flagCanUp);
        }
        old = flagCanDown;
        flagCanDown = row > -1 && row < size - 1;
        if (old != flagCanDown) {
            firePropertyChange("flagCanDown", old, flagCanDown);
        }
    }

    /**
     * Opens the editor for a new child of the cell's type; the editors are modal, so the rows are
     * refreshed once the user closed it.
     */
    @org.jdesktop.application.Action
    public void addItem() {
        EditorFactory.createEditor(workspace, cell, diffEnabled);
        refresh();
    }

    @org.jdesktop.application.Action(enabledProperty = "flagCanEdit")
    public void editItem() {
        Diagram item = getSelectedItem();
        if (item != null) {
            EditorFactory.createEditor(workspace, (ColumnProvider) item, diffEnabled);
            refresh();
        }
    }

    /**
     * Drops the selected child after a confirmation. In diff mode the drop is recorded as a diff:
     * with a connection it runs against the database first and reaches the project only when it
     * succeeded; offline it is applied to the project at once.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagCanEdit")
    public void dropItem() {
        final Diagram item = getSelectedItem();
        if (item == null) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Drop " + item.getDisplayName() + " ?", "Confirm",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        if (diffEnabled) {
            DirectedSync diff = new DirectedSync(cell.getOwner(), item, null, true);
            if (workspace.isConnected()) {
                workspace.getContext().getTaskService().execute(new DropTask(diff));
            } else {
                diff.applyLeftWithPane(workspace.getLayoutPane());
                refresh();
            }
        } else {
            cell.remove(item);
            refresh();
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagCanUp")
    public void upItem() {
        int row = table.getSelectedRow();
        if (row > 0 && cell.moveUp(row)) {
            model.fireTableDataChanged();
            table.setRowSelectionInterval(row - 1, row - 1);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagCanDown")
    public void downItem() {
        int row = table.getSelectedRow();
        if (row > -1 && row < cell.size() - 1 && cell.moveDown(row)) {
            model.fireTableDataChanged();
            table.setRowSelectionInterval(row + 1, row + 1);
        }
    }

    public boolean isFlagCanEdit() {
        return flagCanEdit;
    }

    public boolean isFlagCanUp() {
        return flagCanUp;
    }

    public boolean isFlagCanDown() {
        return flagCanDown;
    }

    /**
     * Actions are looked up by method name in the action map of this pane's class.
     */
    public javax.swing.Action getAction(String name) {
        return workspace.getContext().getActionMap(this).get(name);
    }

    /**
     * Runs a drop on the database in one transaction, the way CommitChangesTask commits the
     * editors' diffs, then applies it to the project.
     */
    private class DropTask extends Task {
        private final DirectedSync diff;
        private final DatabaseConnection connection;
        private final PleaseWaitDialog progressDialog;
        private Transaction transaction;

        DropTask(DirectedSync diff) {
            super(workspace);
            this.diff = diff;
            connection = workspace.getConnection();
            progressDialog = PleaseWaitDialog.createFor(TableDetailPane.this, "implementing changes");
        }

        @Override
        protected Object doInBackground() {
            transaction = connection.beginTransaction("Drop table item");
            diff.syncRight(transaction);
            transaction.finish();
            return null;
        }

        @Override
        protected void succeeded(Object result) {
            diff.applyLeftWithPane(workspace.getLayoutPane());
            refresh();
        }

        @Override
        protected void failed(Throwable cause) {
            Logger.logErrorWithThrowable("Error dropping table item in the database", cause);
            ErrorDialogs.showError(TableDetailPane.this, "Execution error", connection.describeError(cause));
            if (transaction != null) {
                transaction.rollback(cause);
            }
        }

        @Override
        protected void finished() {
            progressDialog.dispose();
        }
    }
}
