/*
 * Modal dialog that shows the project's schemas as a checkbox tree and collects the checked nodes.
 * While it is open, every item of every schema is enabled; ok and cancel both disable them again.
 * ok copies the checked nodes into selectedNodes and clears the pending flag, so after the modal
 * call returns a caller reads isPending and then getSelectedNodes. selectNodes and selectNode
 * pre-check paths before the dialog is shown, and the tree supports type-to-search.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.SearchableUtils;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramItem;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.tips.ui.HtmlTipBanner;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Action;

public class SchemaSelectionDialog extends StandardDialog {

    protected final Workspace workspace;
    private final Project model;
    private final NodeSet selectedNodes = new NodeSet();
    private final String bannerText;
    protected final CheckBoxTree tree;
    /**
     * Only ok sets this to false; cancel leaves it true, so callers can tell a confirmed selection
     * from a dismissed dialog.
     */
    private boolean pending = true;
    protected final ButtonPanel buttonPanel;
    private final JPanel placeholderPanel;

    public SchemaSelectionDialog(Workspace workspace, String title, Project model) {
        this(workspace, title, model, null);
    }

    public SchemaSelectionDialog(Workspace workspace, String title, Project model, String bannerText) {
        super(workspace.getFrame(), title, true);
        tree = new CheckBoxTree();
        buttonPanel = new ButtonPanel();
        placeholderPanel = new JPanel();
        this.workspace = workspace;
        this.model = model;
        this.bannerText = bannerText;
        // Items are enabled before the tree is built. ok and cancel both call
        // setNodesEnabled(false), so any other exit path leaves them enabled.
        setNodesEnabled(true);
        // model.schemes serves both as the tree root here and as the list of schemas walked in
        // setNodesEnabled.
        tree.setModel(new DefaultTreeModel(model.schemes));
        tree.getCheckBoxTreeSelectionModel().setSingleEventMode(true);
        SearchableUtils.installSearchable(tree);
        this.pack();
        // The constructor only packs and positions the dialog; the caller must make it visible.
        this.setLocationRelativeTo(workspace.getFrame());
    }

    /**
     * A null list is ignored. Each node's path is checked and scrolled into view in list order, so
     * the last node is the one left visible.
     */
    public void selectNodes(List<ModelTreeNode> nodes) {
        if (nodes != null) {
            for (ModelTreeNode node : nodes) {
                TreePath path = Diagram.getTreePathTo(model.schemes, node);
                tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
        }
    }

    @Override
    public JComponent createBannerPanel() {
        return bannerText != null ? new HtmlTipBanner(bannerText) : null;
    }

    @Override
    public JComponent createContentPanel() {
        tree.setShowsRootHandles(false);
        tree.setRowHeight(17);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // The default renderer sets the text and selection colours first; the icon is then
                // removed so rows show only a checkbox and text.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                this.setIcon(null);
                return this;
            }
        });
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(400, 500));
        return scrollPane;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        // The actions come from getAction, which looks them up in the map for this class's @Action
        // methods by method name.
        JButton okButton = new JButton(getAction("ok"));
        JButton cancelButton = new JButton(getAction("cancel"));
        JButton helpButton = new JButton(getAction("help"));

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }

    public boolean isPending() {
        return pending;
    }

    public void selectNode(Diagram diagram) {
        TreePath path = Diagram.getTreePathTo(model.schemes, diagram);
        tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    @Action
    public void ok() {
        TreePath[] selectionPaths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();

        // With nothing checked, the user gets a message and the dialog stays open.
        if (selectionPaths == null || selectionPaths.length == 0) {
            JOptionPane.showMessageDialog(this, "To proceed please select at least one node.");
            return;
        }

        for (TreePath path : selectionPaths) {
            // Each checked path's last component is expected to be a ModelTreeNode. Nodes
            // accumulate in selectedNodes, which is never cleared here.
            selectedNodes.addNode((ModelTreeNode) path.getLastPathComponent());
        }

        // The flag is cleared and items are disabled before dispose, so both are already in place
        // when the caller's modal call returns.
        pending = false;
        setNodesEnabled(false);
        dispose();
    }

    @Action
    public void cancel() {
        // cancel leaves pending and selectedNodes as they are.
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        setNodesEnabled(false);
        dispose();
    }

    @Action
    public void help() {
        HelpTopic.databaseIndex.show(this);
    }

    /**
     * Returns the dialog's own set, so the caller sees any nodes added by a later ok.
     */
    public NodeSet getSelectedNodes() {
        return selectedNodes;
    }

    public javax.swing.Action getAction(String name) {
        // Passing SchemaSelectionDialog.class resolves the @Action methods declared on this class,
        // invoked on this instance.
        return this.workspace.getContext().getActionMap(SchemaSelectionDialog.class, this).get(name);
    }

    public void setNodesEnabled(boolean enabled) {
        for (Schema schema : this.model.schemes) {
            for (DiagramItem diagramNode : schema.getItems()) {
                diagramNode.setItemEnabled(enabled);
            }
        }
    }
}
