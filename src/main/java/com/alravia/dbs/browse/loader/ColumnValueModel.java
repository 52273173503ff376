package com.alravia.dbs.browse.loader;

import com.alravia.dbs.layout.model.Column;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * One-cell model of a column's value in the current row of a browsed table, read as text or,
 * for binary values holding a picture, as an image. It reports a change whenever the table's
 * model does, so viewers follow the current row.
 */
public class ColumnValueModel extends AbstractTableModel implements TableModelListener {

    private final FilterStore store;
    private final Column column;

    public ColumnValueModel(FilterStore store, Column column) {
        this.store = store;
        this.column = column;
        store.model.addTableModelListener(this);
    }

    public Object getValue() {
        return store.model.getValueForColumnInfo(column);
    }

    /**
     * Column name and the row number counted from 1, e.g. "PHOTO, row 3".
     */
    public String getTitle() {
        return column.getDisplayName() + ", row " + (store.model.getCurrentRow() + 1);
    }

    /**
     * Binary values are read as UTF-8 text; null gives an empty text.
     */
    public String getText() {
        Object value = getValue();
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return String.valueOf(value);
    }

    /**
     * The picture of a binary value, or null when the value is not one.
     */
    public Icon getIcon() {
        BufferedImage image = readImage();
        return image != null ? new ImageIcon(image) : null;
    }

    public boolean hasImage() {
        return readImage() != null;
    }

    private BufferedImage readImage() {
        Object value = getValue();
        if (value instanceof byte[]) {
            try {
                return ImageIO.read(new ByteArrayInputStream((byte[]) value));
            } catch (IOException ex) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int column) {
        return this.column.getDisplayName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValue();
    }
}
