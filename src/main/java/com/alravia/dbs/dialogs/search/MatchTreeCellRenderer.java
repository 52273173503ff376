/*
 * Draws each result-tree row with the default look, then fills unselected nodes that carry matches
 * with a pale highlight and shows a model object's own icon.
 */
package com.alravia.dbs.dialogs.search;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import com.alravia.dbs.diagram.model.Diagram;

/**
 * Renderer for the result tree, highlighting nodes that have matches
 */
public class MatchTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

    private static final Color HIGHLIGHT_COLOR = new Color(0xFFFCC5);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The same component paints every row, so opacity is reset first; otherwise a highlighted
        // row's opaque background would carry over to the next row.
        super.setOpaque(false);
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        MatchNode node = (MatchNode) value;
        if (!selected && node.hasMatches()) {
            setBackground(HIGHLIGHT_COLOR);
            setOpaque(true);
        }
        if(node.diagramObject instanceof Diagram) {
            setIcon(((Diagram)node.diagramObject).getIcon());
        }
        return this;
    }

}
