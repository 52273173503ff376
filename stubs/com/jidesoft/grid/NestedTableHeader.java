/*
 * Paints a header in which each column that belongs to a group keeps its own header cell in the
 * lower half, while the group's title takes the upper half and spans the union of its columns'
 * cells, starting from the group's first column in view order. Ungrouped columns fill the full
 * height, and only one row of group titles is drawn.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Stand-in for JIDE's commercial NestedTableHeader (not on any registry): a table header that
 * shows, above the headers of the columns of each {@link TableColumnGroup}, one cell with the
 * group's title. Columns outside any group take the full header height.
 */
public class NestedTableHeader extends JTableHeader {

    private final List<TableColumnGroup> groups = new ArrayList<>();
    private final CellRendererPane rendererPane = new CellRendererPane();

    public NestedTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        add(rendererPane);
    }

    public void addColumnGroup(TableColumnGroup group) {
        groups.add(group);
        revalidate();
        repaint();
    }

    private TableColumnGroup groupOf(TableColumn column) {
        for (TableColumnGroup group : groups) {
            if (group.contains(column)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Twice the plain height once there are groups: a row of group titles above the column row.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (!groups.isEmpty()) {
            size.height *= 2;
        }
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (groups.isEmpty() || getTable() == null) {
            super.paintComponent(g);
            return;
        }
        TableColumnModel columns = getColumnModel();
        int half = getHeight() / 2;
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            Rectangle r = getHeaderRect(i);
            if (groupOf(column) != null) {
                r = new Rectangle(r.x, r.y + half, r.width, r.height - half);
            }
            paintCell(g, r, column, column.getHeaderValue(), i);
        }
        for (TableColumnGroup group : groups) {
            Rectangle groupRect = null;
            int firstIndex = -1;
            for (int i = 0; i < columns.getColumnCount(); i++) {
                if (group.contains(columns.getColumn(i))) {
                    Rectangle r = getHeaderRect(i);
                    groupRect = groupRect == null ? r : groupRect.union(r);
                    firstIndex = firstIndex < 0 ? i : firstIndex;
                }
            }
            if (groupRect != null) {
                groupRect.height = half;
                paintCell(g, groupRect, columns.getColumn(firstIndex), group.getText(), firstIndex);
            }
        }
        rendererPane.removeAll();
    }

    private void paintCell(Graphics g, Rectangle r, TableColumn column, Object value, int columnIndex) {
        TableCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : getDefaultRenderer();
        Component c = renderer.getTableCellRendererComponent(getTable(), value, false, false, -1, columnIndex);
        rendererPane.paintComponent(g, c, this, r.x, r.y, r.width, r.height, true);
    }
}
