package com.jidesoft.grid;

import java.awt.Component;

/**
 * Stand-in for JIDE's commercial HierarchicalTableComponentFactory (not on any registry): makes
 * the component that a {@link HierarchicalTable} shows below an expanded row, and is told when
 * that component is taken away again.
 */
public interface HierarchicalTableComponentFactory {

    /**
     * The child component for the value of the row, or null for none.
     */
    Component createChildComponent(HierarchicalTable table, Object value, int row);

    void destroyChildComponent(HierarchicalTable table, Component component, int row);
}
