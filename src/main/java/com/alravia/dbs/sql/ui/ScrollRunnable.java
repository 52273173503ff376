/*
 * Scrolls the preview editor to a saved rectangle, letting SqlPreviewPanel restore the view after
 * replacing its text.
 */
package com.alravia.dbs.sql.ui;

import java.awt.Rectangle;

class ScrollRunnable implements Runnable {

    final Rectangle rect;
    final SqlPreviewPanel panel;

    ScrollRunnable(SqlPreviewPanel panel, Rectangle rect) {
        this.panel = panel;
        this.rect = rect;
    }

    @Override
    public void run() {
        panel.editor.scrollRectToVisible(rect);
    }
}
