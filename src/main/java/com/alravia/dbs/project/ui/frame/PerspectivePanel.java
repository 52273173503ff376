package com.alravia.dbs.project.ui.frame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The "Perspective" tool: a miniature of the active layout's diagram, with the visible area
 * outlined; dragging in it scrolls the diagram.
 */
class PerspectivePanel extends JPanel {

    PerspectivePanel(Workspace workspace) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        add(new OverviewPanel(workspace), BorderLayout.CENTER);
    }
}
