/*
 * Iterates a schema's tables and then its views as one sequence, switching to the views iterator
 * once the tables iterator is used up.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.DiagramTable;

import java.util.Iterator;

class SchemaObjectIterator implements Iterator {

    final Schema schema;

    private boolean done;    // set true when an iterator is exhausted, determines current iterator

    private Iterator currentIterator; // non-null only when iteration is in progress

    public SchemaObjectIterator(Schema schema) {
        this.schema = schema;
        done = false;
    }

    @Override
    public boolean hasNext() {
        // The first hasNext call creates the tables iterator; once that iterator is used up, done
        // is set and the views iterator replaces it for good.
        if (!done) {
            if (currentIterator == null) {
                currentIterator = schema.tables.iterator();
            }
            if (!currentIterator.hasNext()) {
                done = true;
                currentIterator = schema.views.iterator();
            }
        }
        return (currentIterator != null) && currentIterator.hasNext();
    }

    public DiagramTable nextObject() {
        // Returns null once both tables and views are used up.
        return hasNext() ? (DiagramTable) currentIterator.next() : null;
    }

    @Override
    public void remove() {
        // Removes from whichever cell is current, tables or views; before the first hasNext call
        // it does nothing.
        if (currentIterator != null)
            currentIterator.remove();
    }

    @Override
    public Object next() {
        return nextObject();
    }

}
