/*
 * Modal picker that lets the user build a join tree of tables, starting from the workspace
 * project. The upper tree holds the chosen nodes under a hidden project root. The checkbox list
 * below shows the candidate rows for whichever tree node is selected; TableListModel supplies
 * these rows and a QuickListFilterField filters them. Selecting a tree node reroots the list
 * model, and checking or unchecking rows fires TableSelectionSyncListener, which adds or removes
 * children under that node. The constructor shows the dialog and blocks until it closes, and
 * getSelectedNodes then reads the result out of the tree.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.SearchableUtils;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.TitledPanel;
import com.alravia.dbs.layout.model.DiagramTreeNode;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.ui.structure.StructureCellRenderer;
import com.alravia.dbs.tips.ui.TipBanner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Advanced Table Selector that allows to pick tables containing foreign key
 * constraints to each other. The selection is a tree made by one table having
 * multiple children.
 */
public class ForeignKeyTableDialog extends StandardDialog {

    /**
     * Hidden root of the join tree, wrapping the project; every picked table hangs below it, and
     * whether its child list is empty decides whether OK is enabled.
     */
    public final DiagramTreeNode root;

    final TableListModel listModel;

    final DefaultTreeModel treeModel;

    final JTree tree = new JTree();

    final CheckBoxList checkBoxList = new CheckBoxList();

    final JButton okButton = new JButton();

    /**
     * Wraps listModel and provides the filtered display model that the checkbox list actually
     * shows, so list positions and model indexes can differ while a filter is typed.
     */
    final QuickListFilterField filterField;

    /**
     * Throws NullPointerException when the workspace has no open project, before any component is
     * wired.
     */
    public ForeignKeyTableDialog(Workspace workspace) {
        super(workspace.getFrame(), "Select one or multiple tables joined by Foreign Key", true);
        if (!workspace.hasProject()) {
            throw new NullPointerException();
        }
        // root must be set before TableListModel is built, because its constructor copies root;
        // that constructor also reads checkBoxList and selectionListener, which are field
        // initializers and so already exist when this body runs.
        root = new DiagramTreeNode(workspace.getProject());
        listModel = new TableListModel(this);
        treeModel = new DefaultTreeModel(root);
        filterField = new QuickListFilterField(listModel);
        filterField.setHintText("Type here to filter");
        checkBoxList.setModel(filterField.getDisplayListModel());
        filterField.setList(checkBoxList);
        checkBoxList.getCheckBoxListSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tree.setModel(treeModel);
        tree.setSelectionInterval(0, 0);
        tree.setRootVisible(false);
        // Nodes whose item is a DiagramTable are rendered through that item so they look like
        // tables in the structure view; any other node is handed to the renderer as the node
        // itself.
        tree.setCellRenderer(new StructureCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                DiagramTreeNode node = (DiagramTreeNode) value;
                return super.getTreeCellRendererComponent(tree, node.getItem() instanceof DiagramTable ? node.getItem() : node, selected, expanded, leaf, row, hasFocus);
            }
        });
        // Moving the tree selection reroots the list on that node, which rebuilds its rows and
        // rechecks the children the node already has; the filter text is cleared so an old query
        // does not hide the new rows.
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = e.getNewLeadSelectionPath();
                if (path != null && path.getLastPathComponent() != null) {
                    DiagramTreeNode node = (DiagramTreeNode) path.getLastPathComponent();
                    listModel.setRoot(node);
                    filterField.setText(null);
                }
                // OK is enabled only while at least one table sits directly under the root; this
                // runs even when the new lead selection is null.
                okButton.setEnabled(!root.children.isEmpty());
            }
        });
        SearchableUtils.installSearchable(tree);
        SearchableUtils.installSearchable(checkBoxList);
        // Double-click only checks a row and never unchecks it.
        checkBoxList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int index = checkBoxList.locationToIndex(e.getPoint());
                    // locationToIndex returns the nearest row even for clicks in the empty area
                    // below the list, so the bounds test keeps those clicks from checking the last
                    // row.
                    if (index > -1 && checkBoxList.getCellBounds(index, index).contains(e.getPoint())) {
                        checkBoxList.getCheckBoxListSelectionModel().addSelectionInterval(index, index);
                    }
                }
            }
        });
        StructureCellRenderer cellRenderer = new StructureCellRenderer();
        cellRenderer.setPreferredSize(new Dimension(120, 18));
        checkBoxList.setCellRenderer(cellRenderer);
        setResizable(true);
        pack();
        setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks the constructor until OK or Cancel closes it;
        // callers read getSelectedNodes once construction returns.
        setVisible(true);
    }

    public JComponent createBannerPanel() {
        return new TipBanner("Select tables by clicking the checkbox. The list will update showing tables having Foreign Keys with the current table in the tree. Your tree selection will be similar with a SELECT with multiple JOIN ... JOIN ...");
    }

    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new PaddedTableLayout(10, 5, new double[][]{{-1}, {-2, -2, -2, -2, -2, -1}}));
        panel.add(new JLabel("Tree Selection"), "0,0,l,c");
        JScrollPane treeScrollPane = new JScrollPane(tree);
        treeScrollPane.setPreferredSize(new Dimension(450, 150));
        panel.add(treeScrollPane, "0,1,f,f");
        panel.add(new TitledPanel("Select tables here by pressing checkboxes"), "0,2,f,c");
        JScrollPane scrollPane = new JScrollPane(checkBoxList);
        scrollPane.setPreferredSize(new Dimension(450, 300));
        panel.add(filterField, "0,3,f,f");
        panel.add(scrollPane, "0,4,f,f");
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return panel;
    }

    /**
     * Shared with TableListModel, which detaches and reattaches it around each reroot so that
     * reprogramming the checks does not feed back into the tree.
     */
    final ListSelectionListener selectionListener = new TableSelectionSyncListener(this);

    public ButtonPanel createButtonPanel() {
        // create a button panel
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton cancelButton = new JButton();
        okButton.setName("OK");
        // Starts disabled because the tree is empty at first; the tree selection listener enables
        // it once a child exists.
        okButton.setEnabled(false);
        cancelButton.setName("CANCEL");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        // add handlers to each button
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent e) {
                // The result is recorded before hiding and disposing, so getDialogResult is
                // already set when the blocked constructor returns.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        setDefaultAction(okButton.getAction());
        // Makes Enter trigger OK through the root pane's default button.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }


    /**
     * Returns an empty list unless the dialog was closed with OK; otherwise it walks the tree
     * depth-first from the root.
     */
    public List getSelectedNodes() {
        ArrayList list = new ArrayList();
        if (getDialogResult() == RESULT_AFFIRMED) {
            collectSelectedNodes(list, root);
        }
        return list;
    }

    /**
     * Pre-order: each node adds its element, then its item if that is a Table, before any of its
     * children, so parents always precede the tables joined below them.
     */
    private void collectSelectedNodes(List list, DiagramTreeNode parent) {
        if (parent.getElement() != null) {
            list.add(parent.getElement());
        }
        if (parent.getItem() instanceof Table) {
            list.add(parent.getItem());
        }
        for (DiagramTreeNode child : (ArrayList<DiagramTreeNode>) parent.children) {
            collectSelectedNodes(list, child);
        }
    }
}
