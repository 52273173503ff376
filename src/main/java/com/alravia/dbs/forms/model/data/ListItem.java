package com.alravia.dbs.forms.model.data;

/**
 * An item of a list or combo: the value it stands for and the text it shows.
 */
public class ListItem {

    private final Object value;
    private final String text;

    public ListItem(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
