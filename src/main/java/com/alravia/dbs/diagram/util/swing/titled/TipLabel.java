package com.alravia.dbs.diagram.util.swing.titled;

import javax.swing.JLabel;

/**
 * A field label that explains its field in a tooltip.
 */
public class TipLabel extends JLabel {

    public TipLabel(String text, String tip) {
        super(text);
        setToolTipText(tip);
    }
}
