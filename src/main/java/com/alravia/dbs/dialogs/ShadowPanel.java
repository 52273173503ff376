/*
 * Paints a fixed 200 by 200 blob onto a white background, filled with a yellow to orange gradient
 * and given a soft inner glow along its edge. paintComponent first renders the shape as an opaque
 * mask into a translucent off-screen image. It then uses SrcAtop compositing so the gradient fill
 * and the glow strokes land only where the mask is, and finally copies the image onto the panel.
 */
package com.alravia.dbs.dialogs;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class ShadowPanel extends JPanel {

    private final int width = 200;

    private final int height = 200;

    private final Shape shape;

    final ShadowTestPanel owner;

    public ShadowPanel(ShadowTestPanel owner) {
        super();
        this.owner = owner;
        shape = createShape();
        setPreferredSize(new Dimension(width, height));
    }

    protected void paintComponent(Graphics g) {
        Shape shape = createShape();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        BufferedImage bufferedImage = createShadowImage((Graphics2D) g, shape);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Fill the blob:
        g2d.setComposite(AlphaComposite.SrcAtop);
        g2d.setPaint(new GradientPaint(0, 0, ShadowTestPanel.yellow, 0, getHeight(), ShadowTestPanel.orange));
        g2d.fill(shape);
        drawShadow(g2d, 8);
        g2d.dispose();
        g.drawImage(bufferedImage, 0, 0, null);
    }

    /**
     * Builds a box from (20,20) to (180,180) with right corners rounded by 8 and left corners by
     * 3, and replaces the left side with an S-shaped cubic through control points (56,100) and
     * (-16,80). The path is identical on every call, so the field stroked by drawShadow lines up
     * with the local shape that is filled.
     */
    private Shape createShape() {
        float x = 20, y = 20;
        float w = width - x, h = height - y;
        float rx = 3, ry = 3;
        float m = 8;
        float arcR = 36;
        float c1 = 80;
        float c2 = 100;
        GeneralPath p = new GeneralPath();
        p.moveTo(x - rx, y + ry);
        p.quadTo(x, y, x + rx, y);
        p.lineTo(w - m, y);
        p.quadTo(w, y, w, y + m);
        p.lineTo(w, h - m);
        p.quadTo(w, h, w - m, h);
        p.lineTo(x + rx, h);
        p.quadTo(x, h, x, h - ry);
        p.curveTo(x + arcR, c2, x - arcR, c1, x - rx, y + ry);
        p.closePath();
        return p;
    }

    private BufferedImage createShadowImage(Graphics2D g, Shape shape) {
        GraphicsConfiguration gc = g.getDeviceConfiguration();
        BufferedImage bufferedImage = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        Graphics2D g2d = bufferedImage.createGraphics();
        // Clear the image:
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0, 0, width, height);
        // Paint the shape opaque:
        g2d.setComposite(AlphaComposite.Src);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.WHITE);
        g2d.fill(shape);
        g2d.dispose();
        return bufferedImage;
    }

    /**
     * Takes a weighted sum of each component, alpha included; with weights adding to 1 and inputs
     * in 0..1 the result stays in the range the float Color constructor accepts, e.g. weights 0.5
     * and 0.5 give the midpoint color.
     */
    private Color blendColors(Color underlier, float underlierWeight, Color upper, float upperWeight) {
        float underlierComponents[] = underlier.getComponents(null);
        float upperComponents[] = upper.getComponents(null);
        for (int i = 0; i < underlierComponents.length; i++) {
            underlierComponents[i] = underlierComponents[i] * underlierWeight + upperComponents[i] * upperWeight;
        }
        return new Color(underlierComponents[0], underlierComponents[1], underlierComponents[2], underlierComponents[3]);
    }

    private void drawShadow(Graphics2D g2d, int radius) {
        int n = 2 * radius;
        for (int i = n; i >= 2; i -= 2) {
            // With radius 8, n is 16 and i runs 16, 14, ..., 2, giving eight strokes; alpha rises
            // from 0 for the widest stroke to 14/15 for the narrowest, so the band grows stronger
            // toward the edge.
            float upperAlpha = (float) (n - i) / (n - 1);
            Color c1 = blendColors(ShadowTestPanel.paleYellowTranslucent, upperAlpha, ShadowTestPanel.paleYellowFaint, 1 - upperAlpha);
            Color c2 = blendColors(ShadowTestPanel.gold, upperAlpha, ShadowTestPanel.amber, 1 - upperAlpha);
            g2d.setPaint(new GradientPaint(0, 50, c1, 0, 200, c2));
            AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, upperAlpha);
            g2d.setComposite(composite);
            // The stroke is centered on the outline and SrcAtop drops its outer half, so a stroke
            // of width i shows as an inner band i/2 pixels deep.
            g2d.setStroke(new BasicStroke(i));
            g2d.draw(shape);
        }
    }

    private void drawOutline(Graphics2D g2d, int radius) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int n = 2 * radius;
        for (int i = n; i >= 2; i -= 2) {
            float upperAlpha = (float) (n - i) / (n - 1);
            Color c = blendColors(Color.LIGHT_GRAY, upperAlpha, Color.WHITE, 1 - upperAlpha);
            g2d.setColor(c);
            g2d.setStroke(new BasicStroke(i));
            g2d.draw(shape);
        }
    }
}
