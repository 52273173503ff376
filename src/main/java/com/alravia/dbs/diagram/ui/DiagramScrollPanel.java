/*
 * Wraps a DiagramCanvas in a scroll pane and places a small gradient label in the pane's lower
 * trailing corner. The label's colour and tooltip follow the renderer's connection status. The
 * constructor does all setup: it makes each scroll step DiagramModel.cellSize pixels, keeps the
 * pane out of focus traversal and lets it shrink to nothing inside a vertical JideBoxLayout.
 * Status updates reach the corner through a listener registered on diagram.renderer, and each new
 * background colour repaints the label.
 */
package com.alravia.dbs.diagram.ui;

import com.jidesoft.swing.JideBoxLayout;

import com.alravia.dbs.diagram.model.DiagramModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DiagramScrollPanel extends JPanel {

    /**
     * A zero minimum size lets the box layout shrink the scroll pane completely.
     */
    protected static final Dimension MIN_SIZE = new Dimension(0, 0);
    /**
     * Value, indicating that all lines are connected to related columns.
     */
    static final Color CONNECTED_ALL_COLOR = new Color(0x3DBD04);

    /**
     * Value, indicating that only some lines are connected to their columns.
     */
    static final Color CONNECTED_SOME_COLOR = new Color(0xF9A130);

    protected final DiagramCanvas diagram;

    public DiagramScrollPanel(DiagramCanvas diagram) {
        JScrollPane diagramScrollPane = new JScrollPane(diagram);
        this.diagram = diagram;
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 0));
        diagramScrollPane.setFocusable(false);
        // SIMPLE_SCROLL_MODE repaints the whole visible view on every scroll instead of copying
        // pixels.
        diagramScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        diagramScrollPane.getHorizontalScrollBar().setUnitIncrement(DiagramModel.cellSize);
        diagramScrollPane.getVerticalScrollBar().setUnitIncrement(DiagramModel.cellSize);
        diagramScrollPane.setAutoscrolls(true);
        diagramScrollPane.setMinimumSize(MIN_SIZE);
        diagramScrollPane.setFocusable(false);
        final JLabel corner = new JLabel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Drawing is inset by 2 px: on a 16x16 corner, w=h=14, the gradient fills a 12x12
                // square from (2,2), and the grey top and left edges with white right and bottom
                // edges give a sunken look.
                int w = getWidth() - 2, h = getHeight() - 2;
                // paint Gradient
                GradientPaint gp = new GradientPaint(0, 0, Color.WHITE, w - 2, h - 2, getBackground());
                ((Graphics2D) g).setPaint(gp);
                g.fillRect(2, 2, w - 2, h - 2);
                g.setColor(Color.GRAY);
                g.drawLine(2, 2, w, 2); // up
                g.drawLine(2, 2, 2, h); // left
                g.setColor(Color.WHITE);
                g.drawLine(w, 2, w, h); // right
                g.drawLine(2, h, w, h); // down
            }
        };
        // The corner label is final so that the anonymous listener can refer to it.
        diagram.renderer.addListener(new ConnectionStatusListener() {

            public void onStatusChanged(ConnectionStatus status) {
                // Each case sets the colour and tooltip together; reconnecting and dragInProgress
                // share yellow and differ only in tooltip.
                switch (status) {
                    case connectedAll:
                        corner.setBackground(CONNECTED_ALL_COLOR);
                        corner.setToolTipText("Full joined");
                        break;
                    case connectedSome:
                        corner.setBackground(CONNECTED_SOME_COLOR);
                        corner.setToolTipText("Partial joined");
                        break;
                    case dragInProgress:
                        corner.setBackground(Color.YELLOW);
                        corner.setToolTipText("Dragging...");
                        break;
                    case reconnecting:
                        corner.setBackground(Color.YELLOW);
                        corner.setToolTipText("Joining...");
                        break;
                }
            }
        });
        // LOWER_TRAILING_CORNER follows component orientation: bottom-right for left-to-right
        // layouts, bottom-left for right-to-left.
        diagramScrollPane.setCorner(JScrollPane.LOWER_TRAILING_CORNER, corner);
        add(diagramScrollPane);
    }
}
