/*
 * Supplies keyboard focus order from a fixed list of components, wrapping from the last back to
 * the first and from the first back to the last. The container argument is ignored, so one policy
 * instance gives the same order wherever it is installed.
 */
package com.alravia.dbs.diagram.util.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

public class ListFocusTraversalPolicy extends FocusTraversalPolicy {

    Vector components = new Vector();

    public ListFocusTraversalPolicy() {
    }

    public ListFocusTraversalPolicy(Vector v) {
        this.components.addAll(v);
    }

    public void addComponent(Component comp) {
        components.add(comp);
    }

    public Component getComponentAfter(Container aContainer, Component aComponent) {
        // A component that is not in the list gives indexOf -1, so the result is the first entry.
        // With three entries, index 2 wraps to (2+1)%3 = 0. The list must hold at least one
        // component, since the modulo uses its size.
        int idx = (components.indexOf(aComponent) + 1) % components.size();
        return (Component) components.get(idx);

    }

    public Component getComponentBefore(Container aContainer, Component aComponent) {
        // An unknown component gives -2 here, which wraps to the last entry just like index 0
        // does.
        int idx = components.indexOf(aComponent) - 1;
        if (idx < 0) {
            idx = components.size() - 1;
        }
        return (Component) components.get(idx);
    }

    public Component getDefaultComponent(Container aContainer) {
        return (Component) components.get(0);
    }

    public Component getLastComponent(Container aContainer) {
        return (Component) components.lastElement();
    }

    public Component getFirstComponent(Container aContainer) {
        return (Component) components.get(0);
    }

}
