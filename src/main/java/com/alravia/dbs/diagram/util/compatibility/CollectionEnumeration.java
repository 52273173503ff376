/*
 * Adapts a collection's iterator to the Enumeration interface. The iterator is taken once at
 * construction, so each instance can be walked only once.
 */
package com.alravia.dbs.diagram.util.compatibility;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class CollectionEnumeration implements Enumeration {
	private final Iterator iterator;
	
	public CollectionEnumeration(Collection c) {
		iterator = c.iterator();
	}
	
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}
	
	public Object nextElement() {
		return iterator.next();
	}
}
