/*
 * Keeps the caret's line highlighted in a text component. The constructor registers a zero-length
 * highlight drawn by CaretHighlightPainter and adds a caret listener. caretBounds keeps the caret
 * line's last known rectangle, so a move to another line repaints only the old and new line
 * strips. repaintPending forces one full repaint when the caret rectangle was not yet available,
 * such as before layout.
 */
package com.alravia.dbs.diagram.util.highlight;

import java.awt.Rectangle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class CaretHighlighter {
    private final JTextComponent textComponent;

    public CaretHighlighter(final JTextComponent textComponent) {
        this.textComponent = textComponent;
        updateCaretBounds();
        textComponent.addCaretListener(new CaretListener() {
            public void caretUpdate(final CaretEvent e) {
                repaintCaret();
            }
        });
        try {
            // The range 0..0 only makes the highlighter call the painter on each paint; the
            // painter finds the caret line itself.
            textComponent.getHighlighter().addHighlight(0, 0, painter);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        textComponent.repaint();
    }

    private final Rectangle caretBounds = new Rectangle();

    private void updateCaretBounds() {
        int pos = textComponent.getCaretPosition();
        try {
            Rectangle bounds = textComponent.modelToView(pos);
            if (bounds != null) {
                caretBounds.setBounds(bounds);
            } else {
                repaintPending = true;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    private boolean repaintPending = true;

    final void repaintCaret() {
        try {
            Rectangle bounds = textComponent.modelToView(textComponent.getCaretPosition());
            if (repaintPending) {
                textComponent.repaint();
                repaintPending = false;
            } else if (bounds != null && caretBounds.y != bounds.y) {
                textComponent.repaint(0, caretBounds.y, textComponent.getWidth(), caretBounds.height);
                textComponent.repaint(0, bounds.y, textComponent.getWidth(), bounds.height);
            }
            // Bounds are refreshed only after repainting, so the first strip above still uses the
            // previous line.
            updateCaretBounds();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so painter, caretBounds and
     * repaintPending are already set when the constructor uses them.
     */
    public final Highlighter.HighlightPainter painter = new CaretHighlightPainter(this);
}
