package com.alravia.dbs.diagram.util;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * A check box menu item that shows only the check mark, never the icon of its action.
 */
public class IconlessCheckBoxMenuItem extends JCheckBoxMenuItem {

    public IconlessCheckBoxMenuItem(Action action) {
        super(action);
    }

    @Override
    public void setIcon(Icon icon) {
        super.setIcon(null);
    }
}
