package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Stand-in for JIDE's commercial filterable list model (not on any registry): shows the elements
 * of a source list model whose text holds the filter text, ignoring case, in source order. It
 * filters again whenever the source changes.
 */
public class FilterableListModel extends AbstractListModel<Object> {

    private final ListModel<?> source;
    private String filterText = "";
    private List<Integer> shown = new ArrayList<>();

    public FilterableListModel(ListModel<?> source) {
        this.source = source;
        source.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                filter();
            }

            public void intervalRemoved(ListDataEvent e) {
                filter();
            }

            public void contentsChanged(ListDataEvent e) {
                filter();
            }
        });
        filter();
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText == null ? "" : filterText;
        filter();
    }

    private void filter() {
        int oldSize = shown.size();
        String text = filterText.toLowerCase(Locale.ROOT);
        List<Integer> matches = new ArrayList<>();
        for (int i = 0; i < source.getSize(); i++) {
            Object element = source.getElementAt(i);
            if (text.isEmpty() || String.valueOf(element).toLowerCase(Locale.ROOT).contains(text)) {
                matches.add(i);
            }
        }
        shown = matches;
        if (oldSize > shown.size()) {
            fireIntervalRemoved(this, shown.size(), oldSize - 1);
        } else if (oldSize < shown.size()) {
            fireIntervalAdded(this, oldSize, shown.size() - 1);
        }
        if (!shown.isEmpty()) {
            fireContentsChanged(this, 0, shown.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return shown.size();
    }

    @Override
    public Object getElementAt(int index) {
        return source.getElementAt(shown.get(index));
    }

    /** The index in the source model of the element shown at the index. */
    public int getActualIndexAt(int index) {
        return shown.get(index);
    }

    /** The index this model shows the source element at, or -1 when it is filtered out. */
    public int getIndexAt(int actualIndex) {
        return shown.indexOf(actualIndex);
    }
}
