/*
 * A list model keeps its elements ordered by their toString text and skips any element whose text
 * is already in the list.
 */
package com.alravia.dbs.diagram.util.swing;

import javax.swing.DefaultListModel;

public class SortedListModel extends DefaultListModel {

    public static final long serialVersionUID = 1975315;

    public void addElement(Object element) {
        insertSorted(element);
    }

    /**
     * The negative result of binarySearch encodes the insertion point as -(point + 1), so -3 means
     * insert at index 2; a match on the text returns false and adds nothing.
     */
    private boolean insertSorted(Object value) {
        int i;
        i = binarySearch(value);
        if (i < 0) {
            add(-(i + 1), value);
            return true;
        }
        return false;
    }

    /**
     * The search compares toString values and is only correct while the list stays sorted, which
     * holds as long as elements enter through addElement.
     */
    private int binarySearch(Object value) {
        int lo = 0, hi = size() - 1;
        String key = value.toString();
        while (lo <= hi) {
            int mid = (lo + hi) /2;
            String c2 = get(mid).toString();
            int compare = c2.compareTo(key);
            if (compare < 0) {
                lo = mid + 1;
            } else if (compare > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }

}
