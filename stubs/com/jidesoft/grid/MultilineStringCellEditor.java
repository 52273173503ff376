package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

/**
 * Stand-in for JIDE's commercial MultilineStringCellEditor (not on any registry): edits a text
 * cell in the cell itself, and with its "..." button in a larger text area that keeps line
 * breaks. Closing the text area ends the edit with its text.
 */
public class MultilineStringCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JTextField field = new JTextField();
    private final JTextArea area = new JTextArea(8, 40);
    private final JPopupMenu popup = new JPopupMenu();
    private final JPanel panel = new JPanel(new BorderLayout());

    public MultilineStringCellEditor() {
        // Keeps line breaks that come in from the text area or the cell value.
        field.getDocument().putProperty("filterNewlines", Boolean.FALSE);
        field.setBorder(null);
        field.addActionListener(e -> stopCellEditing());
        JButton more = new JButton("...");
        more.setMargin(new java.awt.Insets(0, 2, 0, 2));
        more.setPreferredSize(new Dimension(22, 10));
        more.addActionListener(e -> {
            area.setText(field.getText());
            area.setCaretPosition(0);
            popup.show(panel, 0, panel.getHeight());
            area.requestFocusInWindow();
        });
        area.setLineWrap(false);
        popup.setLayout(new BorderLayout());
        popup.add(new JScrollPane(area), BorderLayout.CENTER);
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                field.setText(area.getText());
                stopCellEditing();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        panel.add(field, BorderLayout.CENTER);
        panel.add(more, BorderLayout.EAST);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        field.setText(value == null ? "" : String.valueOf(value));
        return panel;
    }

    public Object getCellEditorValue() {
        return field.getText();
    }
}
