/*
 * On a right click in the preview editor, builds a popup menu with a single copy item and shows it
 * at the click point.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.diagram.util.common.MouseUtils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class PopupMouseListener extends MouseAdapter {

    final SqlPreviewPanel panel;

    PopupMouseListener(SqlPreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (MouseUtils.isRightButton(e)) {
            // A new menu is built per click and shown at coordinates relative to the clicked
            // component.
            final JPopupMenu menu = new JPopupMenu();
            menu.add(new JMenuItem(new CopyAction(this, "Copy to clipboard")));
            menu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }
}
