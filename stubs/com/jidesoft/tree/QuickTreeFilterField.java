package com.jidesoft.tree;

import com.jidesoft.swing.LabeledTextField;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Stand-in for JIDE's commercial QuickTreeFilterField (not on any registry): a text field that
 * filters a tree model as the user types; the tree shows the display tree model. While filtering,
 * the tree set on it is expanded fully; when the text is cleared, its expansion from before the
 * filter comes back.
 */
public class QuickTreeFilterField extends LabeledTextField {

    private final FilterableTreeModel displayTreeModel;
    private JTree tree;
    private List<TreePath> expandedBeforeFilter = Collections.emptyList();

    public QuickTreeFilterField(TreeModel treeModel) {
        displayTreeModel = new FilterableTreeModel(treeModel);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
        // expands after the tree has taken in the new structure, which it does in its own listener
        displayTreeModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
                if (tree != null && displayTreeModel.isFiltered()) {
                    SwingUtilities.invokeLater(() -> {
                        for (int row = 0; row < tree.getRowCount(); row++) {
                            tree.expandRow(row);
                        }
                    });
                }
            }
        });
    }

    public FilterableTreeModel getDisplayTreeModel() {
        return displayTreeModel;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    public void setMatchesLeafNodeOnly(boolean matchesLeafNodeOnly) {
        displayTreeModel.setMatchesLeafNodeOnly(matchesLeafNodeOnly);
    }

    public void setHideEmptyParentNode(boolean hideEmptyParentNode) {
        displayTreeModel.setHideEmptyParentNode(hideEmptyParentNode);
    }

    public void setKeepAllChildren(boolean keepAllChildren) {
        displayTreeModel.setKeepAllChildren(keepAllChildren);
    }

    private void applyFilter() {
        if (tree != null && !displayTreeModel.isFiltered()) {
            Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(displayTreeModel.getRoot()));
            expandedBeforeFilter = expanded != null ? Collections.list(expanded) : Collections.emptyList();
        }
        displayTreeModel.setFilterText(getText());
        if (tree != null && !displayTreeModel.isFiltered()) {
            for (TreePath path : expandedBeforeFilter) {
                tree.expandPath(path);
            }
        }
    }
}
