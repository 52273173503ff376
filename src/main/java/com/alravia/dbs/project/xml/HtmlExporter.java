/*
 * Writes a layout's diagram as SVG and places it, with optional table documentation, into an HTML
 * file the user picks. exportHtml puts the SVG inline in one XHTML file. exportHtmlAndSvg writes
 * an HTML page that points to a separate .svg file saved next to it. Both entry points share
 * writeSvg and writeTableIndex, which read the diagram from layoutPane.layoutModel.diagram, and
 * both use HtmlDocWriter for the page header and table listing. writeSvg emits styles and reusable
 * defs first, then draws shapes in paint order. Model text passes through escapeXml before it goes
 * into markup.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.ui.TooltipText;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.preferences.AppConfig;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Generate the HTML page/documentation with and without SVG inside.
 */

public class HtmlExporter {

    /**
     * Extra pixels added below the diagram bounds for the SVG canvas and the object/embed size.
     * The legend is drawn in this band, starting at height - EXTRA_HEIGHT; its box reaches y 55
     * inside the group, so it fits in the 90 pixels.
     */
    private static final int EXTRA_HEIGHT = 90;

    /**
     * Builds a single XHTML page and writes the diagram as inline SVG when exportDiagram is set,
     * followed by the table index when exportTables is set. The work is done in the onFileChosen
     * override, using the file it receives.
     */
    public static void exportHtml(final LayoutPane layout, final boolean exportDiagram, final boolean exportTables, final boolean openBrowser) {
        new FileChooserTask(layout.getWorkspace().getFrame(), "Choose documentation file", FileType.HTML, FileDialogMode.save) {
            @Override
            protected void onFileChosen(File file) {
                // Try-with-resources closes the writer even when a write throws; the explicit
                // close further down only makes the file complete before the browser is opened.
                try (PrintWriter out = new PrintWriter(file, "UTF8")) {

                    // The XHTML+SVG doctype and the XHTML namespace let the inline svg element,
                    // which carries its own namespace, be parsed as part of the page.
                    out.printf("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>\n");
                    out.printf("<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN' 'http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd'>\n");
                    out.printf("<html xmlns='http://www.w3.org/1999/xhtml' >\n");
                    HtmlDocWriter.writeHeader(out);
                    out.printf("<body>\n");

                    // The diagram comes before the table index, so the image sits at the top of
                    // the page.
                    if (exportDiagram) {
                        writeSvg(out, layout);
                        out.printf("\n\n");
                    }

                    if (exportTables)
                        writeTableIndex(out, layout);

                    out.printf("</body></html>");
                    out.flush();
                    out.close();
                    // The browser is opened only after the file is flushed and closed, so it reads
                    // the finished document.
                    if (openBrowser)
                        Desktop.getDesktop().browse(file.toURI());

                } catch (Exception e) {
                    // Any failure, including I/O and browser launch errors, is logged and shown to
                    // the user in a dialog with the exception text; nothing is rethrown to the
                    // caller.
                    Logger.logErrorThrowable(e);
                    JOptionPane.showMessageDialog(layout.getWorkspace().getFrame(), e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    /**
     * Collects the table of every diagram node into a NodeSet and hands both the nodes and that
     * set to HtmlDocWriter, which writes the table documentation. With no nodes the set is empty
     * and the call still runs.
     */
    static void writeTableIndex(PrintWriter out, LayoutPane layoutPane) {
        NodeSet nodeSet = new NodeSet();
        for(DiagramNode<? extends DiagramTable> node: layoutPane.layoutModel.diagram.nodes) {
            nodeSet.addNode(node.getTable());
        }
        HtmlDocWriter.writeTables(out, layoutPane.layoutModel.diagram.nodes, nodeSet );
    }

    /**
     * Writes an HTML 4 page and, when exportSvgImage is set, a separate SVG file in the same
     * directory. The page refers to that file by bare name, so the two files must stay side by
     * side for the image to load.
     */
    public static void exportHtmlAndSvg(final LayoutPane layout, final boolean exportSvgImage, final boolean exportTables, final boolean openBrowser) {
        new FileChooserTask(layout.getWorkspace().getFrame(), "Choose documentation file", FileType.HTML, FileDialogMode.save) {
            @Override
            protected void onFileChosen(File file) {
                PrintWriter out = null;
                PrintWriter svgOut = null;
                try {
                    // The SVG name is derived from the chosen HTML name. For example, "model.html"
                    // becomes "model.svg" in the HTML file's parent directory.
                    String svgFileName = file.getName().replaceAll(".html", "") + ".svg";
                    String svgFileFullName = file.getParent() + "/" + svgFileName; //todo file separators !

                    DiagramModel diagram = layout.layoutModel.diagram;
                    int width = diagram.getBounds().width;
                    // These sizes match the canvas that writeSvg declares, so the object and embed
                    // boxes show the whole image, including the legend band.
                    int height = diagram.getBounds().height + EXTRA_HEIGHT;
                    out = new PrintWriter(file, "UTF8");
                    out.printf("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.0 Transitional//EN'>");
                    out.printf("<html>\n");
                    HtmlDocWriter.writeHeader(out);
                    out.printf("<body>\n");
                    if (exportSvgImage) {
                        // Both object and embed carry the same source and size, with embed as the
                        // fallback inside object.
                        out.printf("<object data='" + svgFileName + "' width='%d' height='%d' type='image/svg+xml' >\n", width, height);
                        out.printf("<embed src='" + svgFileName + "' width='%d' height='%d' type='image/svg+xml' />\n", width, height);
                        // todo alt tekst
                        out.printf("<p>The <a href=\"http://www.adobe.com/svg/viewer/install/main.html\">Adobe SVG Viewer</a> is required to view this image !</p>");
                        out.printf("</object>\n");
                    }

                    if (exportTables)
                        writeTableIndex(out, layout);

                    out.printf("</body></html>");
                    out.flush();
                    out.close();

                    // The SVG is written only after the HTML writer is closed. If SVG writing
                    // fails, the HTML file already exists and refers to a missing image.
                    if (exportSvgImage) {
                        svgOut = new PrintWriter(svgFileFullName, "UTF8");
                        writeSvg(svgOut, layout);
                        svgOut.flush();
                        svgOut.close();
                    }

                    if (openBrowser)
                        Desktop.getDesktop().browse(file.toURI());

                } catch (Exception e) {
                    Logger.logErrorThrowable(e);
                    JOptionPane.showMessageDialog(layout.getWorkspace().getFrame(), e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // The finally block closes whichever writers were opened, including when an
                    // exception left one of them open part-way through.
                    if (out != null)
                        out.close();
                    if (svgOut != null)
                        svgOut.close();
                }
            }
        };
    }



    /**
     * Writes the SVG image
     */
    static void writeSvg(PrintWriter out, LayoutPane layoutPane) {
        // All shapes are shifted by the negative of the diagram bounds origin (x1, y1), so the
        // top-left of the bounds maps to SVG point 0,0. Sizes derived from cellSize set rounding,
        // padding and icon offsets. With cellSize 20, half is 10, quarter is 5 and triquarter is
        // 15.
        DiagramModel diagram = layoutPane.layoutModel.diagram;
        int cellSize = DiagramModel.cellSize;
        int x1 = diagram.getBounds().x;
        int y1 = diagram.getBounds().y;
        int width = diagram.getBounds().width;
        // The canvas is EXTRA_HEIGHT taller than the diagram to make room for the legend drawn at
        // the bottom right.
        int height = diagram.getBounds().height + EXTRA_HEIGHT;
        int half = cellSize / 2;
        int quarter = cellSize / 4;
        int triquarter = cellSize * 3 / 4;
        // Every literal percent sign in the format strings below is written as %% because printf
        // treats a single % as a conversion.
        out.printf("<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink' ");
        out.printf("  width='%d' height='%d' viewbox='0 0 %d %d' >\n", width, height, width, height);

        out.printf("<style type='text/css'>\n");
        out.printf("  text                { text-rendering: optimizeLegibility; fill:#000000; font-family: Candara, Dialog, Arial; font-size:12px; }\n");
        out.printf("  text.nn             { fill:#636363; }\n");
        out.printf("  text.colType        { fill:#a9bdc6; }\n");
        out.printf("  text.tableTitle     { fill:#111111; font-weight:bold; }\n");
        out.printf("  path                { stroke:#4d423e; stroke-width:1.5; fill:none; }\n");
        out.printf("  rect.grp            { opacity:0.5; stroke:#c2ab83; stroke-width:1; }\n");
        out.printf("  rect.table          { fill:#ffffff; stroke:#495272; stroke-width:0.5; filter:url(#shadow); }\n");
        out.printf("  line.table          { stroke:#495272; stroke-width:0.5; }\n");
        out.printf("  rect.callout        { fill:url(#calloutGradient); stroke:#aea913; stroke-width:0.5; }\n");
        out.printf("  path.callout        { fill:#f4f1a4; stroke:#aea913; stroke-width:0.5; }\n");
        out.printf("</style>\n");

        // The defs hold gradients, filters, callout pointer patterns, column icon symbols and line
        // markers. Later elements refer to them by id, so an id renamed here must also change
        // where it is used.
        out.printf("<defs>\n");
        out.printf("  <radialGradient id='layoutGradient' cx='20%%' cy='20%%' r='25%%' fx='10%%' fy='0%%'>\n");
        out.printf("\t   <stop offset='0%%' stop-color='#ffffff' />\n");
        out.printf("    <stop offset='100%%' stop-color='#efefef' />\n");
        out.printf("  </radialGradient>\n");
        out.printf("  <linearGradient id='tableHeaderGradient' x1='0%%' y1='0%%' x2='0%%' y2='100%%' >\n");
        out.printf("          <stop offset='0%%' stop-color='#eff7fc' stop-opacity='1'/> \n");
        out.printf("          <stop offset='50%%' stop-color='#d9e5f6' stop-opacity='1'/> \n");
        out.printf("          <stop offset='51%%' stop-color='#bdd4f1' stop-opacity='1'/> \n");
        out.printf("          <stop offset='100%%' stop-color='#d6e2f9' stop-opacity='1' /> \n");
        out.printf("   </linearGradient>\n");
        out.printf("  <radialGradient id='calloutGradient' cx='20%%' cy='20%%' r='100%%' fx='10%%' fy='10%%'>\n");
        out.printf("\t   <stop offset='0%%' stop-color='#ffffff' />\n");
        out.printf("    <stop offset='100%%' stop-color='#f4f1a4' />\n");
        out.printf("  </radialGradient>\n");

        out.printf("  <filter id='shadow' width='150%%' height='150%%'> \n");
        out.printf("    <feGaussianBlur in='SourceAlpha' stdDeviation='3' result='image1' /> \n");
        out.printf("    <feOffset in='image1' result='image2' dx='3' dy='3' />\n");
        out.printf("    <feComposite in='SourceGraphic' in2='image2' operator='over' /> \n");
        out.printf("  </filter>\n");
        out.printf("  <filter id='emboss'> \n");
        out.printf("    <feGaussianBlur in='SourceAlpha' stdDeviation='2' result='blur'/> \n");
        out.printf("    <feSpecularLighting in='blur' surfaceScale='-3' style='lighting-color:white' \n");
        out.printf("      specularConstant='1' specularExponent='16' result='spec' kernelUnitLength='1' >\n");
        out.printf("      <feDistantLight azimuth='45' elevation='45' />\n");
        out.printf("    </feSpecularLighting> \n");
        out.printf("    <feComposite in='spec' in2='SourceGraphic' operator='in' result='specOut'/> \n");
        out.printf("    <feComposite in='SourceGraphic' in2='specOut' operator='arithmetic' k1='0' k2='1' k3='1' k4='0' result='litPaint'/>  \n");
        out.printf("  </filter>\n");
        out.printf("  <filter id='embossAndShadow' filterUnits='userSpaceOnUse' x='0' y='0' width='400' height='120'> \n");
        out.printf("     <feGaussianBlur in='SourceAlpha' stdDeviation='4' result='blur'/> \n");
        out.printf("     <feOffset in='blur' dx='4' dy='4' result='offsetBlur'/> \n");
        out.printf("     <feSpecularLighting in='blur' surfaceScale='5' specularConstant='.75' specularExponent='20' lighting-color='#bbbbbb' result='specOut'>\n");
        out.printf("        <fePointLight x='-5000' y='-10000' z='20000'/>  \n");
        out.printf("     </feSpecularLighting> \n");
        out.printf("     <feComposite in='specOut' in2='SourceAlpha' operator='in' result='specOut'/> \n");
        out.printf("     <feComposite in='SourceGraphic' in2='specOut' operator='arithmetic' k1='0' k2='1' k3='1' k4='0' result='litPaint'/>  \n");
        out.printf("     <feMerge> \n");
        out.printf("         <feMergeNode in='offsetBlur'/> \n");
        out.printf("         <feMergeNode in='litPaint'/> \n");
        out.printf("     </feMerge> \n");
        out.printf("  </filter> \n");
        out.printf("  <radialGradient id='legendGradient' fx='5%%' fy='5%%' r='75%%' spreadMethod='pad'>\n");
        out.printf("          <stop offset='0%%' stop-color='#6985ff' stop-opacity='1'/> \n");
        out.printf("          <stop offset='100%%' stop-color='#1e2a5f' stop-opacity='1' /> \n");
        out.printf("   </radialGradient>\n");

        // arrow pointers for callouts
        out.printf("  <pattern id='hintPointerSV' patternUnits='userSpaceOnUse' x='0' y='0' width='%d' height='%d' viewBox='0 0 %d %d' >\n", cellSize, cellSize, cellSize, cellSize);
        out.printf("      <path d='M 0,0 Q 7,7,0,13 Q 13,7,13,0' class='callout' />\n");
        out.printf("  </pattern>\n");
        out.printf("  <pattern id='hintPointerSE' patternUnits='userSpaceOnUse' x='0' y='0' width='%d' height='%d' viewBox='0 0 %d %d' >\n", cellSize, cellSize, cellSize, cellSize);
        out.printf("      <path d='M 0,0 Q 3,7,13,13 Q 7,7,13,0' class='callout' />\n");
        out.printf("  </pattern>\n");
        out.printf("  <pattern id='hintPointerNV' patternUnits='userSpaceOnUse' x='0' y='0' width='%d' height='%d' viewBox='0 0 %d %d' >\n", cellSize, cellSize, cellSize, cellSize);
        out.printf("      <path d='M 0,13 Q 7,7,0,0 Q 13,7,13,13' class='callout' />\n");
        out.printf("  </pattern>\n");
        out.printf("  <pattern id='hintPointerNE' patternUnits='userSpaceOnUse' x='0' y='0' width='%d' height='%d' viewBox='0 0 %d %d' >\n", cellSize, cellSize, cellSize, cellSize);
        out.printf("      <path d='M 0,13 Q 3,7,13,0 Q 7,7,13,13' class='callout' />\n");
        out.printf("  </pattern>\n");

        // The pk, unq, idx, fk and ref symbols are the column icons that the column loop places
        // with use elements, choosing them by these ids.
        out.printf("  <symbol id='pk' overflow='visible' >\n");
        out.printf("     <path style='fill:#e9ad16;stroke:#9c4f15;stroke-width:0.7;stroke-linecap:round;stroke-linejoin:round;filter:url(#emboss);'\n");
        out.printf("        d='M 9.3678877,3.5695485 C 9.1030218,3.2729386 9.0796382,2.7628519 9.3396185,2.4517097 9.5449651,2.1956495 9.9040386,2.0980533 10.199638,2.2169415 10.533525,2.3415459 10.775153,2.706942 10.750675,3.0842709 10.737029,3.3980003 10.541153,3.699122 10.258248,3.8066067 9.966649,3.9250429 9.6169668,3.8418805 9.4008073,3.6062324 9.3894892,3.5943518 9.3785264,3.582104 9.3678886,3.5695487 z M 11.226617,6.9916004 C 11.888137,6.3548946 12.293488,5.4172188 12.311087,4.442353 12.378144,2.7379364 11.248678,1.0541269 9.7322318,0.44767357 8.3887112,-0.1280313 6.7865012,0.26822889 5.8918395,1.4007929 5.080823,2.3839145 4.9336815,3.8452096 5.3635544,5.101615 L 4.3670905,5.315913 C 4.0664984,5.3682645 4.0967703,5.6316724 4.2574957,5.8208829 L 4.9124,6.5655244 4.1543436,7.2512357 3.2136002,7.2163506 3.1674775,8.5586827 2.0406832,8.5086512 1.5965306,8.9299953 1.5471661,10.179833 0.75616674,10.195223 0.2112857,10.758575 0.15354288,11.735988 0.07199052,12.765553 c 0.36440953,0.238225 0.79006967,0.195492 1.44938278,-0.02675 L 6.3033562,8.1282037 6.8217102,8.6765688 C 6.9985465,8.8799427 7.3003699,8.7497574 7.358381,8.5016252 L 7.4938877,7.5084164 c 0.8537488,0.3985387 1.8303125,0.4711541 2.6851793,0.1427713 0.393927,-0.1407258 0.746858,-0.3701772 1.04755,-0.6595873 z'/>\n");
        out.printf("     <path d='M 6.8014948,6.3102123 0.15369063,13.024481 0.21560535,12.141962 6.0062342,6.2683782 z'\n");
        out.printf("        style='fill:#ffe5a5;fill-opacity:1;stroke:#854e31;stroke-width:0.09912433;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:4;stroke-opacity:1;stroke-dasharray:none;stroke-dashoffset:3.00300009'/>\n");
        out.printf("  </symbol>\n");

        out.printf("  <symbol id='unq' overflow='visible' >\n");
        out.printf("      <rect style='fill:#e07554;stroke:#7e4d31;stroke-width:0.71934468;stroke-linecap:round;stroke-linejoin:round;'\n");
        out.printf("         width='2.29' height='8.43' x='7.48' y='-0.76' ry='1.14' transform='matrix(0.701,0.713,-0.727,0.685,0,0)' />\n");
        out.printf("      <path style='fill:#ffffe2;stroke:#515151;stroke-width:0.8;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:4;filter:url(#emboss);'\n");
        out.printf("         d='m 26.04,8.64 a 4.13,4.13 0 1 1 -8.26,0 4.13,4.13 0 1 1 8.26,0 z'\n");
        out.printf("         transform='matrix(1.025,0,0,0.987,-14.690,-3.862)' />\n");
        out.printf("      <text x='6' y='6.5' style='font-size:10px;'>1</text>\n");
        out.printf("  </symbol>\n");

        out.printf("  <symbol id='idx' overflow='visible' >\n");
        out.printf("      <rect style='fill:#e07554;stroke:#7e4d31;stroke-width:0.71934468;stroke-linecap:round;stroke-linejoin:round;'\n");
        out.printf("         width='2.29' height='8.43' x='7.48' y='-0.76' ry='1.14' transform='matrix(0.701,0.713,-0.727,0.685,0,0)' />\n");
        out.printf("      <path style='fill:#ffffe2;stroke:#515151;stroke-width:0.8;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:4;filter:url(#emboss);'\n");
        out.printf("         d='m 26.04,8.64 a 4.13,4.13 0 1 1 -8.26,0 4.13,4.13 0 1 1 8.26,0 z'\n");
        out.printf("         transform='matrix(1.025,0,0,0.987,-14.690,-3.862)' />\n");
        out.printf("  </symbol>\n");

        out.printf("  <symbol id='fk' overflow='visible' >\n");
        out.printf("    <path style='fill:#69bfed;stroke:#124280;stroke-width:0.46;stroke-linecap:butt;stroke-linejoin:round;stroke-miterlimit:4;'\n");
        out.printf("    d='M 12.48,0.33 7.07,0.89 9.067,2.974 0.329,11.731 1.073,12.597 9.811,3.841 11.77,5.78 z' />\n");
        out.printf("  </symbol>\n");
        out.printf("  <symbol id='ref' overflow='visible' >\n");
        out.printf("  <path style='fill:#7eed2e;stroke:#1b6924;stroke-width:0.4;stroke-linecap:butt;stroke-linejoin:round;stroke-miterlimit:4;'\n");
        out.printf("          d='M 0.10,12.70 5.31,12.15 3.40,10.06 11.82,1.32 11.11,0.45 2.68,9.19 0.80,7.24 z'/>\n");
        out.printf("  </symbol>\n");

        // The arrow marker is a triangle from (0,0) to (half,quarter) to (0,half). refY = quarter
        // centers it on the line end, and orient='auto' turns it to follow the path direction.
        out.printf("  <marker id='arrow' viewBox='0 0 %d %d' refX='0' refY='%d' markerUnits='strokeWidth' markerWidth='%d' markerHeight='%d' orient='auto'>\n", half, half, quarter, half, half);
        out.printf("    <path d='M 0,0 L %d, %d L 0,%d z' style='fill:#776c57; stroke-width:0px;' />\n", half, quarter, half);
        out.printf("  </marker>\n");
        // The foot marker draws a horizontal stroke at height quarter, and refX = half anchors it
        // at the start of each relation path.
        out.printf("  <marker id='foot' viewBox='0 0 %d %d' refX='%d' refY='%d' markerUnits='strokeWidth' markerWidth='%d' markerHeight='%d' orient='auto'>\n", half, half, half, quarter, half, half);
        out.printf("    <path d='M 0,%d L %d, %d z' style='stroke:#776c57;' />\n", quarter, cellSize, quarter);
        out.printf("  </marker>\n");
        out.printf("</defs>\n\n");
        out.flush();

        out.printf("<!-- ============= Desktop ============= -->\n");
        // The background is inset by one pixel on each side so its 0.5 stroke stays inside the
        // canvas.
        out.printf("<rect x='1' y='1' width='%d' height='%d' rx='%d' ry='%d' style='fill:url(#layoutGradient); stroke:#104576; stroke-width:0.5;' />\n", width - 2, height - 2, half, half);
        out.printf("<text x='10' y='10' style='font-size:10px;filter:url(#embossAndShadow);color:red;'>Move the mouse over icons and columns to read the comments</text>\n");
        out.println();

        // Groups are drawn before relations and tables because SVG paints in document order, so
        // the translucent group rectangles stay behind everything else.
        for (TableGroup group : diagram.groups) {
            out.printf("<!-- ============= Group '%s' ============= -->\n", escapeXml(group.getDisplayName()));
            // Group color is inserted after '#', so it is written as a hex value without the hash.
            out.printf("<rect class='grp' style='fill:#%s;' x='%d' y='%d' width='%d' height='%d' rx='7' ry='7'/>\n", group.getColorHex(), group.getBounds().x - x1, group.getBounds().y - y1, group.getBounds().width, group.getBounds().height);
            // The group label sits three quarters of a cell right of and below the group's
            // top-left corner, after the same origin shift.
            out.printf("<text x='%d' y='%d'>%s</text>\n\n", group.getBounds().x + triquarter - x1, group.getBounds().y + triquarter - y1, escapeXml(group.getDisplayName()));
            out.flush();
        }

        // One Rectangle is reused for every node and callout; setBounds followed by translate
        // gives each one's bounds in SVG coordinates.
        Rectangle rect = new Rectangle();

        for (DiagramNode<DiagramTable> node : diagram.nodes) {
            rect.setBounds(node.getBounds());
            rect.translate(-x1, -y1);

            // Draw relation arrows
            for (DiagramRelation foreignKey : node.getTable().getForeignKeys()) {
                // Only foreign keys the renderer currently has an edge for are drawn, and the path
                // data comes from the renderer itself. Each relation path is written just before
                // its owning table, so tables drawn later cover it.
                if (layoutPane.diagramPane.renderer.containsEdge(foreignKey)) {
                    // Each path is shifted half a cell right. It always starts with the foot
                    // marker and gets the arrow marker only when the renderer reports an arrow
                    // edge.
                    out.printf("<path transform='translate(%d,%d)' marker-start='url(#foot)' %s ", half, 0,
                            layoutPane.diagramPane.renderer.isArrowEdge(foreignKey) ? "marker-end='url(#arrow)'" : "");
                    // A relation that is not solid is drawn dashed, 4 units on and 2 off; a solid
                    // one gets no extra style.
                    out.printf(" %s ", foreignKey.isSolid() ? "" : "style='stroke-dasharray:4,2;'");

                    out.printf(" title='%s' d='%s'  />\n\n", escapeXml(TooltipText.relationTooltip(foreignKey)), layoutPane.diagramPane.renderer.buildSvgPath(foreignKey));
                }
            }

            // table with gradient head and PKs, FKs
            out.printf("<!-- ============= Table '%s' ============= -->\n", escapeXml(node.getTable().getDisplayName()));
            // The header is a path with two rounded top corners and square bottom corners. With
            // cellSize 20 it starts at rect.y - 9.5 and is 29.5 high, so its bottom edge reaches
            // the separator line at rect.y + 20. The 0.5 insets keep the fill inside the table
            // outline.
            float HEAD_X = (float) rect.x + 0.5f;
            float HEAD_Y = (float) rect.y - (float) half + 0.5f;
            float HEAD_W = (float) rect.width - 1.0f;
            float HEAD_H = (float) (cellSize + half) - 0.5f;
            float HEAD_R = half;

            // The table box starts half a cell above the node bounds, matching the top of the
            // header path.
            out.printf("<rect class='table' x='%d' y='%d' width='%d' height='%d' rx='%d' ry='%d' />\n", rect.x, rect.y - half, rect.width, rect.height, half, half);

            // Locale.US makes the %.2f values use a dot as the decimal separator; a comma from
            // another default locale would break the path data.
            out.printf(Locale.US, "<path d='M %.2f %.2f L %.2f %.2f Q %.2f %.2f %.2f %.2f L %.2f %.2f Q %.2f %.2f %.2f %.2f L %.2f %.2f L%.2f %.2f ' style='fill:url(#tableHeaderGradient); stroke:none;' />\n",
                    HEAD_X, HEAD_Y + HEAD_H,
                    HEAD_X, HEAD_Y + HEAD_R,
                    HEAD_X, HEAD_Y, HEAD_X + HEAD_R, HEAD_Y,
                    HEAD_X + HEAD_W - HEAD_R, HEAD_Y, HEAD_X + HEAD_W, HEAD_Y, HEAD_X + HEAD_W, HEAD_Y + HEAD_R,
                    HEAD_X + HEAD_W, HEAD_Y + HEAD_H, HEAD_X, HEAD_Y + HEAD_H);
            // The separator line one cell below the node top divides the title from the first
            // column row.
            out.printf("<line class='table' x1='%d' y1='%d' x2='%d' y2='%d'/>\n", rect.x, rect.y + cellSize, rect.x + rect.width, rect.y + cellSize);

            // table name
            int nameWidth;
            // The link target and tooltip always use the display name, even when the visible title
            // below shows the alias.
            out.printf("<a xlink:href='#%s' title='%s' >", escapeXml(node.getTable().getDisplayName()), escapeXml(TooltipText.tableTooltip(node.getTable())));
            String title = diagram.useAliases() ? node.getTable().getAlias() : node.getTable().getDisplayName();
            nameWidth = AppConfig.headerFont.stringWidth(title);
            // The title is centered by subtracting the measured text width from the table width.
            // For example, width 120 and name 60 gives x = rect.x + 30. The width measured is that
            // of the displayed text.
            out.printf("<text x='%d' y='%d' class='tableTitle'>%s</text>", (int) (rect.x + (rect.width - nameWidth) / 2.0), rect.y + half, escapeXml(title));
            out.printf("</a>\n");

            // columns/fields
            int rowIndex = 0;
            // Rows are laid out by rowIndex. With cellSize 20, row 0 text sits at baseline rect.y
            // + 50 and its icons at rect.y + 35, and each later row moves down one cell. The three
            // flag tests run in order, so a later match overrides an earlier one: a column with
            // flags 1 and 4 gets the idx icon.
            for (Column column : node.getColumns()) {
                out.printf("  ");
                String indexSymbol = null;
                if (column.hasFlag((short) 1)) {
                    indexSymbol = "pk";
                }
                if (column.hasFlag((short) 8)) {
                    indexSymbol = "unq";
                }
                if (column.hasFlag((short) 4)) {
                    indexSymbol = "idx";
                }
                if (indexSymbol != null) {
                    out.printf("<a xlink:href='#%s' title='%s'>", escapeXml(column.getDisplayName()), escapeXml(TooltipText.indexTooltip(column)));
                    // The index icon sits one pixel inside the left edge, in the cell before the
                    // column name, which starts at rect.x + cellSize.
                    out.printf("<use id='%s' x='%d' y='%d' xlink:href='#%s'/>", indexSymbol, rect.x + 1, rect.y + cellSize * (rowIndex + 1) + triquarter, indexSymbol);
                    out.printf("</a>\n");
                }
                out.printf("<a xlink:href='#%s' title='%s'>", escapeXml(column.getDisplayName()), escapeXml(TooltipText.columnTooltip(column)));
                // Nullable columns use the default text style; the rest get the nn class, which
                // sets a different fill.
                if (column.isNullable()) {
                    out.printf("<text x='%d' y='%d'>%s</text>", rect.x + cellSize, rect.y + (rowIndex + 2) * cellSize + half, escapeXml(column.getDisplayName()));
                } else {
                    out.printf("<text x='%d' y='%d' class='nn'>%s</text>", rect.x + cellSize, rect.y + (rowIndex + 2) * cellSize + half, escapeXml(column.getDisplayName()));
                }
                if (diagram.showColumnTypes()) {
                    // The type text is right-aligned by its measured width, so it ends one cell
                    // before the right edge, where the key icon starts.
                    out.printf("<text x='%d' y='%d' class='colType'>%s</text>", rect.x + rect.width - cellSize - AppConfig.columnsDataTypeFont.stringWidth(column.getDataType()), rect.y + (rowIndex + 2) * cellSize + half, escapeXml(column.getDataType()));
                }
                out.printf("</a>\n");

                // As with the index icon, the flag 128 test comes after the flag 64 test, so a
                // column with both flags shows the ref icon.
                String keySymbol = null;
                if (column.hasFlag((short) 64)) {
                    keySymbol = "fk";
                }
                if (column.hasFlag((short) 128)) {
                    keySymbol = "ref";
                }

                if (keySymbol != null) {
                    out.printf("<a xlink:href='#%s' title='%s'>", escapeXml(column.getDisplayName()), escapeXml(TooltipText.foreignKeyTooltip(column)));
                    out.printf("<use id='%s' x='%d' y='%d' xlink:href='#%s'/>", keySymbol, rect.x + rect.width - cellSize, rect.y + cellSize * (rowIndex + 1) + triquarter, keySymbol);
                    out.printf("</a>\n");
                }

                rowIndex++;
            }

            out.printf("\n");
            out.flush();
        }

        // Callouts are drawn after all tables, so they appear on top of them.
        for (Callout callout : diagram.callouts) {
            rect.setBounds(callout.getBounds());
            rect.translate(-x1, -y1);
            out.printf("<!-- ============= Callout ============= -->\n");
            // The callout box is one cell wider and taller than the callout bounds, with corners
            // rounded by a full cell.
            out.printf("<rect class='callout' x='%d' y='%d' width='%d' height='%d' rx='%d' ry='%d'  />\n",
                    rect.x, rect.y, rect.width + cellSize, rect.height + cellSize, cellSize, cellSize);

            // The outer text element only groups the tspans; each tspan sets its own x, so the x
            // given here does not position the lines.
            out.printf("<text x='%d' y='%d'>\n", rect.x + cellSize, rect.y + half);
            for (String line : callout.getLines()) {
                // Each line steps down by the callout line height and restarts at the left edge plus
                // three quarters of a cell.
                out.printf("    <tspan x='%d' dx='%d' dy='%d'>%s</tspan>\n", rect.x, half + quarter, (int) (Callout.LINE_SPACING * AppConfig.calloutsFont.getLineHeight()), escapeXml(line));
            }
            out.printf("</text>\n");

            // first position is relative to rectangle bounds
            int px = -1, py = -1;
            // Pointer positions are measured from the shifted bounds. North pointers sit one cell
            // above the top, and south pointers start at the bottom of the enlarged box. East
            // pointers sit two cells in from the right edge, and the other two sit one cell in
            // from the left. Any other alignment leaves px at -1.
            switch (callout.getAlignment()) {
                case NE:
                    px = rect.x + rect.width - 2 * cellSize;
                    py = rect.y - cellSize;
                    break;
                case NV:
                    px = rect.x + cellSize;
                    py = rect.y - cellSize;
                    break;
                case SE:
                    px = rect.x + rect.width - 2 * cellSize;
                    py = rect.y + rect.height + cellSize;
                    break;
                case SV:
                    px = rect.x + cellSize;
                    py = rect.y + rect.height + cellSize;
                    break;
            }
            // The -1 check skips the pointer for alignments with no case. The fill id is built
            // from the alignment's string form and must match one of the four hintPointer pattern
            // ids in defs.
            if (px != -1) {
                out.printf("<rect style='fill:url(#hintPointer%s);stroke:none;' x='%d' y='%d' width='%d' height='%d'/>\n\n", callout.getAlignment(), px, py, cellSize, cellSize);
            }
        }

        // The legend group is placed 280 pixels left of the right edge, at the top of the extra
        // band. For example, width 800 and diagram height 600 give a 690-high canvas with the
        // legend at (520, 600).
        out.printf("<g transform='translate(%d,%d)'>\n", width - 280, height - EXTRA_HEIGHT);
        out.printf("  <rect x='10' y='10' width='240' height='45' rx='6' ry='6' style='fill:url(#legendGradient);filter:url(#embossAndShadow);'/> \n");
        // Layout and project names are escaped like other model text, since either may contain
        // markup characters.
        out.printf("  <text x='25' y='24' >Layout %s</text> \n", escapeXml(layoutPane.getName()));
        out.printf("  <text x='25' y='38' >Project %s</text> \n", escapeXml(layoutPane.layoutModel.project.getDisplayName()));
        out.printf("  <a xlink:href='http://www.diagramtool.example' title='Visit http://www.diagramtool.example'> \n");
        out.printf("    <text x='165' y='47' style='fill:white' >by DiagramTool</text> \n");
        out.printf("    <line x1='165' y1='50' x2='240' y2='50' style='stroke:white;stroke-width:0.5;'/> \n");
        out.printf("  </a>\n");
        out.printf("</g>\n\n");

        out.printf("</svg>");
    }

    /**
     * Turns any value into text for XML content or attributes. null becomes the text "null"
     * through String.valueOf. Ampersand, angle brackets and both quote kinds become entities, so
     * the result can go inside the single-quoted attributes and text nodes written above. For
     * example, a<b becomes a&lt;b, and O'Neil becomes O&#39;Neil.
     */
    private static String escapeXml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


}
