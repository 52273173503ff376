package com.jidesoft.grid;

import java.awt.Component;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Stand-in for JIDE's commercial TableUtils (not on any registry): sizes table columns to their
 * content, and saves and restores the order, widths and visibility of a table's columns as a
 * string that names the columns by their model column names.
 */
public class TableUtils {

    /**
     * Room added to a column beside its widest cell.
     */
    private static final int PADDING = 6;

    private TableUtils() {
    }

    public static void autoResizeAllColumns(JTable table) {
        autoResizeAllColumns(table, null, true);
    }

    /**
     * Gives each column the width of its widest cell, and of its header when includeHeader is
     * true, but at least minWidths[view index] where given.
     */
    public static void autoResizeAllColumns(JTable table, int[] minWidths, boolean includeHeader) {
        TableColumnModel columns = table.getColumnModel();
        for (int c = 0; c < columns.getColumnCount(); c++) {
            TableColumn column = columns.getColumn(c);
            int width = minWidths != null && c < minWidths.length ? minWidths[c] : 0;
            if (includeHeader && table.getTableHeader() != null) {
                TableCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
                Component header = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
                width = Math.max(width, header.getPreferredSize().width + PADDING);
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width + table.getIntercellSpacing().width + PADDING);
            }
            column.setPreferredWidth(width);
            column.setWidth(width);
        }
        table.revalidate();
        table.repaint();
    }

    /**
     * The columns in view order as "name:width:1" entries, then the hidden ones as
     * "name:width:0", joined by ";"; names are URL-encoded.
     */
    public static String getTablePreferenceByName(JTable table) {
        List<String> entries = new ArrayList<>();
        TableColumnModel columns = table.getColumnModel();
        for (int c = 0; c < columns.getColumnCount(); c++) {
            TableColumn column = columns.getColumn(c);
            entries.add(entry(table, column.getModelIndex(), column.getWidth(), true));
        }
        for (int m = 0; m < table.getModel().getColumnCount(); m++) {
            if (!TableColumnChooser.isVisibleColumn(table, m)) {
                entries.add(entry(table, m, 0, false));
            }
        }
        return String.join(";", entries);
    }

    private static String entry(JTable table, int modelIndex, int width, boolean visible) {
        return URLEncoder.encode(table.getModel().getColumnName(modelIndex), StandardCharsets.UTF_8) + ":" + width + ":" + (visible ? 1 : 0);
    }

    /**
     * Applies a string of {@link #getTablePreferenceByName}: columns named there take its order,
     * width and visibility; others stay as they are, after the named ones. With strict true
     * nothing is applied unless the string names exactly the table's columns.
     */
    public static void setTablePreferenceByName(JTable table, String preference, boolean strict) {
        Map<String, Integer> modelIndexByName = new LinkedHashMap<>();
        for (int m = 0; m < table.getModel().getColumnCount(); m++) {
            modelIndexByName.put(table.getModel().getColumnName(m), m);
        }
        List<int[]> settings = new ArrayList<>();
        for (String entry : preference.split(";")) {
            String[] parts = entry.split(":");
            if (parts.length != 3) {
                continue;
            }
            Integer modelIndex = modelIndexByName.get(URLDecoder.decode(parts[0], StandardCharsets.UTF_8));
            if (modelIndex != null) {
                settings.add(new int[]{modelIndex, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])});
            } else if (strict) {
                return;
            }
        }
        if (strict && settings.size() != modelIndexByName.size()) {
            return;
        }
        int viewIndex = 0;
        for (int[] setting : settings) {
            if (setting[2] == 0) {
                TableColumnChooser.hideColumn(table, setting[0]);
                continue;
            }
            if (!TableColumnChooser.isVisibleColumn(table, setting[0])) {
                TableColumnChooser.showColumn(table, setting[0], viewIndex);
            }
            TableColumnModel columns = table.getColumnModel();
            for (int c = 0; c < columns.getColumnCount(); c++) {
                if (columns.getColumn(c).getModelIndex() == setting[0]) {
                    columns.moveColumn(c, Math.min(viewIndex, columns.getColumnCount() - 1));
                    break;
                }
            }
            TableColumn column = columns.getColumn(Math.min(viewIndex, columns.getColumnCount() - 1));
            column.setPreferredWidth(setting[1]);
            column.setWidth(setting[1]);
            viewIndex++;
        }
    }
}
