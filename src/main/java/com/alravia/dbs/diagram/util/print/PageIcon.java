package com.alravia.dbs.diagram.util.print;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;

import javax.swing.Icon;

/**
 * An icon that displays a miniature image of a java.awt.print page
 */
public class PageIcon implements Icon {
    private static final double MIN_SCALE = 0.01;
    private static final Color HIGHLIGHT_COLOR = new Color(0xC13600);
    private static final Color BORDER_COLOR = Color.DARK_GRAY;

    /**
     * Create a new Icon to display miniature versions of pages from pageable.  The
     * scale attribute of the returned icon is set so that the page height
     * (in portrait orientation) or the page width (otherwise) approximates targetWidth.
     *
     * @param pageable    the page source
     * @param targetWidth the target width in pixels
     */
    public PageIcon(Pageable pageable, int targetWidth) {

        this.pageable = pageable;
        PageFormat pageFormat = pageable.getPageFormat(0);
        // Portrait pages fit their height to targetWidth, other pages their width. For example, a
        // 792-point-high portrait page with target 130 gives a scale of about 0.164. Only page 0's
        // format sizes every thumbnail.
        scale = targetWidth / (pageFormat.getOrientation() == PageFormat.PORTRAIT ? pageFormat.getHeight() : pageFormat.getWidth());
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected = false;
    /*
     * Scaled rectangles to simulate a dropshadow.
     */
    private final Composite[] shadowComposites = {AlphaComposite.Src, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.07f),};

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        final Graphics2D g2d = (Graphics2D) graphics;
        PageFormat pageFormat = pageable.getPageFormat(0);
        final int width = (int) pageFormat.getWidth();
        final int w = (int) (width * scale);
        final int height = (int) pageFormat.getHeight();
        final int h = (int) (height * scale);
        // This centres the scaled page inside the icon, which is 10 px larger than the page.
        final int xPad = (int) (getIconWidth() - scale * width) / 2;
        final int yPad = (int) (getIconHeight() - scale * height) / 2;
        final double inverseScale = 1.0 / scale;
        graphics.translate(xPad, yPad);
        graphics.setColor(selected ? HIGHLIGHT_COLOR : BORDER_COLOR);
        // Each rectangle is one pixel wider with fainter alpha, drawing a soft shadow around the
        // page.
        for (int i = 0; i < shadowComposites.length; i++) {
            g2d.setComposite(shadowComposites[i]);
            graphics.drawRect(-i - 1, -i - 1, w + 2 * i + 1, h + 2 * i + 1);
        }
        g2d.setComposite(AlphaComposite.Src);
        g2d.scale(scale, scale);
        try {
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, width, height);
            // A missing page or a printer error is only logged, leaving a blank white page.
            pageable.getPrintable(currentPage).print(g2d, pageFormat, currentPage);
        } catch (IndexOutOfBoundsException iob) {
            com.alravia.dbs.deadlock.Logger.logErrorWithThrowable("Error in print preview icon renderer", iob);
        } catch (PrinterException pe) {
            com.alravia.dbs.deadlock.Logger.logErrorWithThrowable("Error in print preview icon renderer", pe);
        }
        // Scale and translation are undone in reverse order, so the caller gets the Graphics back
        // as passed.
        g2d.scale(inverseScale, inverseScale);
        graphics.translate(-xPad, -yPad);
    }

    public void setCurrentPage(int page) {
        // The page is clamped into 0 .. pages - 1.
        currentPage = Math.min(Math.max(page, 0), pageable.getNumberOfPages() - 1);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean hasNextPage() {
        return currentPage < pageable.getNumberOfPages() - 1;
    }

    public boolean hasPreviousPage() {
        return currentPage > 0;
    }

    public void setScale(double newScale) {
        // The scale never goes below 0.01.
        scale = Math.max(MIN_SCALE, newScale);
    }

    public double getScale() {
        return scale;
    }

    @Override
    public int getIconWidth() {
        return (int) (pageable.getPageFormat(0).getWidth() * scale) + 10; // Allow 5-pixel padding on left and right
    }

    @Override
    public int getIconHeight() {
        return (int) (pageable.getPageFormat(0).getHeight() * scale) + 10; // Allow 5-pixel padding top and bottom
    }
    protected final Pageable pageable;
    protected int currentPage = 0;
    protected double scale = 0.5;
}
