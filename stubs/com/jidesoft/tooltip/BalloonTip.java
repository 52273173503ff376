package com.jidesoft.tooltip;

import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Stand-in for JIDE's commercial BalloonTip (not on any registry): shows a content component in a
 * balloon, drawn by its balloon shape and shadow style, over the window of the component it is
 * shown on, until it is hidden.
 */
public class BalloonTip {

    private JComponent content;
    private BalloonShape balloonShape = new RoundedRectangularBalloonShape();
    private ShadowStyle shadowStyle;
    private BalloonPane pane;

    public BalloonTip() {
    }

    public BalloonTip(JComponent content) {
        this.content = content;
    }

    public JComponent getContent() {
        return content;
    }

    public void setContent(JComponent content) {
        this.content = content;
        pane = null;
    }

    public void setBalloonShape(BalloonShape balloonShape) {
        this.balloonShape = balloonShape;
    }

    public void setShadowStyle(ShadowStyle shadowStyle) {
        this.shadowStyle = shadowStyle;
    }

    /** Builds the balloon for its content, so that its size is known before it is shown. */
    public void prepare() {
        if (pane == null) {
            pane = new BalloonPane();
        }
        pane.removeAll();
        pane.add(content);
    }

    /** The size of the balloon around the content, shadow excluded. */
    public Dimension getBalloonPreferredSize() {
        Dimension contentSize = content.getPreferredSize();
        Insets insets = balloonShape.getInsets(contentSize);
        return new Dimension(contentSize.width + insets.left + insets.right, contentSize.height + insets.top + insets.bottom);
    }

    /** Shows the balloon with its anchor at (x, y) of the owner, in the layered pane of the owner's window. */
    public void show(Component owner, int x, int y) {
        hide();
        prepare();
        JRootPane rootPane = SwingUtilities.getRootPane(owner);
        if (rootPane == null) {
            return;
        }
        JLayeredPane layeredPane = rootPane.getLayeredPane();
        Dimension size = getBalloonPreferredSize();
        Insets shadow = shadowStyle != null ? shadowStyle.getShadowInsets() : new Insets(0, 0, 0, 0);
        Point anchor = balloonShape.getAnchor(size);
        Point at = SwingUtilities.convertPoint(owner, x - anchor.x, y - anchor.y, layeredPane);
        Insets insets = balloonShape.getInsets(content.getPreferredSize());
        content.setBounds(insets.left, insets.top, size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
        pane.setBounds(at.x, at.y, size.width + shadow.right, size.height + shadow.bottom);
        layeredPane.add(pane, JLayeredPane.POPUP_LAYER);
        pane.validate();
        layeredPane.repaint();
    }

    public void hide() {
        if (pane != null && pane.getParent() != null) {
            Component parent = pane.getParent();
            parent.repaint(pane.getX(), pane.getY(), pane.getWidth(), pane.getHeight());
            ((JComponent) parent).remove(pane);
        }
    }

    public boolean isVisible() {
        return pane != null && pane.getParent() != null;
    }

    /** Paints the shadow and the balloon behind the content. */
    private final class BalloonPane extends JComponent {

        BalloonPane() {
            setLayout(null);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Shape outline = balloonShape.createOutline(getBalloonPreferredSize());
            if (shadowStyle != null) {
                shadowStyle.paintShadow(g2, outline);
            }
            g2.setColor(UIManager.getColor("ToolTip.background"));
            g2.fill(outline);
            g2.setColor(UIManager.getColor("ToolTip.foreground"));
            g2.draw(outline);
            g2.dispose();
        }
    }
}
