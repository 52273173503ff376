/*
 * Draws a zigzag underline in a fixed color beneath a range in a JIDE CodeEditor, stepping 4
 * pixels at a time along the bottom of the end offset's row.
 */
package com.alravia.dbs.diagram.util.highlight;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.highlight.Highlighter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;

public class ZigzagUnderlinePainter implements Highlighter.HighlightPainter {

    private static final Color color = new Color(0x00FF0000);

    public void paint(Graphics g, int offs0, int offs1, Shape bounds, CodeEditor c) {
        try {
            if (c != null && offs0>-1 && offs1>offs0 && offs1<=c.getDocument().getLength()) {
                Rectangle start = c.modelToView(offs0);
                Rectangle end = c.modelToView(offs1);
                // Color of the zigzag
                g.setColor(color);

                int xStart = start.x;

                // The loop bound start.x + end.x can pass end.x; the two checks below stop drawing
                // at end.x - 1. With start.x 10 and end.x 30, the first stroke is drawn for i up
                // to 26 and the second for i up to 22.
                int xEnd = xStart + end.x;
                int y = end.y + end.height;

                // Each step draws a rising stroke from y+1 to y-1 over two pixels, then a falling
                // one from y to y+1.
                for (int i = xStart; i < xEnd; i += 4) {
                    if( i+2 <= end.x-1){
                        g.drawLine(i, y + 1, i + 2, y - 1);
                    }
                    if( i+4 <= end.x-1) {
                        g.drawLine(i + 3, y, i + 4, y + 1);
                    }
                }
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

    }

}
