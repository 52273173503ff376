package com.alravia.dbs.dialogs;

import com.alravia.dbs.layout.model.DiagramTreeNode;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps the tree in step with the checkbox list: after each settled selection change it walks
 * every row of the current list root. It adds a child for each newly checked row and removes the
 * child of each unchecked row.
 */
class TableSelectionSyncListener implements ListSelectionListener {

    final ForeignKeyTableDialog owner;

    TableSelectionSyncListener(ForeignKeyTableDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events are skipped so the tree changes once per settled selection.
        if (e.getValueIsAdjusting()) return;
        DiagramTreeNode root = owner.listModel.getRoot();
        for (int i = 0; i < owner.listModel.getSize(); i++) {
            DiagramTreeNode node = owner.listModel.getNodeAt(i);
            boolean includedInTree = node != null;
            // Checks are stored against positions in the filtered display list, so the model index
            // is translated before testing.
            boolean selectedInList = owner.checkBoxList.getCheckBoxListSelectionModel().isSelectedIndex(owner.filterField.getDisplayListModel().getIndexAt(i));
            if (!selectedInList && includedInTree) {
                root.children.remove(node);
                owner.treeModel.nodeStructureChanged(root);
                owner.tree.setSelectionPath(root.getTreePath());
            } else if (selectedInList && !includedInTree) {
                DiagramTreeNode child = root.addChild(owner.listModel.getTable(i), owner.listModel.getForeignKeyAt(i));
                owner.treeModel.nodeStructureChanged(root);
                // Selecting the new child moves the tree selection, and the dialog's tree listener
                // then reroots the list on that table; a child without columns leaves the list on
                // the current root.
                owner.tree.setSelectionPath(child.hasColumns() ? child.getTreePath() : root.getTreePath());
            }
        }
    }
}
