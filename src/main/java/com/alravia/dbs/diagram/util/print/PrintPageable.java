/*
 * Presents a chosen subset of another `Pageable`'s pages as a new document. Position i is mapped
 * to the base page number stored at `pageList[i]`.
 */
package com.alravia.dbs.diagram.util.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.List;

/**
 * Pageable base-class for PrintPreviewDialog.
 */
class PrintPageable implements Pageable {
    private final Pageable basePageable;
    private final List pageList;
    final PrintPreviewDialog previewDialog;

    public PrintPageable(PrintPreviewDialog parent, Pageable pageable, List pages) {
        super();
        previewDialog = parent;
        basePageable = pageable;
        pageList = pages;
    }

    @Override
    public int getNumberOfPages() {
        return pageList.size();
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) {
        // The list entries must be `Integer`s; any other type fails this cast.
        int page = ((Integer) pageList.get(pageIndex)).intValue();
        return basePageable.getPageFormat(page);
    }

    @Override
    public Printable getPrintable(int pageIndex) {
        final int page = ((Integer) pageList.get(pageIndex)).intValue();
        // The wrapper makes the base printable receive the original page number, not the job's
        // index.
        return new PageIndexPrintable(previewDialog, basePageable.getPrintable(page), page);
    }
}
