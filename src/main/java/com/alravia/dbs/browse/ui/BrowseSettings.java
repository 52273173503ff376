/*
 * Declares the browse pane's user preferences as static constants, registered in one
 * PreferenceGroup when the class is loaded. Each entry gives a display name, default colour or
 * colours, and a description.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.preferences.ColorSetting;
import com.alravia.dbs.preferences.GradientPreference;
import com.alravia.dbs.preferences.PreferenceGroup;

import java.awt.Color;

/**
 * Settings of the relational data browse pane.
 */
public class BrowseSettings {

    /**
     * "brw" is the group's key, followed by its display name and description.
     */
    public final static PreferenceGroup browseSettingsGroup = new PreferenceGroup("brw", "Browse", "Relational Data Browse Pane settings.");

    /**
     * Static fields initialize in declaration order, so the group exists before each add call
     * registers into it.
     */
    public static final ColorSetting frameBackground  = browseSettingsGroup.addColorPreference("Frame Background",
        Color.white, "Defines the Color used for table scroll area background.");

    /**
     * Gradient preferences take a name, four default colours and a description; here the last
     * three colours are the same.
     */
    public static final GradientPreference tableHeaderBackground = browseSettingsGroup.addGradientPreference
        ("Table Header Background", Color.WHITE, new Color(15856372), new Color(15856372), new Color(15856372), "Defines the Color used for table header background.");

    public static final GradientPreference tableHeaderSelectedBackground = browseSettingsGroup.addGradientPreference
        ("Table Header Selected Background", Color.WHITE, new Color(12052475), new Color(12052475), new Color(12052475), "Defines the Color used for selected table header background.");

    public static final ColorSetting tableHeaderBorder = browseSettingsGroup.addColorPreference("Table Header Border"
        , new Color(14003886), "Color of the table header border.");

    public static final ColorSetting tableHeaderBorderSelected = browseSettingsGroup.addColorPreference("Table Header Border Selected",
        new Color(1844779), "Color of the selected table header border.");

    public static final ColorSetting tableDataBackground = browseSettingsGroup.addColorPreference
        ("Table Data Background", Color.white, "Defines the Colors used for Table data background, for the odd rows.");

    public static final ColorSetting tableGridColor = browseSettingsGroup.addColorPreference
        ("Table Grid color", new Color(12303291), "Color for the data grid.");

}
