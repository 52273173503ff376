/*
 * Swing panel for reviewing schema differences: a filterable tree table of SyncRow children sits
 * above a read-only code diff pane in a vertical split. Plain clicks on the two Operation columns
 * toggle a node between noAction and a direction (toLeft or toRight). Toolbar buttons and a
 * right-click menu set actions on the root or on the selected rows through action-map lookups by
 * method name. Every selection change or plain press on a node row rebuilds the diff pane from the
 * selected node's ChangeHandler script. Actions are stored on the shared SyncRow tree, which the
 * caller reads after the user is done.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.diff.CodeEditorDiffPane;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.MultilineStringCellEditor;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableUtils;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncNode;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;

public class SyncSchemaPanel extends JideSplitPane {

    private final Workspace workspace;
    /**
     * Built on the filter field's display model, so its row indices are view indices and must go
     * through getActualRowAt before reading tableModel.
     */
    final TreeTable table;
    /**
     * Root of the compared tree; it is not shown as a row itself, but toolbar actions set their
     * action on it.
     */
    private final SyncRow diffModel;
    final String[] columnNames = {
            "Element", "Status", "Operation", "Operation", "Status"
    };
    /**
     * Holds the root's children; column 0 of each row yields the SyncNode that clicks and actions
     * operate on.
     */
    final SyncTreeTableModel tableModel;
    final Color rowColor = new Color(0xEEEEEE);
    final Color stripeColor = new Color(0xEEEEEE);
    final Color gridLineColor = new Color(0xCCCCCC);

    /**
     * Shows the selected node's generated script on the "from" side for toLeft or on the "to" side
     * for toRight, with the other side left empty.
     */
    private final CodeEditorDiffPane diffPane = new SyncCodeDiffPane(this);

    public SyncSchemaPanel(Workspace workspace, SyncRow diffModel, String compareWorkspaceName) {
        super(JideSplitPane.VERTICAL_SPLIT);
        this.workspace = workspace;
        this.diffModel = diffModel;
        // Created before the table because the filter field and the table both wrap this model.
        this.tableModel = new SyncTreeTableModel(this, diffModel.getChildren());

        diffPane.setFromTitle("Selected Row Operation in DbSchema");
        diffPane.setToTitle("Selected Row Operation in " + compareWorkspaceName);
        diffPane.setReadOnly(true);

        // The root starts with no action; the resetOperations call below then clears any toLeft or
        // toRight left on rows and handlers deeper in the tree.
        diffModel.setAction(SyncAction.noAction);
        QuickTableFilterField quickTableFilterField = new QuickTableFilterField(tableModel);
        // The table shows the filter's display model, so typing in the filter field hides rows
        // without changing tableModel.
        table = new TreeTable(quickTableFilterField.getDisplayTableModel());
        quickTableFilterField.setTable(table);
        table.setRowHeight(20);
        SearchableUtils.installSearchable(table);
        resetOperations(diffModel, true, true);
        // set the nested table header
        table.setNestedTableHeader(true);
        table.setFillsGrids(false);

        //setting column Group
        TableColumnGroup myProjectGroup = new TableColumnGroup("DbSchema Project");
        // Columns 1 and 2 sit under the project heading and columns 3 and 4 under the compared
        // side's heading; column 0 stays ungrouped.
        myProjectGroup.add(table.getColumnModel().getColumn(1));
        myProjectGroup.add(table.getColumnModel().getColumn(2));
        TableColumnGroup dataBaseGroup = new TableColumnGroup(compareWorkspaceName);
        dataBaseGroup.add(table.getColumnModel().getColumn(3));
        dataBaseGroup.add(table.getColumnModel().getColumn(4));
        // Groups are only added when the header really is a NestedTableHeader; otherwise the
        // columns keep their flat headers.
        if (table.getTableHeader() instanceof NestedTableHeader) {
            NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
            header.addColumnGroup(myProjectGroup);
            header.addColumnGroup(dataBaseGroup);
        }
        // expand all the trees
        table.expandAll();


        // Columns 2 and 3 are the two Operation columns that act as click targets; their width is
        // capped at 120.
        table.getColumnModel().getColumn(2).setMaxWidth(120);
        table.getColumnModel().getColumn(3).setMaxWidth(120);
        
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        //mouse Listener
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent event) {
                if (!MouseUtils.isRightButton(event)) {
                    // Shift or Ctrl presses are left alone so that multi-row selection for the
                    // popup actions does not also toggle operations.
                    if (!event.isShiftDown() && !event.isControlDown()) {
                        // rowAtPoint gives a view row; it is mapped to the model row before the
                        // node is read.
                        int actualRow = table.getActualRowAt(table.rowAtPoint(event.getPoint()));
                        Object object = tableModel.getValueAt(actualRow, 0);
                        if (object instanceof SyncNode) {
                            SyncNode node = (SyncNode) object;
                            // Clicking the same column twice toggles back, e.g. noAction → toLeft
                            // → noAction on column 2; clicking column 2 while the node is toRight
                            // switches it straight to toLeft.
                            switch (table.columnAtPoint(event.getPoint())) {
                                case 2:
                                    node.setAction(node.getAction() == SyncAction.toLeft ?
                                            SyncAction.noAction : SyncAction.toLeft);
                                    repaint();
                                    break;
                                case 3:
                                    node.setAction(node.getAction() == SyncAction.toRight ?
                                            SyncAction.noAction : SyncAction.toRight);
                                    repaint();
                                    break;
                            }
                            // Called after any plain press on a node row, in any column, so the
                            // diff pane follows the clicked node.
                            showSelectedDiff();
                        }
                    }
                }
            }

            @Override
            public void mouseClicked(final MouseEvent event) {
                // A right click first narrows the selection to the row under the pointer, so the
                // popup's actions apply only to that row.
                if (MouseUtils.isRightButton(event)) {
                    int idx = table.rowAtPoint(event.getPoint());
                    if (idx > -1) {
                        table.setRowSelectionInterval(idx, idx);
                        JPopupMenu popup = new JPopupMenu();
                        // The menu items resolve through getAction to the @Action methods
                        // selectedRefresh, selectedCommit and selectedNothing below.
                        popup.add(new JMenuItem(getAction("selectedRefresh")));
                        popup.add(new JMenuItem(getAction("selectedCommit")));
                        popup.add(new JMenuItem(getAction("selectedNothing")));
                        popup.show((Component)event.getSource(), event.getX() + 5, event.getY() + 5);
                    }
                }
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent event) {
                // Waits until the selection stops adjusting so the script is not rebuilt for every
                // intermediate row during a drag.
                if (!event.getValueIsAdjusting()) {
                    showSelectedDiff();
                }
            }
        });

        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setShowGrid(true);
        table.setGridColor(new Color(0xBBBBBB));
        table.getColumnModel().getColumn(0).setCellRenderer(new ChangeCellRenderer());
        // This registers in CellEditorManager's shared registry by value class, not on this table
        // alone, so it covers String cells in general.
        CellEditorManager.registerEditor(String.class, new CellEditorFactory() {
            public CellEditor create() {
                CellEditor cellEditor = new MultilineStringCellEditor();
                return cellEditor;
            }
        });

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.WHITE);

        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        // Each button runs the matching @Action method on this panel: allRefresh, allNothing or
        // allCommit.
        toolBar.add(new SyncToolButton(this, getAction("allRefresh"), SwingConstants.RIGHT));
        toolBar.add(new SyncToolButton(this, getAction("allNothing"), SwingConstants.LEFT));
        toolBar.add(new SyncToolButton(this, getAction("allCommit"), SwingConstants.LEFT));

        // The scroll pane spans all three columns of row 1.
        JPanel tablePanel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED, TableLayout.FILL}}));
        // The toolbar takes the top-left cell, right-aligned, and the filter field takes the
        // top-right cell.
        tablePanel.add(toolBar, "0,0,r,c");
        tablePanel.add(quickTableFilterField, "2,0,l,c");
        tablePanel.add(scrollPane, "0,1,2,1,f,f");
        tablePanel.setPreferredSize(new Dimension(750, 400));

        diffPane.setPreferredSize(new Dimension(750, 180));

        // Added in order, so the table panel is the upper pane and the diff pane the lower one of
        // the vertical split.
        add(tablePanel);
        add(diffPane);
        setShowGripper(true);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

    }

    /**
     * Reads only the lead selected row; with several rows selected, the others do not appear in
     * the diff pane.
     */
    final void showSelectedDiff() {
        // show the diff for the selected row
        int selectedRow = table.getSelectedRow();

        if (selectedRow > -1) {
            // The selected row comes from the view, so it is mapped to the model row before the
            // node is read.
            Object node = tableModel.getValueAt(table.getActualRowAt(selectedRow), 0);
            if (node != null) {
                // Both sides are cleared first, so a node with no handler or with noAction ends up
                // diffing two empty texts.
                diffPane.setFromText(null);
                diffPane.setToText(null);

                ChangeHandler changeHandler = ((SyncNode) node).getDiff();
                if (changeHandler != null) {
                    switch (changeHandler.getAction()) {
                        case toLeft: {
                            // The toLeft script is built for SyncSide.right and shown on the
                            // "from" side, which is titled with the DbSchema side.
                            StatementList statements = changeHandler.context.buildScript(workspace.getProject().getDbType(), SyncAction.toLeft, SyncSide.right);
                            diffPane.setFromText(statements.toString());
                            break;
                        }
                        case toRight: {
                            // The toRight script is built for SyncSide.left and shown on the "to"
                            // side, titled with the compared workspace.
                            StatementList statements = changeHandler.context.buildScript(workspace.getProject().getDbType(), SyncAction.toRight, SyncSide.left);
                            diffPane.setToText(statements.toString());
                            break;
                        }
                    }
                }
                diffPane.diff();
            }
        }
    }

    /**
     * Walks the row, its ChangeHandlers and all of its children depth first. Only actions matching
     * a cleared direction are reset: with clearLeft true and clearRight false, toLeft becomes
     * noAction and toRight stays.
     */
    public void resetOperations(SyncRow row, boolean clearLeft, boolean clearRight) {
        if (clearLeft) {
            if (row.getAction() == SyncAction.toLeft) {
                row.setAction(SyncAction.noAction);
            }
        }
        if (clearRight) {
            if (row.getAction() == SyncAction.toRight) {
                row.setAction(SyncAction.noAction);
            }
        }
        for (ChangeHandler changeHandler : (List<ChangeHandler>) row.getDiffs()) {
            if (clearLeft) {
                if (changeHandler.getAction() == SyncAction.toLeft) {
                    changeHandler.setAction(SyncAction.noAction);
                }
            }
            if (clearRight) {
                if (changeHandler.getAction() == SyncAction.toRight) {
                    changeHandler.setAction(SyncAction.noAction);
                }
            }
        }
        for (SyncRow sub : (List<SyncRow>) row.getChildren()) {
            resetOperations(sub, clearLeft, clearRight);
        }
    }


    @Action
    public void allRefresh() {
        // Sets toLeft on the root row only; repaint redraws the table so the new actions show.
        diffModel.setAction(SyncAction.toLeft);
        repaint();
    }

    @Action
    public void allCommit() {
        diffModel.setAction(SyncAction.toRight);
        repaint();
    }

    @Action
    public void allNothing() {
        diffModel.setAction(SyncAction.noAction);
        repaint();
    }

    @Action
    public void selectedNothing() {
        applyToSelected(SyncAction.noAction);
    }

    @Action
    public void selectedRefresh() {
        applyToSelected(SyncAction.toLeft);
    }

    @Action
    public void selectedCommit() {
        applyToSelected(SyncAction.toRight);
    }

    /**
     * Every selected view row is mapped to its model row; rows whose column 0 is null are skipped.
     */
    private void applyToSelected(SyncAction action) {
        for (int i : table.getSelectedRows()) {
            SyncNode node = (SyncNode) tableModel.getValueAt(table.getActualRowAt(i), 0);
            if (node != null) {
                node.setAction(action);
            }
        }
        repaint();
    }


    public javax.swing.Action getAction(String name) {
        // Looks actions up by method name in this instance's action map, so each name must match
        // an @Action method of this class.
        return workspace.getContext().getActionMap(SyncSchemaPanel.this).get(name);
    }

    /**
     * Static, so all panels share this single centered style, which the static block sets up once.
     */
    static com.jidesoft.grid.CellStyle centerStyle = new CellStyle();

    static {
        centerStyle.setHorizontalAlignment(SwingConstants.CENTER);
    }


}
