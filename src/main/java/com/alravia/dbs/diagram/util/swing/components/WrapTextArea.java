/*
 * Text area that wraps long lines at character boundaries, paints no background and may shrink to
 * zero size.
 */
package com.alravia.dbs.diagram.util.swing.components;

import java.awt.Dimension;

import javax.swing.JTextArea;

public class WrapTextArea extends JTextArea {
    public static final long serialVersionUID = 1975334L;

    public WrapTextArea() {
        setLineWrap(true);
        setOpaque(false);
        setMinimumSize(new Dimension(0, 0));
    }
}
