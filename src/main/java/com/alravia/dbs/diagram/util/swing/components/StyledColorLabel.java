package com.alravia.dbs.diagram.util.swing.components;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;

/**
 * Jidesoft StyledLabel with a single style range drawn in the given line color.
 */
public class StyledColorLabel extends StyledLabel {

    public StyledColorLabel(Color color) {
        // Covers characters 0 to 11 with a red font color and a line drawn in the given color.
        addStyleRange(new StyleRange(0, Color.RED, 12, color));
    }
}
