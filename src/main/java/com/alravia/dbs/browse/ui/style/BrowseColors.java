package com.alravia.dbs.browse.ui.style;

import java.awt.Color;

/**
 * Colors of the browse tables that are not user settings.
 */
public class BrowseColors {

    private static final Color hintForeground = Color.lightGray;

    /**
     * Foreground of hint texts shown in empty cells, such as "null" or the column type while
     * inserting; the same light gray the result panes use for null values.
     */
    public static Color getHintForeground() {
        return hintForeground;
    }
}
