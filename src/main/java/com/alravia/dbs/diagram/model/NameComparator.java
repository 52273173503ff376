/*
 * Orders Diagram items by display name with String.compareTo, so ordering is case-sensitive; a
 * null name or a non-Diagram argument throws.
 */
package com.alravia.dbs.diagram.model;

final class NameComparator implements java.util.Comparator {

    public int compareByName(Diagram diagram1, Diagram diagram2) {
         return diagram1.getDisplayName().compareTo(diagram2.getDisplayName());
    }

    @Override
    public int compare(Object diagram1, Object diagram2) {
        return compareByName((Diagram)diagram1, (Diagram)diagram2);
    }

}
