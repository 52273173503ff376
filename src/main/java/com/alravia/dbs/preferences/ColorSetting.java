/*
 * Holds one color preference under getKey(), loaded in the constructor with the given default, or
 * white if that is null.
 */
package com.alravia.dbs.preferences;

import java.awt.Color;

public class ColorSetting extends PreferenceItem {

    private final Color defaultColor;
    private Color color;

    public ColorSetting(PreferenceGroup parent, String name, Color defaultColor, String description) {
        super(parent, name, description);
        this.defaultColor = defaultColor != null ? defaultColor : Color.white;
        load();
    }

    public void setColor(Color color) {
        if (color != null) {
            this.color = color;
        }
    }

    public Color getColor() {
        return color;
    }

    public String getHexColor(){
        return Integer.toHexString( color.getRGB() ).substring(2);
    }

    @Override
    public void resetToDefault() {
        if ( useDefaults ){
            color = defaultColor;
        }
    }

    @Override
    public void save() {
        // Only the 24 RGB bits are stored, so the value is never negative. load treats a negative
        // read, such as the -1 default for a missing key, as unsaved and uses the default.
        prefs.putInt(getKey(), color.getRGB() & 0xFFFFFF);
    }


    @Override
    public void load() {
        int rgb = prefs.getInt(getKey(), -1);
        this.color = rgb >= 0 ? new Color(rgb) : defaultColor;
    }
}
