/*
 * Keeps a text colour and bold and italic flags, persisting them under the item's key joined with
 * fixed suffixes. From these it builds two Swing text attribute sets, one plain and one
 * underlined. Every setter, load and resetToDefault rebuild both sets, while applyFont writes font
 * name and size into the current sets. A font applied that way is lost on the next rebuild, so it
 * must be applied again after any style change.
 */
package com.alravia.dbs.preferences;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextStylePreference extends PreferenceItem {
    /**
     * Appended straight to getKey, so for key "app/ui:Keyword" the colour lives under
     * "app/ui:KeywordSTLYE:color:".
     */
    private static final String COLOR_KEY = "STLYE:color:";
    private static final String ITALIC_KEY = "STLYE:italic:";
    private static final String BOLD_KEY = "STLYE:bold:";
    private final String label;
    private final Color defaultColor;
    private final boolean defaultBold;
    private final boolean defaultItalic;
    private Color color;
    /**
     * Set only by the eight-argument constructor; while null, no background attribute is written.
     */
    private Color backgroundColor;
    private boolean bold;
    private boolean italic;
    private MutableAttributeSet attributes;
    /**
     * Replaced with a fresh set on each rebuild, so a reference obtained earlier stops reflecting
     * later changes.
     */
    private MutableAttributeSet underlineAttributes = new SimpleAttributeSet();


    /**
     * Background is assigned after the delegate constructor has already built the attributes in
     * load, so the attributes are rebuilt once it is set.
     */
    public TextStylePreference(PreferenceGroup parent, String name, String label, Color defaultColor, Color backgroundColor, boolean defaultBold, boolean defaultItalic, String description) {
        this(parent, name, label, defaultColor, defaultBold, defaultItalic, description);
        this.backgroundColor = backgroundColor;
        updateAttributes();
    }

    public TextStylePreference(PreferenceGroup parent, String name, String label, Color defaultColor, boolean defaultBold, boolean defaultItalic, String description) {
        super(parent, name, description);
        this.defaultColor = defaultColor;
        this.defaultBold = defaultBold;
        this.defaultItalic = defaultItalic;
        this.label = label;
        load();
    }


    public String getLabel() {
        return label;
    }


    public void setColor(Color color) {
        this.color = color;
        updateAttributes();
    }


    public Color getColor() {
        return color == null ? defaultColor : color;
    }


    public boolean isBold() {
        return bold;
    }


    public boolean isItalic() {
        return italic;
    }


    public void setBold(boolean bold) {
        this.bold = bold;
        updateAttributes();
    }


    public void setItalic(boolean italic) {
        this.italic = italic;
        updateAttributes();
    }


    /**
     * Attributes are rebuilt here, so getAttributes returns the default style afterwards.
     */
    @Override
    public void resetToDefault() {
        if (useDefaults) {
            color = defaultColor;
            bold = defaultBold;
            italic = defaultItalic;
            updateAttributes();
        }
    }

    private void updateAttributes() {
        attributes = new SimpleAttributeSet();
        // Bold and italic are added only when true, so a plain style leaves these attributes
        // absent rather than false.
        if (bold) {
            StyleConstants.setBold(attributes, bold);
        }
        if (italic) {
            StyleConstants.setItalic(attributes, italic);
        }
        StyleConstants.setForeground(attributes, color);
        if (backgroundColor != null) {
            StyleConstants.setBackground(attributes, backgroundColor);
        }

        // Same style as attributes plus underline; this method alone keeps the two in step.
        underlineAttributes = new SimpleAttributeSet();
        if (bold) {
            StyleConstants.setBold(underlineAttributes, bold);
        }
        if (italic) {
            StyleConstants.setItalic(underlineAttributes, italic);
        }
        StyleConstants.setUnderline(underlineAttributes, true);
        StyleConstants.setForeground(underlineAttributes, color);
        if (backgroundColor != null) {
            StyleConstants.setBackground(underlineAttributes, backgroundColor);
        }
    }


    public MutableAttributeSet getAttributes() {
        // Normally filled by load in the constructor; the null check covers a call before any
        // rebuild.
        if (attributes == null) {
            updateAttributes();
        }
        return attributes;
    }

    public MutableAttributeSet getUnderlineAttributes() {
        if (underlineAttributes == null) {
            updateAttributes();
        }
        return underlineAttributes;
    }


    @Override
    public void save() {
        // Alpha is masked off, giving a non-negative int that load tells apart from its -1
        // default.
        prefs.putInt(getKey() + COLOR_KEY, color.getRGB() & 0xFFFFFF);
        prefs.putBoolean(getKey() + BOLD_KEY, bold);
        prefs.putBoolean(getKey() + ITALIC_KEY, italic);
    }


    @Override
    public void load() {
        // Any non-negative stored value counts, so a saved black (0) reloads as black.
        int rgb = prefs.getInt(getKey() + COLOR_KEY, -1);
        // new Color(rgb) builds an opaque colour from the low 24 bits.
        color = rgb >= 0 ? new Color(rgb) : defaultColor;
        bold = prefs.getBoolean(getKey() + BOLD_KEY, defaultBold);
        italic = prefs.getBoolean(getKey() + ITALIC_KEY, defaultItalic);
        updateAttributes();
    }


    /**
     * Writes into the existing sets instead of rebuilding them, so the style stays as it is; a
     * null font changes nothing.
     */
    public void applyFont(Font font) {
        if (font != null) {
            StyleConstants.setFontFamily(attributes, font.getFontName());
            StyleConstants.setFontSize(attributes, font.getSize());
            StyleConstants.setFontFamily(underlineAttributes, font.getFontName());
            StyleConstants.setFontSize(underlineAttributes, font.getSize());
        }
    }
}
