/*
 * Handles a switch of database in the settings dialog. When the dialog holds unsaved edits, the
 * user is first asked whether to save them. Then the settings of the newly chosen database are
 * loaded.
 */
package com.alravia.dbs.rdbms.connect.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DatabaseChangeListener implements ActionListener {
    public DatabaseChangeListener( DatabaseSettingsDialog dialog ) {
        this.dialog = dialog;
    }

    final DatabaseSettingsDialog dialog;

    @Override
    public void actionPerformed( ActionEvent actionEvent ) {
        if ( dialog.dirty ) {
            if ( JOptionPane.showConfirmDialog( dialog, "By switching the database the edited changes could be lost.\nSave actual changes ?", "Confirmation dialog", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
                dialog.saveSettings();
            }
        }
        // Cleared before loading, whether the user saved or declined, so the freshly loaded values
        // count as unedited.
        dialog.dirty = false;
        dialog.loadSettings();
    }
}
