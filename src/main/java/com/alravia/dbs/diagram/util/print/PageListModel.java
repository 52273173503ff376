/*
 * List model with no stored elements: its size is read live from the dialog document's page count,
 * and each element is its own index.
 */
package com.alravia.dbs.diagram.util.print;

import javax.swing.DefaultListModel;

/**
 * ListModel for the print-preview dialog box.
 */
public class PageListModel extends DefaultListModel {

    @Override
    public int getSize() {
        return previewDialog.document.getNumberOfPages();
    }

    @Override
    public Object getElementAt(int index) {
        return index;
    }

    public void refresh() {
        // With zero pages, the reported range is 0 to -1.
        fireContentsChanged(this, 0, previewDialog.document.getNumberOfPages() - 1);
    }

    public PageListModel(PrintPreviewDialog parent) {
        previewDialog = parent;
    }

    final PrintPreviewDialog previewDialog;
}
