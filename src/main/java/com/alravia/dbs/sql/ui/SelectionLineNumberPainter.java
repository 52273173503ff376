/*
 * Paints the editor's line-number margin for each row. Rows inside a selection that spans more
 * than one line get the selection color and a white count relative to the selection start, and
 * every row gets a dashed divider on its right edge.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.margin.RowMarginPainter;
import com.jidesoft.margin.RowMarginSupport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Defines the Painter to mark editor line numbers for text selection.
 */
class SelectionLineNumberPainter implements RowMarginPainter {
    final SqlCodeEditor editor;

    SelectionLineNumberPainter(SqlCodeEditor editor) {
        this.editor = editor;
    }


    public void paintRowMargin(Graphics g, RowMarginSupport support, Rectangle bounds, int row) {
        int startLine = editor.getSelectionStartLine();
        int endLine = editor.getSelectionEndLine();
        // A selection within one line, where end equals start, marks nothing.
        boolean selected = endLine > startLine && row >= startLine && row <= endLine;

        if (selected) {
            g.setColor(SqlColors.selectionColor.getColor());
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

            // Numbering restarts at the selection: with startLine 10 and row 11 the text is "2".
            // It is right-aligned one pixel inside the bounds, with its baseline at the font
            // ascent.
            String line = "" + ((row + 1) - startLine);
            g.setColor(Color.WHITE);
            g.drawString(line, bounds.x + bounds.width - editor.getPainter().getFontMetrics().stringWidth(line) - 1, bounds.y + editor.getPainter().getFontMetrics().getAscent());
        }

        g.setColor(selected ? Color.WHITE : Color.GRAY);  // Right dashed line
        ((Graphics2D) g).setStroke(SqlCodeEditor.dashedStroke);
        g.drawLine(bounds.x + bounds.width + 2, bounds.y, bounds.x + bounds.width + 2, bounds.y + bounds.height - 1);
    }

    public int getLayer() {
        return 1001;
    }


}
