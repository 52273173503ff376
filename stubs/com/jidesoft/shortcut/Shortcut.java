package com.jidesoft.shortcut;

/**
 * Stand-in for JIDE's commercial Shortcut (not on any registry): a way of invoking a command, kept
 * by a ShortcutSchema under the command's name.
 */
public abstract class Shortcut {
}
