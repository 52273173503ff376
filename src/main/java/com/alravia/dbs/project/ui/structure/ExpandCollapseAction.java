/*
 * Handles the structure tree's Enter key: a selected branch node toggles between expanded and
 * collapsed, while a selected leaf that is a Diagram is selected in the workspace and opened in an
 * editor.
 */
package com.alravia.dbs.project.ui.structure;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.layout.ui.editors.EditorFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExpandCollapseAction extends AbstractAction {

    final StructurePanel panel;

    public ExpandCollapseAction(final StructurePanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ModelTreeNode node = panel.getSelectedNode();
        if (node == null) {
            return;
        }
        // node is the last component of the same selection path that is toggled here.
        if (!node.isLeaf()) {
            if (panel.tree.isCollapsed(panel.tree.getSelectionPath())) {
                panel.tree.expandPath(panel.tree.getSelectionPath());
            } else {
                panel.tree.collapsePath(panel.tree.getSelectionPath());
            }
        } else {
            // Leaves that are not Diagrams are left alone.
            if (node instanceof Diagram) {
                panel.workspace.selectItem((Diagram) node);
                EditorFactory.createEditor(panel.workspace, (Diagram) node);
            }
        }
    }
}
