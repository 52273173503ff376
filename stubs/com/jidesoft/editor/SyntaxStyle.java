package com.jidesoft.editor;

import java.awt.Color;

/**
 * Stand-in for JIDE's commercial SyntaxStyle (not on any registry): how a {@link CodeEditor}
 * shows a kind of token or marker: a text colour and an effect drawn under the text in the effect
 * colour.
 */
public class SyntaxStyle {

    public static final int EFFECT_NONE = 0;
    /** A straight line under the text. */
    public static final int EFFECT_UNDERLINE = 1;
    /** A zigzag line under the text. */
    public static final int EFFECT_ZIGZAG = 2;

    private Color foreground;
    private int effect = EFFECT_NONE;
    private Color effectColor;

    public SyntaxStyle() {
    }

    public SyntaxStyle(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * The text colour, or null to leave the text's colour as it is.
     */
    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    /**
     * The effect's colour; null takes the text colour.
     */
    public Color getEffectColor() {
        return effectColor;
    }

    public void setEffectColor(Color effectColor) {
        this.effectColor = effectColor;
    }
}
