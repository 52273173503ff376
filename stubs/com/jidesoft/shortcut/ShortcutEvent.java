package com.jidesoft.shortcut;

import java.util.EventObject;

/**
 * Stand-in for JIDE's commercial ShortcutEvent (not on any registry): tells that the shortcuts of
 * a command changed in a schema.
 */
public class ShortcutEvent extends EventObject {

    private final String command;

    public ShortcutEvent(ShortcutSchema schema, String command) {
        super(schema);
        this.command = command;
    }

    public ShortcutSchema getSchema() {
        return (ShortcutSchema) getSource();
    }

    public String getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "ShortcutEvent[schema=" + getSchema().getName() + ", command=" + command + "]";
    }
}
