package com.jidesoft.shortcut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for JIDE's commercial ShortcutEditor (not on any registry): a panel that lists the
 * commands of a schema with their shortcuts and lets the user give the selected command the key
 * stroke typed into the key field, or take its shortcuts away. Changes go straight into the
 * schema, whose listeners hear of them.
 */
public class ShortcutEditor extends JPanel {

    private final CommandTableModel tableModel = new CommandTableModel();
    private final JTable table = new JTable(tableModel);
    private final JTextField keyField = new JTextField(16);
    private KeyStroke typedKeyStroke;

    /**
     * @param manager          the schemas to edit
     * @param schemaName       the schema shown first; null for the active one
     * @param schemaSelectable whether the user may pick another schema of the manager
     */
    public ShortcutEditor(ShortcutSchemaManager manager, String schemaName, boolean schemaSelectable) {
        super(new BorderLayout(4, 4));
        ShortcutSchema schema = schemaName != null ? manager.getShortcutSchema(schemaName) : manager.getActiveShortcutSchema();
        if (schemaSelectable) {
            final JComboBox<ShortcutSchema> schemas = new JComboBox<>(manager.getShortcutSchemas().toArray(new ShortcutSchema[0]));
            schemas.setSelectedItem(schema);
            schemas.addActionListener(e -> tableModel.setSchema((ShortcutSchema) schemas.getSelectedItem()));
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(new JLabel("Schema"));
            top.add(schemas);
            add(top, BorderLayout.NORTH);
        }
        tableModel.setSchema(schema);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setPreferredScrollableViewportSize(new Dimension(500, 300));
        add(new JScrollPane(table), BorderLayout.CENTER);

        keyField.setEditable(false);
        keyField.setFocusTraversalKeysEnabled(false);
        keyField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                if (code != KeyEvent.VK_SHIFT && code != KeyEvent.VK_CONTROL && code != KeyEvent.VK_ALT && code != KeyEvent.VK_META) {
                    typedKeyStroke = KeyStroke.getKeyStrokeForEvent(e);
                    keyField.setText(typedKeyStroke.toString());
                }
                e.consume();
            }
        });
        JButton assign = new JButton("Assign");
        assign.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row >= 0 && typedKeyStroke != null) {
                KeyboardShortcut shortcut = new KeyboardShortcut(typedKeyStroke);
                shortcut.setName(tableModel.getCommandName(row));
                tableModel.schema.setShortcuts(tableModel.commands.get(row), new Shortcut[]{shortcut});
                tableModel.fireTableRowsUpdated(row, row);
            }
        });
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row >= 0) {
                tableModel.schema.setShortcuts(tableModel.commands.get(row), new Shortcut[0]);
                tableModel.fireTableRowsUpdated(row, row);
            }
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottom.add(new JLabel("Press shortcut"));
        bottom.add(keyField);
        bottom.add(assign);
        bottom.add(remove);
        add(bottom, BorderLayout.SOUTH);
    }

    /** The commands of one schema: command, display name, shortcuts. */
    private static final class CommandTableModel extends AbstractTableModel {

        private ShortcutSchema schema;
        private final List<String> commands = new ArrayList<>();

        void setSchema(ShortcutSchema schema) {
            this.schema = schema;
            commands.clear();
            if (schema != null) {
                schema.getCommands().forEachRemaining(commands::add);
            }
            fireTableDataChanged();
        }

        /** The display name the command's shortcuts carry, else the command itself. */
        String getCommandName(int row) {
            Shortcut[] shortcuts = schema.getShortcuts(commands.get(row));
            if (shortcuts != null) {
                for (Shortcut shortcut : shortcuts) {
                    if (shortcut instanceof KeyboardShortcut && ((KeyboardShortcut) shortcut).getName() != null) {
                        return ((KeyboardShortcut) shortcut).getName();
                    }
                }
            }
            return commands.get(row);
        }

        @Override
        public int getRowCount() {
            return commands.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Command" : column == 1 ? "Name" : "Shortcut";
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return commands.get(row);
            }
            if (column == 1) {
                return getCommandName(row);
            }
            StringBuilder text = new StringBuilder();
            Shortcut[] shortcuts = schema.getShortcuts(commands.get(row));
            if (shortcuts != null) {
                for (Shortcut shortcut : shortcuts) {
                    if (text.length() > 0) {
                        text.append("; ");
                    }
                    text.append(shortcut);
                }
            }
            return text.toString();
        }
    }
}
