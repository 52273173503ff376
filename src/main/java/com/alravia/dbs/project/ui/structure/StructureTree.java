package com.alravia.dbs.project.ui.structure;

import com.jidesoft.navigation.NavigationTree;

import java.awt.Dimension;

import javax.swing.text.Position;
import javax.swing.tree.TreePath;

/**
 * The Structure Tree
 */
class StructureTree extends NavigationTree {

    final StructurePanel panel;

    StructureTree(final StructurePanel panel) {
        super();
        this.panel = panel;
    }

    /**
     * Disables prefix matching on typed text.
     *
     * @param prefix     the string used for search
     * @param startIndex the index of the start for the search
     * @param bias       the search direction, one of {@code Position.Forward} or
     *                   {@code Position.Backward}
     * @return null.
     */
    @Override
    public TreePath getNextMatch(final String prefix, final int startIndex, final Position.Bias bias) {
        // Returning null turns off JTree's built-in type-to-select, leaving keyboard search to the
        // TreeSearchable installed on this tree.
        return null;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // A fixed 400 by 400 preferred viewport, whatever the tree's content size.
        return new Dimension(400, 400);
    }

}
