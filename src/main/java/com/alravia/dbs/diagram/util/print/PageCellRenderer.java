/*
 * Renders each print-preview list cell as a page thumbnail with its 1-based page number to the
 * left, in white on the dialog's background colour. One `PageIcon` is shared by all cells and is
 * re-pointed to the right page on every render call.
 */
package com.alravia.dbs.diagram.util.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.print.Pageable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

public class PageCellRenderer extends DefaultListCellRenderer {

    /**
     * Shared by all cells, because each call sets its page and selection just before painting.
     */
    private final PageIcon thumbnailIcon;

    public PageCellRenderer(PrintPreviewDialog parent, Pageable pageable) {
        previewDialog = parent;
        thumbnailIcon = new PageIcon(pageable, 130);
    }

    final PrintPreviewDialog previewDialog;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus); // Superclass sets text and selection colors
        // `PageIcon` clamps the index into the valid page range.
        thumbnailIcon.setCurrentPage(index);
        thumbnailIcon.setSelected(isSelected);
        label.setText("" + (index + 1));
        label.setIcon(thumbnailIcon);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setForeground(Color.WHITE);
        label.setBackground(PrintPreviewDialog.backgroundColor);
        return label;
    }

}
