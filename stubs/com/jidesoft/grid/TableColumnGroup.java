package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * Stand-in for JIDE's commercial TableColumnGroup (not on any registry): a titled group of table
 * columns that a {@link NestedTableHeader} shows under one common header cell.
 */
public class TableColumnGroup {

    private final String text;
    private final List<TableColumn> columns = new ArrayList<>();

    public TableColumnGroup(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void add(TableColumn column) {
        columns.add(column);
    }

    public boolean contains(TableColumn column) {
        return columns.contains(column);
    }
}
