package com.alravia.dbs.rdbms.connect.ui;

import com.alravia.dbs.layout.ui.editors.EditorDesk;

/**
 * Fills the fields of the connection dialog as a user types them.
 */
public final class ConnectorForm {

    private ConnectorForm() {
    }

    /**
     * Picks the database type, waits for its drivers and takes the first one (for H2 the file
     * database), then sets the fields given (null leaves a field as it is).
     */
    public static void fill(ConnectorEditor editor, String rdbms, String name, String host, String database, String user, String password) throws Exception {
        EditorDesk.edt(() -> editor.rdbmsCombo.setSelectedItem(rdbms));
        EditorDesk.waitFor(() -> editor.driverCombo.getSelectedItem() != null
                && String.valueOf(editor.driverCombo.getSelectedItem()).contains(rdbms.toLowerCase()), "the " + rdbms + " drivers");
        EditorDesk.edt(() -> {
            editor.driverCombo.setSelectedIndex(0);
            set(editor.nameField, name);
            set(editor.hostField, host);
            set(editor.databaseField, database);
            set(editor.userField, user);
            set(editor.passwordField, password);
        });
    }

    private static void set(javax.swing.text.JTextComponent field, String text) {
        if (text != null) {
            field.setText(text);
        }
    }
}
