package com.alravia.dbs.forms.model.data;

import com.alravia.dbs.forms.model.actors.ListActor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The items of a list actor. Filled from its data source, a record gives an item of its first
 * column's value, showing the second column when there is one.
 */
public class ListItems implements Iterable<ListItem>, DataConsumer {

    public final ListActor listActor;
    private final List<ListItem> items = new ArrayList<>();

    public ListItems(ListActor listActor) {
        this.listActor = listActor;
    }

    public void add(ListItem item) {
        items.add(item);
    }

    @Override
    public Iterator<ListItem> iterator() {
        return items.iterator();
    }

    @Override
    public void consumeRecord(Record record) {
        List<String> keys = new ArrayList<>(record.keySet());
        Object value = record.get(keys.get(0));
        items.add(new ListItem(value, keys.size() > 1 ? record.getString(keys.get(1)) : String.valueOf(value)));
    }

    @Override
    public void consumerHasMoreRecords(String panelPath) {
    }

    @Override
    public void consumerDone() {
    }
}
