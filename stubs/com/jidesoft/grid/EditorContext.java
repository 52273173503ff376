package com.jidesoft.grid;

/**
 * Stand-in for JIDE's commercial EditorContext (not on any registry): a named key that selects,
 * together with the cell class, which editor {@link CellEditorManager} creates for a cell.
 */
public class EditorContext {

    private final String name;

    public EditorContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EditorContext && name.equals(((EditorContext) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
