/*
 * Wraps a base component so that a second component floats over it as a white box with a gray
 * border and 10-pixel padding.
 */
package com.alravia.dbs.diagram.util.swing.components;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class BorderedOverlay extends DefaultOverlayable {

    public BorderedOverlay(JComponent base, JComponent overlayComp) {
        super(base);
        overlayComp.setOpaque(true);
        overlayComp.setBackground(Color.WHITE);
        overlayComp.setBorder(BorderFactory.createCompoundBorder(new PartialLineBorder(Color.gray, 1, true), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        addOverlayComponent(overlayComp);
        // The overlay starts hidden and appears only after setOverlayVisible(true).
        setOverlayVisible(false);
    }
}
