package com.jidesoft.editor.highlight;

import java.awt.Graphics;
import java.awt.Shape;

import com.jidesoft.editor.CodeEditor;

/**
 * Stand-in for JIDE's commercial editor Highlighter (not on any registry): the marking of ranges of
 * a {@link CodeEditor}'s text. The editor paints the effect of each marker's style through a
 * {@link HighlightPainter}.
 */
public interface Highlighter {

    /**
     * Paints the mark of the text from offset p0 to p1 over the editor's text painter.
     */
    interface HighlightPainter {

        void paint(Graphics g, int p0, int p1, Shape bounds, CodeEditor editor);
    }
}
