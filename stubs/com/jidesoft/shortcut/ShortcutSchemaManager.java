package com.jidesoft.shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JIDE's commercial ShortcutSchemaManager (not on any registry): the shortcut schemas
 * of an application, one of them active (the first added, until another is made active).
 */
public class ShortcutSchemaManager {

    private final List<ShortcutSchema> schemas = new ArrayList<>();
    private String activeShortcutSchemaName;

    public void addShortcutSchema(ShortcutSchema schema) {
        schemas.add(schema);
    }

    public ShortcutSchema getShortcutSchema(String name) {
        for (ShortcutSchema schema : schemas) {
            if (schema.getName().equals(name)) {
                return schema;
            }
        }
        return null;
    }

    /** A new list, in the order the schemas were added. */
    public List<ShortcutSchema> getShortcutSchemas() {
        return new ArrayList<>(schemas);
    }

    public String getActiveShortcutSchemaName() {
        return activeShortcutSchemaName;
    }

    public void setActiveShortcutSchemaName(String activeShortcutSchemaName) {
        this.activeShortcutSchemaName = activeShortcutSchemaName;
    }

    /** The active schema, or the first one when none is active; null without schemas. */
    public ShortcutSchema getActiveShortcutSchema() {
        ShortcutSchema active = getShortcutSchema(activeShortcutSchemaName);
        return active != null || schemas.isEmpty() ? active : schemas.get(0);
    }
}
