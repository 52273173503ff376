package com.jidesoft.action;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Stand-in for JIDE's commercial CommandMenuBar (not on any registry): a command bar that holds a
 * window's menus; menus added to it go into the menu bar it shows.
 */
public class CommandMenuBar extends CommandBar {

    private final JMenuBar menuBar = new JMenuBar();

    public CommandMenuBar(String key) {
        super(key);
        setLayout(new BorderLayout());
        menuBar.setBorderPainted(false);
        menuBar.setOpaque(false);
        add(menuBar, BorderLayout.CENTER);
    }

    public JMenu add(JMenu menu) {
        return menuBar.add(menu);
    }
}
