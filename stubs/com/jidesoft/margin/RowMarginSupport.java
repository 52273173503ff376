package com.jidesoft.margin;

/**
 * Stand-in for JIDE's commercial RowMarginSupport (not on any registry): a margin beside a
 * row-based component, such as the line numbers of an editor, that paints each row through the
 * RowMarginPainters added to it, lowest layer first.
 */
public interface RowMarginSupport {

    void addRowMarginPainter(RowMarginPainter painter);

    void removeRowMarginPainter(RowMarginPainter painter);
}
