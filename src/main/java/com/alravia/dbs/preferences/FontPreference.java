/*
 * Keeps a font family, size and bold flag under three keys built from the item's key plus a
 * suffix. From them it derives a font that follows the bold flag, an always-bold font and the
 * metrics of the first. These are rebuilt on load, reset, save and changes of family or size. The
 * installed family names are read once per class, and load and resetToDefault pick the first
 * configured default family that is installed. Width and line-height queries go through the cached
 * metrics, which exist from construction on because the constructor calls load.
 */
package com.alravia.dbs.preferences;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;

import com.alravia.dbs.deadlock.Logger;

public class FontPreference extends PreferenceItem {
    private static final String NAME_SUFFIX = ":name";
    private static final String SIZE_SUFFIX = ":size";
    private static final String BOLD_SUFFIX = ":bold";
    private Font font;
    private Font boldFont;
    private String family;
    private int size;
    private boolean bold;
    private final String defaultFamilies;
    private final int defaultSize;
    private final boolean defaultBold;
    private FontMetrics metrics;
    private final boolean italic;
    /**
     * Serves only as a source of FontMetrics for the current font.
     */
    private final JLabel label = new JLabel();
    /**
     * Null when the graphics environment could not list its families, in which case the default
     * family string is used without checking.
     */
    private final static String[] availableFamilies;

    static {
        String[] fams = null;
        try {
            fams = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("Error in configuration by loading available font names", e);
        }
        availableFamilies = fams;
    }


    /**
     * Delegates with italic and defaultBold both false.
     */
    public FontPreference(PreferenceGroup parent, String name, String defaultFamilies, int defaultSize, String description) {
        this(parent, name, defaultFamilies, defaultSize, false, false, description);
    }


    public FontPreference(PreferenceGroup parent, String name, String defaultFamilies, int defaultSize, boolean italic, boolean defaultBold, String description) {
        super(parent, name, description);
        this.defaultFamilies = defaultFamilies;
        this.defaultSize = defaultSize;
        this.defaultBold = defaultBold;
        this.italic = italic;
        load();
    }

    /**
     * The main font is bold or plain according to the flag; boldFont is bold either way, and both
     * share family and size.
     */
    private void updateFonts() {
        font = new Font(family, bold ? Font.BOLD : Font.PLAIN, size);
        boldFont = new Font(family, Font.BOLD, size);
        metrics = label.getFontMetrics(font);
    }


    public void setFamily(String family) {
        this.family = family;
        updateFonts();
    }


    public void setSize(int size) {
        this.size = size;
        updateFonts();
    }


    public String getFamily() {
        return family;
    }


    public int getSize() {
        return size;
    }


    public Font getFont() {
        return font;
    }


    public Font getBoldFont() {
        return boldFont;
    }


    public boolean isBold() {
        return bold;
    }


    /**
     * Only the flag changes; getFont reflects it after the next rebuild, such as one from save,
     * setFamily or setSize.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }


    public FontMetrics getFontMetrics() {
        return metrics;
    }


    public int stringWidth(String str) {
        return metrics.stringWidth(str);
    }

    /**
     * The distance between two lines of text in this font.
     */
    public int getLineHeight() {
        return metrics.getHeight();
    }


    public boolean isItalic() {
        return italic;
    }


    @Override
    public void resetToDefault() {
        if (useDefaults) {
            // The fonts are rebuilt so getFont returns the default font at once.
            family = findAvailableFamily(defaultFamilies);
            size = defaultSize;
            bold = defaultBold;
            updateFonts();
        }
    }


    @Override
    public void save() {
        prefs.put(getKey() + NAME_SUFFIX, family);
        prefs.putInt(getKey() + SIZE_SUFFIX, size);
        prefs.putBoolean(getKey() + BOLD_SUFFIX, bold);
        // Rebuilding after the writes makes a bold change made through setBold show in getFont
        // once saved.
        updateFonts();
    }


    @Override
    public void load() {
        // The fallback is computed from the configured default families.
        family = prefs.get(getKey() + NAME_SUFFIX, findAvailableFamily(defaultFamilies));
        size = prefs.getInt(getKey() + SIZE_SUFFIX, defaultSize);
        bold = prefs.getBoolean(getKey() + BOLD_SUFFIX, defaultBold);
        updateFonts();
    }

    // First default family installed on this system, else Arial; the argument is returned when the installed families are unknown
    private String findAvailableFamily(String defaultFonts) {
        // Example: for defaults "Foo,Bar" with "bar" installed and "Foo" not, the loops keep the
        // first match in list order and return "Bar" in its configured spelling; with neither
        // installed the result is "Arial".
        String availableFamily = null;
        if (availableFamilies != null) {
            final String[] families = defaultFamilies.split(",");
            for (final String f : families) {
                for (final String installedFamily : availableFamilies) {
                    if (availableFamily == null && f.equalsIgnoreCase(installedFamily)) {
                        availableFamily = f;
                    }
                }
            }
            if (availableFamily != null) {
                return availableFamily;
            } else {
                return "Arial";
            }
        }
        return defaultFonts;
    }


}
