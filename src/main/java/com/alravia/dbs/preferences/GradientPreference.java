/*
 * Holds four colours for two vertical gradients and persists each one as a 24-bit RGB int under
 * the item's key plus a colour suffix. An average of the first three colours is recomputed on
 * every change. Two-colour mode comes from the three-colour constructor: color3 starts equal to
 * color2, and setColor2 keeps them equal. The second paint therefore starts in the colour where
 * the first one ends. getGradient pairs color1 with color2 for the left paint and color3 with
 * color4 for the other.
 */
package com.alravia.dbs.preferences;

import java.awt.Color;
import java.awt.GradientPaint;

public class GradientPreference extends PreferenceItem {
    private static final String COLOR1_KEY = ":color1:";
    private static final String COLOR2_KEY = ":color2:";
    private static final String COLOR3_KEY = ":color3:";
    private static final String COLOR4_KEY = ":color4:";

    private final Color defaultColor1;
    private final Color defaultColor2;
    private final Color defaultColor3;
    private final Color defaultColor4;

    private Color color1;
    private Color color2;
    private Color color3;
    private Color color4;

    /**
     * Mean of color1, color2 and color3 only; color4 takes no part.
     */
    private Color averageColor;

    private GradientPaint gradientA;
    private GradientPaint gradientB;
    private int gradientHeightCache = -1;

    private boolean is2Colors = false;

    public GradientPreference(PreferenceGroup parent, String name, Color defaultColor1, Color defaultColor2, Color defaultColor3, String description) {
        // The middle default is passed twice, so color2 and color3 both start as defaultColor2 and
        // the third argument becomes color4; the flag is set after load, which does not read it.
        this(parent, name, defaultColor1, defaultColor2, defaultColor2, defaultColor3, description);
        is2Colors = true;
    }

    public GradientPreference(PreferenceGroup parent, String name, Color defaultColor1, Color defaultColor2, Color defaultColor3, Color defaultColor4, String description) {
        super(parent, name, description);
        this.defaultColor1 = defaultColor1;
        this.defaultColor2 = defaultColor2;
        this.defaultColor3 = defaultColor3;
        this.defaultColor4 = defaultColor4;
        load();
    }


    public void setColor1(Color color) {
        this.color1 = color;
        recalcAverageColor();
    }


    public void setColor2(Color color) {
        this.color2 = color;
        if (is2Colors) {
            color3 = color;
        }
        recalcAverageColor();
    }


    public void setColor3(Color color) {
        this.color3 = color;
        recalcAverageColor();
    }

    public void setColor4(Color color) {
        this.color4 = color;
        recalcAverageColor();
    }


    public Color getColor1() {
        return color1;
    }

    /**
     * For an opaque colour getRGB gives eight hex digits with alpha first, and dropping two leaves
     * RRGGBB: opaque 0x336699 gives "ff336699", then "336699".
     */
    public String getColor1Hex() {
        return Integer.toHexString(color1.getRGB()).substring(2);
    }

    public Color getColor2() {
        return color2;
    }

    public String getColor2Hex() {
        return Integer.toHexString(color2.getRGB()).substring(2);
    }

    public Color getColor3() {
        return color3;
    }

    public String getColor3Hex() {
        return Integer.toHexString(color3.getRGB()).substring(2);
    }

    public Color getColor4() {
        return color4;
    }

    public String getColor4Hex() {
        return Integer.toHexString(color4.getRGB()).substring(2);
    }

    public Color getAverageColor() {
        return averageColor;
    }


    @Override
    public void resetToDefault() {
        if (useDefaults) {
            color1 = defaultColor1;
            color2 = defaultColor2;
            color3 = defaultColor3;
            color4 = defaultColor4;
            recalcAverageColor();
        }
    }

    private void recalcAverageColor() {
        // Integer division truncates: pure red, green and blue average to (85, 85, 85).
        int r = (color1.getRed() + color2.getRed() + color3.getRed()) / 3;
        int g = (color1.getGreen() + color2.getGreen() + color3.getGreen()) / 3;
        int b = (color1.getBlue() + color2.getBlue() + color3.getBlue()) / 3;
        averageColor = new Color(r, g, b);
        gradientHeightCache = -1;
    }

    @Override
    public void save() {
        // Masking drops the alpha byte, so each stored value lies in 0 to 0xFFFFFF and never
        // equals the -1 that load treats as missing.
        prefs.putInt(getKey() + COLOR1_KEY, color1.getRGB() & 0xFFFFFF);
        prefs.putInt(getKey() + COLOR2_KEY, color2.getRGB() & 0xFFFFFF);
        prefs.putInt(getKey() + COLOR3_KEY, color3.getRGB() & 0xFFFFFF);
        prefs.putInt(getKey() + COLOR4_KEY, color4.getRGB() & 0xFFFFFF);
    }


    @Override
    public void load() {
        int rgb = prefs.getInt(getKey() + COLOR1_KEY, -1);
        // Only non-negative values count as stored, so a saved pure black (0) reloads as black.
        color1 = rgb >= 0 ? new Color(rgb) : defaultColor1;

        rgb = prefs.getInt(getKey() + COLOR2_KEY, -1);
        color2 = rgb >= 0 ? new Color(rgb) : defaultColor2;

        rgb = prefs.getInt(getKey() + COLOR3_KEY, -1);
        color3 = rgb >= 0 ? new Color(rgb) : defaultColor3;

        rgb = prefs.getInt(getKey() + COLOR4_KEY, -1);
        color4 = rgb >= 0 ? new Color(rgb) : defaultColor4;
        recalcAverageColor();
    }

    /**
     * Both paints run from y 0 to h and are cyclic, so they repeat beyond h; left selects the
     * color1-to-color2 paint, otherwise the color3-to-color4 one is returned.
     */
    public GradientPaint getGradient(int h, boolean left) {
        if (gradientA == null || gradientHeightCache != h) {
            gradientA = new GradientPaint(0, 0, color1, 0, h, color2, true);
            gradientB = new GradientPaint(0, 0, color3, 0, h, color4, true);
        }
        return left ? gradientA : gradientB;
    }

    public boolean isTwoColorMode() {
        return is2Colors;
    }
}
