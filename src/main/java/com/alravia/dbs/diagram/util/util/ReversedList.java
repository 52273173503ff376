/*
 * Wraps a list so a for-each loop visits its elements from last to first without copying them.
 */
package com.alravia.dbs.diagram.util.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ReversedList implements Iterable {

    private final List items;

    public ReversedList(List items) {
        this.items = items;
    }

    @Override
    public Iterator iterator() {
        // The iterator starts past the last element and steps backward with previous().
        final ListIterator i = items.listIterator(items.size());
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return i.hasPrevious();
            }

            @Override
            public Object next() {
                return i.previous();
            }

            @Override
            public void remove() {
                // Removes the element last returned by next() from the wrapped list.
                i.remove();
            }
        };
    }


    static public ReversedList of(List list) {
        return new ReversedList(list);
    }
}
