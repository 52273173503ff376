/*
 * Walks the elements of any array, including primitive arrays, through reflection; primitive
 * elements come back boxed.
 */
package com.alravia.dbs.diagram.util.compatibility;

import java.lang.reflect.Array;
import java.util.Enumeration;

public class ArrayEnumeration implements Enumeration {
	private final Object array;
	private final int    length;
	private       int    index = 0;
	
	public ArrayEnumeration(Object arr) {
		array=arr;
		// A null array is treated as empty.
		length = arr == null ? 0 : Array.getLength(arr);
	}
	
	public boolean hasMoreElements() {
		return index < length;
	}
	
	public Object nextElement() {
		if (index < length) {
			return Array.get(array, index++);
		} 
		// Past the end this returns null rather than throwing.
		return null;
		
	}

}
