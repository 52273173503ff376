package com.jidesoft.status;

import com.jidesoft.swing.JideButton;

import javax.swing.Action;

/**
 * Stand-in for JIDE's commercial ButtonStatusBarItem (not on any registry): a flat status bar
 * button that runs its action and shows the text it is given.
 */
public class ButtonStatusBarItem extends JideButton {

    public ButtonStatusBarItem(Action action) {
        super(action);
        setFocusable(false);
    }
}
