package com.jidesoft.grid;

/**
 * Stand-in for JIDE's commercial HierarchicalTableModel (not on any registry): a table model whose
 * rows can open a child below them in a {@link HierarchicalTable}.
 */
public interface HierarchicalTableModel {

    boolean hasChild(int row);

    /**
     * False keeps the row closed even when it has a child.
     */
    boolean isExpandable(int row);

    /**
     * True when the child is itself a table; false for any other component.
     */
    boolean isHierarchical(int row);

    /**
     * The value the component factory makes the row's child from.
     */
    Object getChildValueAt(int row);
}
