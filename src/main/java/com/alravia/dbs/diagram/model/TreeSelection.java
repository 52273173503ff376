package com.alravia.dbs.diagram.model;

import com.alravia.dbs.diagram.ui.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * The units chosen in a tree or a drawing: the diagram selection, filled from the JavaFX screens.
 */
public class TreeSelection extends Selection {

    public TreeSelection select(Object unit) {
        add(unit);
        return this;
    }

    /**
     * Takes the other selection's units in place of its own.
     */
    public void cloneFrom(TreeSelection other) {
        clear();
        for (Object unit : other.items) {
            add(unit);
        }
    }

    public List<Entity> getSelectedEntities() {
        List<Entity> entities = new ArrayList<>();
        for (Table table : tables) {
            if (table instanceof Entity) {
                entities.add((Entity) table);
            }
        }
        return entities;
    }
}
