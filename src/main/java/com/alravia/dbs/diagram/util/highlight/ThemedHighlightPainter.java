/*
 * Paints highlights with Swing's default fill painter in the executed-query color.
 */
package com.alravia.dbs.diagram.util.highlight;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import com.alravia.dbs.sql.ui.SqlColors;

public class ThemedHighlightPainter implements Highlighter.HighlightPainter {

    /**
     * The color is read once, when this painter is created.
     */
    final DefaultHighlighter.DefaultHighlightPainter defaultPainter = new DefaultHighlighter.DefaultHighlightPainter(SqlColors.executedQueryColor.getColor());

    public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
        defaultPainter.paint(g, offs0, offs1, bounds, c);
    }
}
