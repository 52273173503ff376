/*
 * Panel that lays out its children left-aligned in a row, with 2-pixel horizontal gaps and no
 * vertical gap.
 */
package com.alravia.dbs.diagram.util.swing.components;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.plaf.UIResource;

public class FlowPanel extends JPanel implements UIResource {

    public FlowPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    }
}
