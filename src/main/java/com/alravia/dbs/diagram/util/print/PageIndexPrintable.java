package com.alravia.dbs.diagram.util.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Print page to page only; used for printer-job when a subset of pages has been selected.
 */
class PageIndexPrintable implements Printable {
    private final Printable delegate;
    private final int pageIndex;

    public PageIndexPrintable(PrintPreviewDialog parent, Printable delegate, int pageIndex) {
        previewDialog = parent;
        this.delegate = delegate;
        this.pageIndex = pageIndex;
    }

    final PrintPreviewDialog previewDialog;

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int ignoredPageIndex) throws PrinterException {
        // The index the job passes is ignored and the stored original page is printed, so a job of
        // selected pages prints the right ones.
        return delegate.print(graphics, pageFormat, pageIndex);
    }
}
