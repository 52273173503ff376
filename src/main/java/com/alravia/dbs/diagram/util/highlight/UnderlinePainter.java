/*
 * Draws a straight blue underline beneath a range in a JIDE CodeEditor.
 */
package com.alravia.dbs.diagram.util.highlight;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.highlight.Highlighter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;

public class UnderlinePainter implements Highlighter.HighlightPainter {

    public void paint(Graphics g, int offs0, int offs1, Shape bounds, CodeEditor c) {
        try {
            // The end offset may equal the document length, so a range can run to the very end of
            // the text.
            if (c != null && offs0>-1 && offs1>offs0 && offs1<=c.getDocument().getLength()) {
                Rectangle start = c.modelToView(offs0);
                Rectangle end = c.modelToView(offs1);
                // The line sits 3 pixels above the bottom of the end offset's row, so a range that
                // spans several lines is underlined on its last row only.
                int y = end.y + end.height -3;
                g.setColor(Color.BLUE);
                // The line runs from the start offset's x to the end offset's x.
                g.drawLine(start.x, y, end.x, y);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
}
