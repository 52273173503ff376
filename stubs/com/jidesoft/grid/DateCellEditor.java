package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Stand-in for JIDE's commercial DateCellEditor (not on any registry): edits a date, time or
 * timestamp cell as text in a date pattern. The data type says which class the edited value gets:
 * {@link #DATA_TYPE_SQL_DATE}, {@link #DATA_TYPE_SQL_TIME}, {@link #DATA_TYPE_SQL_TIMESTAMP}, else
 * java.util.Date. An empty text gives null; a text that does not parse keeps the edit open.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

    public static final int DATA_TYPE_DATE = 0;
    public static final int DATA_TYPE_SQL_DATE = 2;
    public static final int DATA_TYPE_SQL_TIME = 3;
    public static final int DATA_TYPE_SQL_TIMESTAMP = 4;

    private final JTextField field = new JTextField();
    private int dataType = DATA_TYPE_DATE;
    private boolean timeDisplayed;
    private Object value;

    public DateCellEditor() {
        field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        field.addActionListener(e -> stopCellEditing());
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isTimeDisplayed() {
        return timeDisplayed;
    }

    /**
     * With true the pattern shows the time of day too; time values always show it.
     */
    public void setTimeDisplayed(boolean timeDisplayed) {
        this.timeDisplayed = timeDisplayed;
    }

    private SimpleDateFormat getFormat() {
        if (dataType == DATA_TYPE_SQL_TIME) {
            return new SimpleDateFormat("HH:mm:ss");
        }
        return new SimpleDateFormat(timeDisplayed || dataType == DATA_TYPE_SQL_TIMESTAMP ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        field.setText(value instanceof Date ? getFormat().format((Date) value) : value == null ? "" : String.valueOf(value));
        return field;
    }

    @Override
    public boolean stopCellEditing() {
        String text = field.getText().trim();
        if (text.isEmpty()) {
            value = null;
            return super.stopCellEditing();
        }
        try {
            Date date = getFormat().parse(text);
            switch (dataType) {
                case DATA_TYPE_SQL_DATE:
                    value = new java.sql.Date(date.getTime());
                    break;
                case DATA_TYPE_SQL_TIME:
                    value = new java.sql.Time(date.getTime());
                    break;
                case DATA_TYPE_SQL_TIMESTAMP:
                    value = new java.sql.Timestamp(date.getTime());
                    break;
                default:
                    value = date;
            }
            return super.stopCellEditing();
        } catch (ParseException ex) {
            field.setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
    }

    public Object getCellEditorValue() {
        return value;
    }
}
