package com.jidesoft.editor;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import com.jidesoft.margin.RowMarginPainter;
import com.jidesoft.margin.RowMarginSupport;

/**
 * Stand-in for JIDE's commercial LineNumberMargin (not on any registry): the margin left of a
 * {@link CodeEditor}'s text that numbers its lines from 1 and then lets the added
 * {@link RowMarginPainter}s paint each line's cell, lowest layer first. A cell leaves a few pixels
 * free on its right.
 */
public class LineNumberMargin extends JComponent implements RowMarginSupport {

    private static final int GAP = 4;

    private final CodeEditorPainter painter;
    private final List<RowMarginPainter> rowMarginPainters = new ArrayList<>();

    LineNumberMargin(CodeEditorPainter painter) {
        this.painter = painter;
        setFont(painter.getFont());
    }

    public void addRowMarginPainter(RowMarginPainter rowMarginPainter) {
        rowMarginPainters.add(rowMarginPainter);
        rowMarginPainters.sort(Comparator.comparingInt(RowMarginPainter::getLayer));
        repaint();
    }

    public void removeRowMarginPainter(RowMarginPainter rowMarginPainter) {
        rowMarginPainters.remove(rowMarginPainter);
        repaint();
    }

    /**
     * The width of the widest line number, at least two digits.
     */
    private int getNumberWidth() {
        FontMetrics fm = getFontMetrics(getFont());
        int lines = painter.getDocument().getDefaultRootElement().getElementCount();
        return fm.stringWidth(String.valueOf(Math.max(10, lines)));
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(getNumberWidth() + 2 * GAP + 4, painter.getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
        Element root = painter.getDocument().getDefaultRootElement();
        FontMetrics fm = getFontMetrics(getFont());
        int numberWidth = getNumberWidth();
        int line = root.getElementIndex(painter.viewToModel2D(new Point(0, clip.y)));
        try {
            for (; line < root.getElementCount(); line++) {
                Rectangle r = painter.modelToView2D(root.getElement(line).getStartOffset()).getBounds();
                if (r.y > clip.y + clip.height) {
                    break;
                }
                Rectangle bounds = new Rectangle(GAP, r.y, numberWidth, r.height);
                String number = String.valueOf(line + 1);
                g.setColor(getForeground());
                g.setFont(getFont());
                g.drawString(number, bounds.x + bounds.width - fm.stringWidth(number), bounds.y + fm.getAscent());
                for (RowMarginPainter rowMarginPainter : rowMarginPainters) {
                    Graphics rowGraphics = g.create();
                    rowMarginPainter.paintRowMargin(rowGraphics, this, bounds, line);
                    rowGraphics.dispose();
                }
            }
        } catch (BadLocationException e) {
            // The document changed under the paint; the next paint shows the new lines.
        }
    }
}
