package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial CellStyleTable (not on any registry): a JTable that applies the
 * {@link CellStyle}s of a {@link StyleModel} and {@link HeaderStyleModel}, takes cell classes and
 * editor contexts from a {@link ContextSensitiveTableModel}, and edits cells with the editors
 * registered in {@link CellEditorManager}. The style and context models may sit under
 * {@link TableModelWrapper}s.
 */
public class CellStyleTable extends JTable {

    private static final String DEFAULTS_KEY = "CellStyleTable.defaults";
    private static final String STYLED_ICON_KEY = "CellStyleTable.styledIcon";

    public CellStyleTable() {
        super();
    }

    public CellStyleTable(TableModel model) {
        super(model);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        resetStyle(c);
        Cell<StyleModel> cell = locate(StyleModel.class, row, column);
        if (cell != null && cell.model.isCellStyleOn()) {
            applyStyle(c, cell.model.getCellStyleAt(cell.row, cell.column), isCellSelected(row, column));
        }
        return c;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        if (tableColumn.getCellRenderer() == null) {
            Cell<ContextSensitiveTableModel> cell = locate(ContextSensitiveTableModel.class, row, column);
            if (cell != null) {
                Class<?> type = cell.model.getCellClassAt(cell.row, cell.column);
                if (type != null) {
                    return getDefaultRenderer(type);
                }
            }
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * A column's own editor first, then the editor that {@link CellEditorManager} has for the cell
     * class and context, then the JTable default.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        if (tableColumn.getCellEditor() != null) {
            return tableColumn.getCellEditor();
        }
        Class<?> type = getColumnClass(column);
        EditorContext context = null;
        Cell<ContextSensitiveTableModel> cell = locate(ContextSensitiveTableModel.class, row, column);
        if (cell != null) {
            Class<?> cellType = cell.model.getCellClassAt(cell.row, cell.column);
            if (cellType != null) {
                type = cellType;
            }
            context = cell.model.getEditorContextAt(cell.row, cell.column);
        }
        Object editor = CellEditorManager.getEditor(type, context);
        if (editor instanceof TableCellEditor) {
            return (TableCellEditor) editor;
        }
        return super.getCellEditor(row, column);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return installHeaderStyle(new JTableHeader(columnModel));
    }

    /**
     * Lets the header apply the {@link HeaderStyleModel} of this table's model.
     */
    JTableHeader installHeaderStyle(JTableHeader header) {
        header.setDefaultRenderer(new HeaderStyleRenderer(header.getDefaultRenderer()));
        return header;
    }

    /**
     * The first model of type in the chain from this table's model down through its wrappers,
     * with the view cell mapped into it; null when no model of the chain is of that type.
     */
    <T> Cell<T> locate(Class<T> type, int row, int column) {
        TableModel model = getModel();
        int modelRow = row < 0 ? row : convertRowIndexToModel(row);
        int modelColumn = convertColumnIndexToModel(column);
        while (true) {
            if (type.isInstance(model)) {
                return new Cell<>(type.cast(model), modelRow, modelColumn);
            }
            if (!(model instanceof TableModelWrapper)) {
                return null;
            }
            TableModelWrapper wrapper = (TableModelWrapper) model;
            modelRow = modelRow < 0 ? modelRow : wrapper.getActualRowAt(modelRow);
            modelColumn = wrapper.getActualColumnAt(modelColumn);
            model = wrapper.getActualModel();
        }
    }

    static final class Cell<T> {
        final T model;
        final int row;
        final int column;

        Cell(T model, int row, int column) {
            this.model = model;
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Puts back what an earlier style changed on a reused renderer label: alignments and a styled
     * icon. The label's own settings are taken the first time it is seen.
     */
    static void resetStyle(Component c) {
        if (c instanceof JLabel) {
            JLabel label = (JLabel) c;
            int[] defaults = (int[]) label.getClientProperty(DEFAULTS_KEY);
            if (defaults == null) {
                label.putClientProperty(DEFAULTS_KEY, new int[]{label.getHorizontalAlignment(), label.getHorizontalTextPosition(), label.getVerticalAlignment()});
            } else {
                label.setHorizontalAlignment(defaults[0]);
                label.setHorizontalTextPosition(defaults[1]);
                label.setVerticalAlignment(defaults[2]);
            }
            Object styledIcon = label.getClientProperty(STYLED_ICON_KEY);
            if (styledIcon != null && label.getIcon() == styledIcon) {
                label.setIcon(null);
            }
            label.putClientProperty(STYLED_ICON_KEY, null);
        }
    }

    static void applyStyle(Component c, CellStyle style, boolean selected) {
        if (style == null) {
            return;
        }
        if (!selected || style.getPriority() > 0) {
            if (style.getForeground() != null) {
                c.setForeground(style.getForeground());
            }
            if (style.getBackground() != null) {
                c.setBackground(style.getBackground());
            }
        }
        if (style.getBorder() != null && c instanceof JComponent) {
            ((JComponent) c).setBorder(style.getBorder());
        }
        if (c instanceof JLabel) {
            JLabel label = (JLabel) c;
            if (style.getText() != null) {
                label.setText(style.getText());
            }
            Icon icon = style.getIcon();
            if (icon != null) {
                label.setIcon(icon);
                label.putClientProperty(STYLED_ICON_KEY, icon);
            }
            if (style.getHorizontalAlignment() != -1) {
                label.setHorizontalAlignment(style.getHorizontalAlignment());
            }
            if (style.getHorizontalTextPosition() != -1) {
                label.setHorizontalTextPosition(style.getHorizontalTextPosition());
            }
        }
    }

    /**
     * Wraps a header's renderer and applies the header style of the table's model.
     */
    private static final class HeaderStyleRenderer implements TableCellRenderer {
        private final TableCellRenderer delegate;

        HeaderStyleRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            resetStyle(c);
            if (table instanceof CellStyleTable && column >= 0) {
                Cell<HeaderStyleModel> cell = ((CellStyleTable) table).locate(HeaderStyleModel.class, -1, column);
                if (cell != null && cell.model.isHeaderStyleOn()) {
                    applyStyle(c, cell.model.getHeaderStyleAt(0, cell.column), false);
                }
            }
            return c;
        }
    }
}
