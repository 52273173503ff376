/*
 * Button action that lets the user pick a folder and writes its absolute path, with forward
 * slashes, into the owning PathInputDialog's text field.
 */
package com.alravia.dbs.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class BrowseFolderAction extends AbstractAction {

    final PathInputDialog dialog;

    BrowseFolderAction(PathInputDialog dialog, String name, Icon icon) {
        super(name, icon);
        this.dialog = dialog;
    }


    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The worker starts itself when constructed, and the override below runs only if the user
        // approves a folder.
        new FolderChooserWorker(dialog, "Choose database folder") {
            @Override
            protected void onFolderSelected(File selectedFile) {
                String absolutePath = selectedFile.getAbsolutePath();
                if (absolutePath != null) {
                    // The regex matches one backslash, so C:\data\db becomes C:/data/db.
                    absolutePath = absolutePath.replaceAll("\\\\", "/");
                    dialog.textField.setText(absolutePath);
                }
            }
        };
    }
}
