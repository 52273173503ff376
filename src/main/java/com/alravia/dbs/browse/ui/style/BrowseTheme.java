package com.alravia.dbs.browse.ui.style;

import com.alravia.dbs.browse.ui.BrowseSettings;

import java.awt.Color;

/**
 * Colors of the browse tables taken from the browse settings.
 */
public class BrowseTheme {

    /**
     * Background of header-like cells, such as the column names of the one-record view: the
     * lower color of the table header gradient.
     */
    public static Color getHeaderBackground() {
        return BrowseSettings.tableHeaderBackground.getColor4();
    }
}
