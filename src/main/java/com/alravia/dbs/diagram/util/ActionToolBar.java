package com.alravia.dbs.diagram.util;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * A dockable tool bar of action buttons. Buttons show the action's icon, with its name as the
 * tooltip; an action without an icon shows its name.
 */
public class ActionToolBar extends CommandBar {

    /**
     * Side 1 of a docking frame is its top.
     */
    private static final int NORTH = 1;

    public ActionToolBar(String key) {
        super(key);
    }

    /**
     * A bar docked at the top, at the given index and sub-index of that side.
     */
    public ActionToolBar(String key, int initIndex, int initSubindex) {
        super(key);
        setInitSide(NORTH);
        setInitIndex(initIndex);
        setInitSubindex(initSubindex);
    }

    public JideButton addButton(Action action) {
        JideButton button = new JideButton(action);
        addActionButton(button);
        return button;
    }

    public AbstractButton addToggleButton(Action action) {
        JideToggleButton button = new JideToggleButton(action);
        addActionButton(button);
        return button;
    }

    private void addActionButton(AbstractButton button) {
        button.setFocusable(false);
        button.setHideActionText(button.getIcon() != null);
        add(button);
    }
}
