/*
 * Paints a full-width band in the current-line color behind the caret's line whenever the text
 * component's highlighter paints. CaretHighlighter creates it and registers it for the component.
 */
package com.alravia.dbs.diagram.util.highlight;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import com.alravia.dbs.sql.ui.SqlColors;

class CaretHighlightPainter implements Highlighter.HighlightPainter {

    CaretHighlightPainter(CaretHighlighter caretHighlighter){
       owner = caretHighlighter ;
    }
     final CaretHighlighter owner ;

    public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
        try {
            if (c != null) {
                // The band follows the caret position, not offs0 and offs1, so the zero-length
                // highlight at offset 0 still paints whichever line holds the caret.
                Rectangle rect = c.modelToView(c.getCaretPosition());
                g.setColor(SqlColors.currentLineColor.getColor());
                // The band starts at x 0, spans the component's whole width and takes the height
                // of the caret's row.
                g.fillRect(0, rect.y, c.getWidth(), rect.height);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

}
