package com.jidesoft.status;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Stand-in for JIDE's commercial StatusBar (not on any registry): a row of status bar items, left
 * to right in the order added. An item added as "vary" takes the width left over; the others keep
 * their preferred width. With auto separators on, a separator goes between items.
 */
public class StatusBar extends JPanel {

    public static final String VARY = "vary";
    public static final String FLEXIBLE = "flexible";
    public static final String FIX = "fix";

    private boolean autoAddSeparator = true;

    public StatusBar() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    public boolean isAutoAddSeparator() {
        return autoAddSeparator;
    }

    public void setAutoAddSeparator(boolean autoAddSeparator) {
        this.autoAddSeparator = autoAddSeparator;
    }

    /** Adds an item; the constraint is VARY, FLEXIBLE or FIX. */
    public void add(Component item, String constraint) {
        if (autoAddSeparator && getComponentCount() > 0) {
            addSeparator();
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = VARY.equals(constraint) ? 1 : 0;
        c.insets = new Insets(0, 2, 0, 2);
        super.add(item, c);
    }

    public void addSeparator() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new Insets(2, 1, 2, 1);
        super.add(new JSeparator(SwingConstants.VERTICAL), c);
    }
}
