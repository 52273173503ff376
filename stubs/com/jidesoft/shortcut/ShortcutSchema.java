package com.jidesoft.shortcut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * Stand-in for JIDE's commercial ShortcutSchema (not on any registry): a named set of shortcuts by
 * command name. A schema with a parent takes the parent's shortcuts for the commands it does not
 * define itself.
 */
public class ShortcutSchema {

    private final String name;
    private ShortcutSchema parent;
    private final Map<String, List<Shortcut>> shortcuts = new LinkedHashMap<>();
    private final EventListenerList listeners = new EventListenerList();

    public ShortcutSchema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ShortcutSchema getParent() {
        return parent;
    }

    public void setParent(ShortcutSchema parent) {
        this.parent = parent;
    }

    /** Adds a shortcut to the command, unless the command has an equal one. */
    public void addShortcut(String command, Shortcut shortcut) {
        List<Shortcut> list = shortcuts.computeIfAbsent(command, c -> new ArrayList<>());
        if (!list.contains(shortcut)) {
            list.add(shortcut);
            fireShortcutChanged(command);
        }
    }

    /** Replaces the command's shortcuts in this schema; none leaves the command without shortcuts here. */
    public void setShortcuts(String command, Shortcut[] commandShortcuts) {
        shortcuts.put(command, new ArrayList<>(Arrays.asList(commandShortcuts)));
        fireShortcutChanged(command);
    }

    /** The command's shortcuts here, else the parent's, else null. */
    public Shortcut[] getShortcuts(String command) {
        List<Shortcut> list = shortcuts.get(command);
        if (list != null) {
            return list.toArray(new Shortcut[0]);
        }
        return parent != null ? parent.getShortcuts(command) : null;
    }

    /** Whether this schema defines the command's shortcuts itself. */
    public boolean isDefined(String command) {
        return shortcuts.containsKey(command);
    }

    /** The commands of the parent, then those only this schema has. */
    public Iterator<String> getCommands() {
        Set<String> commands = new LinkedHashSet<>();
        if (parent != null) {
            parent.getCommands().forEachRemaining(commands::add);
        }
        commands.addAll(shortcuts.keySet());
        return commands.iterator();
    }

    public void addShortcutListener(ShortcutListener listener) {
        listeners.add(ShortcutListener.class, listener);
    }

    public void removeShortcutListener(ShortcutListener listener) {
        listeners.remove(ShortcutListener.class, listener);
    }

    private void fireShortcutChanged(String command) {
        ShortcutEvent event = new ShortcutEvent(this, command);
        for (ShortcutListener listener : listeners.getListeners(ShortcutListener.class)) {
            listener.shortcutChanged(event);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
