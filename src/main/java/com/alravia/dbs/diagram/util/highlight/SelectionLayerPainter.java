/*
 * Draws a dotted outline around a text range set through setRange, as a layer of a
 * LayeredHighlighter. The offsets the highlighter passes in are ignored, so the outline follows
 * only the stored range. Each line of the range gets a left and a right edge, the first line a top
 * edge and the last line a bottom edge, and consecutive lines are joined at their right ends.
 */
package com.alravia.dbs.diagram.util.highlight;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.View;

import com.alravia.dbs.sql.ui.SqlColors;

public class SelectionLayerPainter extends LayeredHighlighter.LayerPainter {

    /**
     * Both start at 0, so nothing is drawn until setRange gives an end above the start.
     */
    private int startOffset, endOffset;

    public void setRange(final int p0, final int p1){
        startOffset=p0;
        endOffset=p1;
    }

    /**
     * One pixel drawn, then one pixel skipped, gives the dotted line.
     */
    private static final Stroke dashStroke = new BasicStroke(1.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL,
            0.0f,
            new float[] {1.0f, 1.0f},
            0.0f);

    public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
        // Painting is done in paintLayer
    }

    /**
     * Draws a dotted frame around the range given to setRange.
     */
    public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds,JTextComponent c, View view) {
        try {
            // The range must start at or after 0, be non-empty and end before the document length,
            // or nothing is drawn.
            if (c != null && startOffset > -1 && endOffset > startOffset && endOffset < c.getDocument().getLength()) {
                Element root = c.getDocument().getDefaultRootElement();
                // Line numbers come from the root element's children, one per paragraph line.
                int startLine = root.getElementIndex(startOffset);
                int endLine = root.getElementIndex(endOffset);
                Rectangle previous=null;
                g.setColor(SqlColors.executedQueryColor.getColor());
                ((Graphics2D)g).setStroke(dashStroke);
                for (int ix=startLine; ix<=endLine; ix++){
                    // Clips the range to this line, where getEndOffset()-1 is the line's last
                    // offset, its newline, rather than the next line's start. With range 5..20 and
                    // a line whose end offset is 10, this line covers 5 to 9.
                    int startLineOffset = Math.max(startOffset, root.getElement(ix).getStartOffset()),
                        endLineOffset   = Math.min(endOffset,   root.getElement(ix).getEndOffset()-1);
                    Rectangle startRectangle = c.modelToView(startLineOffset),
                              endRectangle = c.modelToView(endLineOffset);
                    if( ix == startLine){
                        g.drawLine(startRectangle.x, startRectangle.y, endRectangle.x, endRectangle.y);
                    }
                    if( ix == endLine ){
                        g.drawLine(startRectangle.x, startRectangle.y + startRectangle.height, endRectangle.x, endRectangle.y+ endRectangle.height);
                    }
                    g.drawLine(startRectangle.x,startRectangle.y,startRectangle.x,startRectangle.y+startRectangle.height);
                    g.drawLine(endRectangle.x,endRectangle.y, endRectangle.x, endRectangle.y+endRectangle.height );
                    // Joins the previous line's bottom right corner to this line's top right
                    // corner.
                    if(previous!=null){
                        g.drawLine(previous.x,previous.y+previous.height, endRectangle.x, endRectangle.y );
                    }
                    previous = endRectangle ;
                }

            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // The given bounds are returned unchanged.
        return bounds;
    }

}
