package com.jidesoft.tooltip;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;

/**
 * Stand-in for JIDE's commercial shadow style (not on any registry): paints the shadow a balloon
 * tip casts, and says how far it reaches beyond the balloon.
 */
public interface ShadowStyle {

    Insets getShadowInsets();

    void paintShadow(Graphics2D g, Shape outline);
}
