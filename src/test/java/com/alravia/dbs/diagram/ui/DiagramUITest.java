/*
 * Renders the sample workspace's diagram to an image and checks that both end markers of each
 * routed relation appear in red. The test zooms to normal and waits until three markers exist and
 * the connections are routed. It then paints the canvas into a BufferedImage on the event thread,
 * with the foreign key colour set to red and restored afterwards. drawnBeside maps the model cell
 * of a marker end to image pixels through the canvas offset, viewport, bounds and zoom. It then
 * scans that cell for a red pixel away from the line.
 */
package com.alravia.dbs.diagram.ui;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.action;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.ui.frame.DesktopDriver;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagramUITest {

    /**
     * The crow foot and the arrow of each relation fill the end cells beside the tables, where
     * the tables, drawn after the lines, leave them visible.
     */
    @Test
    void theEndsOfEachRelationShowInTheCellsBesideItsTables(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        DiagramCanvas pane = ws.getLayoutPane().diagramPane;
        // The zoom action returns a future; waiting for it fixes the zoom before any pixel
        // position is computed from it.
        action(ws, "zoomNormal").get(20, TimeUnit.SECONDS);
        waitFor(() -> pane.renderer.markers.size() == 3 && pane.renderer.getConnectionState().isConnected(), "the relations to be routed");
        BufferedImage image = edt(() -> {
            BufferedImage shot = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            // Red is set only for this paint so the markers stand out; resetToDefault runs in
            // finally, so later tests see the default colour even if paint throws.
            AppConfig.foreignKeysForeground.setColor(Color.RED);
            Graphics2D g = shot.createGraphics();
            try {
                pane.paint(g);
            } finally {
                g.dispose();
                AppConfig.foreignKeysForeground.resetToDefault();
            }
            return shot;
        });
        // The marker map is copied on the event thread, so the loop below does not iterate the
        // live map.
        Map<?, ?> markers = edt(() -> Map.copyOf(pane.renderer.markers));
        for (Map.Entry<?, ?> entry : markers.entrySet()) {
            EndMarker m = (EndMarker) entry.getValue();
            assertTrue(drawnBeside(image, pane, m.startX, m.startY, m.startDir), "crow foot of " + entry.getKey());
            assertTrue(drawnBeside(image, pane, m.x, m.y, m.dir), "arrow of " + entry.getKey());
        }
    }

    /**
     * True when red shows in the end cell, off the line through it: up and down run vertically.
     */
    private static boolean drawnBeside(BufferedImage image, DiagramCanvas pane, int cellX, int cellY, int dir) {
        int cell = DiagramModel.cellSize;
        // Even directions count as vertical lines, odd ones as horizontal.
        boolean vertical = dir % 2 == 0;
        int lineX = cellX * cell, lineY = cellY * cell;
        // A vertical line's cell is centred across the line: with a cell size of 10 and cellX 3,
        // lineX is 30 and x0 is 25, so x runs 25 to 34 and y runs from lineY to lineY+9.
        int x0 = vertical ? lineX - cell / 2 : lineX, y0 = vertical ? lineY : lineY - cell / 2;
        for (int x = x0; x < x0 + cell; x++) {
            for (int y = y0; y < y0 + cell; y++) {
                // Pixels within one unit of the line are skipped, so a red line alone cannot pass;
                // only the marker drawn beside it can.
                if ((vertical ? Math.abs(x - lineX) : Math.abs(y - lineY)) < 2) {
                    continue;
                }
                double zoom = pane.getZoom();
                // Model to image: shift by viewport minus bounds origin, scale by zoom, then add
                // the offset; with viewport.x 0, bounds.x −40, x 30, zoom 1.5 and offsetX 5 this
                // gives 5 + (int)(70 × 1.5) = 110.
                int px = pane.offsetX + (int) ((pane.getModel().getViewport().x - pane.getModel().getBounds().x + x) * zoom);
                int py = pane.offsetY + (int) ((pane.getModel().getViewport().y - pane.getModel().getBounds().y + y) * zoom);
                Color c = new Color(image.getRGB(px, py));
                // The loose thresholds also accept anti-aliased, partly blended red pixels.
                if (c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
