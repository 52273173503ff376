package com.jidesoft.shortcut;

import java.util.EventListener;

/**
 * Stand-in for JIDE's commercial ShortcutListener (not on any registry): hears of shortcut
 * changes in a schema.
 */
public interface ShortcutListener extends EventListener {

    void shortcutChanged(ShortcutEvent e);
}
