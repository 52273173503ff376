/*
 * Draws a scaled-down copy of the active layout's diagram pane, centred in the panel, framed by
 * three gray rings, with a highlight around the part of the pane now scrolled into view. Dragging
 * in the panel scrolls the pane by the matching distance. paintComponent computes the fit scale
 * into the zoom field that the mouse listeners read. Because of this, drags do nothing until the
 * panel has painted once with a layout open. Repaints come from the workspace's "flagEventTimer"
 * property changes and from drags.
 */
package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.layout.ui.LayoutPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public class OverviewPanel extends JPanel {

    public static final String PERSPECTIVE = "Perspective";

    /**
     * Colors of the outline rings
     */
    private static Color[] RING_COLORS = {new Color( 0x8F8E8E ), new Color( 0xD5D3D3 ), new Color( 0xE5E5E5 )};
    /**
     * Color of the visible area highlight
     */
    private static Color HIGHLIGHT_COLOR = new Color( 0x9F2B02 );

    private final Workspace workspace;

    /**
     * Mouse position and pane visible rectangle captured at press time. Each drag offset is
     * measured from these, not from the previous event, so rounding doesn't build up over a long
     * drag.
     */
    int dragStartX, dragStartY;
    final Rectangle dragStartBounds = new Rectangle();
    /**
     * Overview pixels per diagram unit, set by each paint; it stays 0 until the first paint with a
     * layout.
     */
    double zoom = 0;


    public OverviewPanel(Workspace workspace) {
        this.workspace = workspace;
        setBackground( Color.WHITE );
        addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                LayoutPane view = workspace.getLayoutPane();
                // Skips the press when there is no layout pane or the scale is too small to map
                // mouse motion back to the pane.
                if (view != null && zoom > 0.001) {
                    dragStartBounds.setBounds( view.diagramPane.getVisibleRect() );
                    dragStartX = e.getX();
                    dragStartY = e.getY();
                }
            }
        });

        addMouseMotionListener( new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                LayoutPane view = workspace.getLayoutPane();
                if (view != null && zoom >0.001) {
                    Rectangle visible = new Rectangle( dragStartBounds );
                    // Mouse distance is divided by zoom to get diagram distance, then multiplied by
                    // the pane zoom to get pane pixels; with zoom 0.1 and pane zoom 1, a 10px drag
                    // moves the view 100px.
                    double paneScale = view.diagramPane.getZoom() / zoom;
                    visible.translate( ( int ) ( ( e.getX() - dragStartX ) * paneScale ), ( int ) ( ( e.getY() - dragStartY ) * paneScale ) );
                    view.diagramPane.scrollRectToVisible( visible );
                    OverviewPanel.this.repaint();
                }
            }
        });

        workspace.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Repaints on the workspace timer property only while the panel is visible.
                if (isVisible() && "flagEventTimer".equals(evt.getPropertyName())) {
                    repaint();
                }
            }
        });
    }

    private final Rectangle visibleBounds = new Rectangle();
    private final Stroke outlineStroke = new BasicStroke( 1.0f );

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent( g );
        if (isVisible()) {
            LayoutPane view = workspace.getLayoutPane();
            if (view != null) {
                double originalZoom = view.diagramPane.getZoom();
                double originalZoomReverse = 1 / originalZoom;

                final int width = view.diagramPane.getDiagramWidth();
                final int height = view.diagramPane.getDiagramHeight();
                // The scale is the smaller of the two fit ratios, so the whole diagram fits. For
                // example, a 200x100 panel and a 2000x500 diagram give min(0.1, 0.2) = 0.1.
                zoom = Math.min( ( double ) getWidth() / width, ( double ) getHeight() / height );
                double zoomReverse = 1 / zoom;
                if (zoom > 0.001) {
                    Graphics2D g2 = ( Graphics2D ) g;
                    // Centres the scaled diagram. In the example above it is 200x50, so tx = 0 and
                    // ty = (100 - 50) / 2 = 25.
                    double tx = ( getWidth() - width * zoom ) / 2;
                    double ty = ( getHeight() - height * zoom ) / 2;
                    g2.translate( tx, ty );

                    g.setColor( Color.WHITE );
                    int w = ( int ) ( width * zoom );
                    int h = ( int ) ( zoom * height );
                    g.fillRect( 0, 0, w, h );
                    //Draw outline rings
                    int i = 0;
                    for (Color color : RING_COLORS) {
                        g.setColor( color );
                        // Ring i is drawn i pixels further out than the diagram area: the first
                        // lies on its edge, and the last lies 2px beyond it on every side.
                        g.drawRect( -i, -i, w - 1 + 2 * i, h - 1 + 2 * i );
                        i++;
                    }

                    // The two scales combine to zoom / pane zoom, because the pane prints at its
                    // own zoom. For example, pane zoom 2 and zoom 0.1 give 0.05. The inverse
                    // scales after printing undo this in reverse order.
                    g2.scale( zoom, zoom );
                    g2.scale( originalZoomReverse, originalZoomReverse );
                    // Overlays are turned off only for the print call and switched back on
                    // straight after, so the pane itself still shows them.
                    view.diagramPane.setOverlaysVisible( false ); // Hide graph overlays
                    view.diagramPane.print( g );
                    view.diagramPane.setOverlaysVisible( true );
                    g2.scale( originalZoom, originalZoom );
                    g2.scale( zoomReverse, zoomReverse );

                    g2.setStroke( outlineStroke );
                    Rectangle visibleRect = view.diagramPane.getVisibleRect();
                    if (visibleRect != null) {
                        visibleBounds.setBounds( visibleRect );
                        // The highlight size is capped at the diagram width and height minus one,
                        // so it doesn't grow past the drawn image.
                        visibleBounds.setSize( Math.min( visibleBounds.width, width - 1 ), Math.min( visibleBounds.height, height - 1 ) );
                        // Converts pane pixels to overview pixels. A visible x of 400 at pane zoom
                        // 2 with zoom 0.1 is drawn at 400 * 0.05 = 20.
                        double z = zoom / view.diagramPane.getZoom();
                        g2.setColor( HIGHLIGHT_COLOR );
                        g2.drawRect( ( int ) ( visibleBounds.x * z ), ( int ) ( visibleBounds.y * z ), ( int ) ( visibleBounds.width * z ), ( int ) ( visibleBounds.height * z ) );
                    }
                    // Undoes the centring translation so the Graphics is left as it was received.
                    g2.translate( -tx, -ty );
                }
            }
        }
    }
}
