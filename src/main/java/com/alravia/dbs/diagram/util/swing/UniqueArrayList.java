/*
 * An ArrayList that skips nulls and elements it already contains by equals; add and addAll report
 * true even when they add nothing, and only addAll(null) returns false.
 */
package com.alravia.dbs.diagram.util.swing;

import java.util.ArrayList;
import java.util.Collection;

public class UniqueArrayList<V> extends ArrayList<V> {

    @Override
    public boolean add(V v) {
        // contains scans the whole list, so each add takes linear time.
        if ( v != null && !contains( v )) {
            super.add(v);
        }
        return true;
    }

    public boolean addAllDistinct(V[] v) {
        if ( v != null ) {
            for (V i : v) {
                add(i);
            }
        }
        return true;
    }

    @Override
    public boolean addAll(Collection c) {
        if ( c == null ) return false;
        for (Object v : c) {
            if ( v != null && !contains(v) ) {
                super.add((V) v);
            }
        }
        return true;
    }


}
