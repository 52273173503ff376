/*
 * Declares the SQL pane's preference tree as static fields: one root group with four subgroups,
 * each setting registered on its group when the class loads. Each field is kept as a handle that
 * other code reads, as the selection painter and the toolbar do through getColor().
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.preferences.ChoicePreference;
import com.alravia.dbs.preferences.ColorSetting;
import com.alravia.dbs.preferences.FontPreference;
import com.alravia.dbs.preferences.PreferenceGroup;
import com.alravia.dbs.preferences.TextStylePreference;

import java.awt.Color;

import javax.swing.SwingConstants;

/**
 * Defines colors and preferences used by the SQL query pane and its result panes.
 */
public class SqlColors {

    /**
     * Static fields initialize in textual order, so this root must stay above the groups created
     * from it, and each group must stay above the settings added to it.
     */
    public static final PreferenceGroup sqlGroup = new PreferenceGroup("sql", "Sql", "Query Pane settings");

    public static final PreferenceGroup paneGroup = sqlGroup.addGroup("pan", "Pane", "Query Pane general settings");
    /**
     * The Integer values and the display labels pair up by array position, so both arrays must
     * keep the same length and order.
     */
    public static final ChoicePreference tabPosition = paneGroup.addChoicePreference("Tab position", 0, new Integer[]{SwingConstants.TOP, SwingConstants.LEFT, SwingConstants.BOTTOM, SwingConstants.RIGHT}, new String[]{"Top", "Left", "Bottom", "Right"}, "Position of the tabbed pane tabbs which holds the query container.");

    public static final PreferenceGroup highlightsGroup = sqlGroup.addGroup("hgh", "Highlights", "Query Pane Syntax Highlight display settings");

    /**
     * Each color setting is built from a display name, a default color and a help text.
     */
    public static final ColorSetting currentLineColor = highlightsGroup.addColorPreference("Current line background", new Color(0xFEFCD5), "Defines the Color used for highlighting the current editor line.");
    public static final ColorSetting executedQueryColor = highlightsGroup.addColorPreference("Executed Query Highlight", new Color(0xE6FFC2), "Defines the Color used to underline the query executed now.");
    public static final ColorSetting selectionColor = highlightsGroup.addColorPreference("Selection Background", new Color(0xB6C2DE), "Defines the Color used for the selected text background.");
    /**
     * Also applied as the commit and rollback button background, which only shows while the
     * blinking toolbar makes those buttons opaque.
     */
    public static final ColorSetting commitBlinkColor = highlightsGroup.addColorPreference("Commit blink background", new Color(0xD97625), "When a statement in the SQL editor waits to commit, the commit and rollback buttons will blink using this background color.");

    public static final PreferenceGroup queryResultGroup = sqlGroup.addGroup("qrp", "Query Result Pane", "Query Result Pane settings");

    /**
     * The result pane font defaults to a monospaced family at size 12.
     */
    public static final FontPreference resultFont = queryResultGroup.addFontPreference("Font", "Monospaced", 12, "Defines Font face and size, used in Result Pane.");

    public static final PreferenceGroup scriptResultGroup = sqlGroup.addGroup("srp", "Script Result Pane", "Script Result Pane settings");

    /**
     * Text styles for the script result pane; each takes a display name, a second string, a
     * default color, two flags and a help text.
     */
    public static final TextStylePreference dataHeaderStyle = scriptResultGroup.addTextStylePreference("Data Header", "Some header", new Color(0x612A0D), false, false, "Defines the Syntax Highlight Color used for data header text, i.e. text that is not recognized in any other category.");
    public static final TextStylePreference dataStyle = scriptResultGroup.addTextStylePreference("Data", "Data", new Color(0x0), false, false, "Defines the Syntax Highlight Color used for data text, i.e. text that is not recognized in any other category.");
    public static final TextStylePreference commentStyle = scriptResultGroup.addTextStylePreference("Comment", "-- comment", new Color(0x808080), false, false, "Defines the Syntax Highlight Color used for data text, i.e. text that is not recognized in any other category.");
    public static final TextStylePreference errorStyle = scriptResultGroup.addTextStylePreference("Error", "Invlalid statement...", new Color(0xBC2B2B), false, false, "Defines the Syntax Highlight Color used for error text, i.e. text that is not recognized in any other category.");

}
