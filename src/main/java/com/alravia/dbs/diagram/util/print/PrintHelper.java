package com.alravia.dbs.diagram.util.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

import com.alravia.dbs.preferences.AppConfig;

/**
 * Prints a component to a printer, splitting it into pages.
 * <p>Example:</p>
 * <pre>
 * JComponent componentToPrint = // Create or retrieve JComponent somehow;
 * PrintHelper helper = new PrintHelper(componentToPrint);
 * helper.printWithDialog();
 * </pre>
 */
public class PrintHelper implements Pageable, Printable {

    /**
     * Prints a print-capable component object to a printer.
     *
     * @param component component to print.
     */
    public PrintHelper(final Component component) {
        this(component, false);
    }

    /**
     * Prints a print-capable component object to a printer.
     *
     * @param component component to print.
     */
    public PrintHelper(final Component component, final boolean showTitle) {
        this.component = component;
        this.showTitle = showTitle;
        updatePageLayout();
    }

    /**
     * Matches the page-layout to the component size, page-format, and zoom parameters.
     */
    private void updatePageLayout() {
        final PageFormat pageFormat = getPageFormat(0);
        if (pageFormat != null) {
            // Page size in component pixels is the imageable area divided by zoom, less 3 px wide
            // and 10 px high. The 10 px at the top leaves room for the header line. For example,
            // an imageable width of 594 at the default zoom 1/1.85 gives 1098 - 3 = 1095, so a
            // component 2000 wide needs 2 pages across.
            pageBounds.setBounds((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY() + 10, (int) (pageFormat.getImageableWidth() / zoom) - 3, (int) (pageFormat.getImageableHeight() / zoom) - 10);
            // There is always at least one page each way, even for an empty component.
            pagesAcross = (int) Math.max(1, Math.ceil((double) component.getWidth() / pageBounds.width));
            final int pagesDown = (int) Math.max(1, Math.ceil((double) component.getHeight() / pageBounds.height));
            pageCount = pagesAcross * pagesDown;
        }
    }

    @Override
    public int getNumberOfPages() {
        // The count is recomputed on every call, so resizing the component changes it.
        updatePageLayout();
        return pageCount;
    }

    /**
     * Returns the current default page format.
     *
     * @return the current default page format.
     */
    public static PageFormat getDefaultPageFormat() {
        return defaultPageFormat;
    }

    /**
     * Returns the default page format.
     *
     * @param pageIndex number of the page (unused)
     * @return the default page format.
     */
    @Override
    public PageFormat getPageFormat(final int pageIndex) {
        // Every page shares the one static format, and the index is not used.
        return defaultPageFormat;
    }

    /**
     * Returns this printable for an existing page.
     *
     * @param pageIndex zero-based page number.
     * @return this printable; throws IndexOutOfBoundsException if the page does not exist.
     */
    @Override
    public Printable getPrintable(final int pageIndex) {
        if (pageIndex >= pageCount) {
            throw new IndexOutOfBoundsException();
        }
        // The same object serves every page; print picks the tile from the page index.
        return this;
    }

    /**
     * Prints the component with System print dialog. Runs the dialog and sends job to printer if the user clicks OK.
     */
    public void printWithDialog() {
        final PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintable(this, getPageFormat(0));
        if (printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (PrinterException e) {
                com.alravia.dbs.deadlock.Logger.logErrorWithThrowable("Error in Printable Component", e);
            }
        }
    }


    /**
     * Prints a page.  Returns <code>PAGE_EXISTS</code> if the page is rendered
     * successfully.
     * <p/>
     * The 0-based <code>pageIndex</code> parameter specifies which page of
     * the document to print. If the requested page does not exist, return
     * <code>NO_SUCH_PAGE</code>.
     *
     * @param pageFormat  the <code>PageFormat</code> to use
     * @param graphics    the <code>Graphics</code> context used to draw the page.
     * @param pageIndex   the zero-based page number to be printed
     * @return a status value indicating whether the page was printed
     */
    @Override
    public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) {
        final Graphics2D g2 = (Graphics2D) graphics;
        updatePageLayout();
        // The layout is refreshed first so pageCount matches the component's current size.
        if (pageIndex >= pageCount) {
            return NO_SUCH_PAGE;
        }
        // These convert back from component pixels to page units for the header, border and clip.
        final int zWidth = (int) (pageBounds.width * zoom);
        final int zHeight = (int) (pageBounds.height * zoom);
        graphics.translate(pageBounds.x, pageBounds.y);
        graphics.setColor(Color.BLACK);
        if (showHeaderFooter) {
            graphics.setFont(AppConfig.printTitleFont.getFont());
            if (showTitle && component.toString() != null) {
                graphics.drawString(this.component.toString(), 10, 0);
            }
            // The header baseline sits at y 0, in the 10 px band above the content.
            graphics.drawString((pageIndex + 1) + " / " + pageCount, zWidth / 2, 0);
            graphics.drawString("DbSchema", zWidth - AppConfig.printTitleFont.getFontMetrics().stringWidth("DbSchema"), 0);
        }
        graphics.setColor(Color.LIGHT_GRAY);
        if (fullBorder) {
            graphics.drawRect(1, 1, zWidth + 1, zHeight + 1);
        } else {
            graphics.drawLine(0, 0, 0, 5);
            graphics.drawLine(zWidth, 0, zWidth, 5);
            graphics.drawLine(0, zHeight - 5, 0, zHeight);
            graphics.drawLine(zWidth, zHeight - 5, zWidth, zHeight);
            graphics.drawLine(0, 0, 5, 0);
            graphics.drawLine(0, zHeight, 5, zHeight);
            graphics.drawLine(zWidth - 5, 0, zWidth, 0);
            graphics.drawLine(zWidth - 5, zHeight, zWidth, zHeight);
        }

        final Rectangle clip = graphics.getClipBounds();
        graphics.setClip(clip.createIntersection(new Rectangle(2, 2, zWidth, zHeight)));
        // Pages run row by row. With 2 across, index 5 is column 1, row 2.
        final int col = pageIndex % pagesAcross;
        final int row = pageIndex / pagesAcross;
        // This shifts the tile's top-left to 3 px inside the border. It is applied after scaling,
        // so it is in component pixels.
        final int trX = 3 - (pageBounds.width * col);
        final int trY = 3 - (pageBounds.height * row);
        final double scaleX = 1 / zoom;
        final double scaleY = 1 / zoom;
        g2.scale(zoom, zoom);
        graphics.translate(trX, trY);
        component.print(graphics);
        // The steps are undone in reverse order, so the caller's Graphics returns to its prior
        // transform, clip and origin.
        graphics.translate(-trX, -trY);
        g2.scale(scaleX, scaleY);
        graphics.setClip(clip);
        graphics.translate(-pageBounds.x, -pageBounds.y);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Disables double-buffering in the repaint manager of the component.  Used when the
     * component is to be printed.
     *
     * @param component component to disable double-buffering
     */
    public static void disableDoubleBuffering(final Component component) {
        // The setting belongs to the repaint manager, so it covers more than this component until
        // it is re-enabled.
        RepaintManager.currentManager(component).setDoubleBufferingEnabled(false);
    }

    /**
     * Enables double-buffering in the repaint manager of the component.
     *
     * @param component component to enable double-buffering.
     */
    public static void enableDoubleBuffering(final Component component) {
        RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);
    }

    /**
     * Paints grid lines representing the boundaries of each printed page.  You can call this method from the <code>paint()</code>
     * method of the component you are printing.
     *
     * @param graphics the graphics context to paint
     */
    public void paintGrid(final Graphics graphics) {
        final Graphics2D g2 = (Graphics2D) graphics;
        final Rectangle clip = graphics.getClipBounds();
        // Grid drawing is skipped until a layout gives a non-zero page width, which is used as a
        // divisor below.
        if (pageBounds.width > 0) {
            updatePageLayout();
            final int startX = Math.max(0, (int) Math.ceil(clip.x / pageBounds.width));
            // Lines stop at the component's last full page edge and at the clip.
            final int endX = Math.min((clip.x + clip.width) / pageBounds.width, component.getWidth() / pageBounds.width);
            final int startY = Math.max(0, (int) Math.ceil(clip.y / pageBounds.height));
            final int endY = Math.min((clip.y + clip.height) / pageBounds.height, component.getHeight() / pageBounds.height);
            graphics.setColor(AppConfig.diagramPageBorderColor.getColor());
            g2.setStroke(DASHED_STROKE);
            for (int col = startX; col <= endX; col++) {
                graphics.drawLine(col * pageBounds.width, 0, col * pageBounds.width, component.getHeight());
            }
            for (int row = startY; row <= endY; row++) {
                graphics.drawLine(0, row * pageBounds.height, component.getWidth(), row * pageBounds.height);
            }
        }
    }
    private static final BasicStroke DASHED_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{7, 2, 2, 2}, 0);
    private static PageFormat defaultPageFormat = new PageFormat();

    static {
        if (defaultPageFormat != null && defaultPageFormat.getPaper() != null) {
            final int border = 9; // points
            final Paper paper = defaultPageFormat.getPaper();
            // This leaves 9-point margins left, right and top. The height leaves 18 points at the
            // bottom.
            paper.setImageableArea(border, border, paper.getWidth() - 2 * border, paper.getHeight() - 3 * border);
            defaultPageFormat.setPaper(paper);
        }
    }

    public boolean isFullBorder() {
        return fullBorder;
    }

    public void setFullBorder(final boolean fullBorder) {
        this.fullBorder = fullBorder;
    }

    public boolean isShowHeaderFooter() {
        return showHeaderFooter;
    }

    public void setShowHeaderFooter(final boolean showHeaderFooter) {
        this.showHeaderFooter = showHeaderFooter;
    }

    private boolean fullBorder = true;
    private boolean showHeaderFooter = true;

    /**
     * Sets the default page-format to use for all printer jobs.
     */
    public static void setDefaultPageFormat(final PageFormat pageFormat) {
        // null is ignored and the previous format is kept.
        if (pageFormat != null) {
            defaultPageFormat = pageFormat;
        }
    }
    /**
     * Modifier to print-preview zoom setting.
     */
    private static final double ZOOM_DIVISOR = 1.85;
    /**
     * Prevents printing-preview from zooming below 1%.
     */
    private static final double MIN_ZOOM = 0.01;
    /**
     * Upper bound for the zoom factor.
     */
    private static final double MAX_ZOOM = 10000;

    /**
     * Controls the ratio between the bounds of the component being printed
     * and the area of the paper in which the component is printed.
     * <p/>
     * The default is 1.0.
     */
    public void setZoom(double zoom) {
        // The value is clamped to 0.01..10000, then stored divided by 1.85. getZoom multiplies it
        // back, so callers see what they set and the default reads 1.0.
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)) / ZOOM_DIVISOR;
        updatePageLayout();
    }

    /**
     * Controls the ratio between the bounds of the component being printed
     * and the area of the paper in which the component is printed.
     * <p/>
     * The default is 1.0.
     */
    public double getZoom() {
        return zoom * ZOOM_DIVISOR;
    }
    /**
     * The stored value is page units per component pixel. At 1/1.85, about 0.54, one page covers
     * about 1.85 times its imageable width of the component.
     */
    private double zoom = 1d / ZOOM_DIVISOR;

    private final Component component;
    private final Rectangle pageBounds = new Rectangle();
    private int pagesAcross, pageCount;
    private final boolean showTitle;
}
