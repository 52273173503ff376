/*
 * A copy-on-write list skips nulls and duplicates by adding each element through addIfAbsent; add
 * and addAll report true whether or not anything was added, and addAll(null) returns false.
 */
package com.alravia.dbs.diagram.util.swing;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniqueCopyOnWriteList<V> extends CopyOnWriteArrayList<V> {

    @Override
    public boolean add(V v) {
        if ( v != null ) {
            super.addIfAbsent(v);
        }
        return true;
    }


    @Override
    public boolean addAll(Collection c) {
        if ( c == null ) return false;
        for (Object v : c) {
            if ( v != null ) {
                super.addIfAbsent((V) v);
            }
        }
        return true;
    }

}
