package com.jidesoft.tooltip.shadows;

import com.jidesoft.tooltip.ShadowStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Stand-in for JIDE's commercial RightBottomDrop (not on any registry): a shadow of the balloon's
 * outline, moved right and down by the offsets.
 */
public class RightBottomDrop implements ShadowStyle {

    private int xOffset = 4;
    private int yOffset = 4;

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public Insets getShadowInsets() {
        return new Insets(0, 0, yOffset, xOffset);
    }

    @Override
    public void paintShadow(Graphics2D g, Shape outline) {
        g.setColor(new Color(0, 0, 0, 60));
        g.fill(AffineTransform.getTranslateInstance(xOffset, yOffset).createTransformedShape(outline));
    }
}
