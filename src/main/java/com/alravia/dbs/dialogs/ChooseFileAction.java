/*
 * Button action that asks for an SQL file to save to, keeps it as the dialog's output file and
 * shows its path in the file radio button.
 */
package com.alravia.dbs.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

class ChooseFileAction extends AbstractAction {

    final GenerateSchemaScriptsDialog dialog;


    ChooseFileAction(GenerateSchemaScriptsDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }


    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        new FileChooserTask(dialog, "Choose file", FileType.SQL, FileDialogMode.save) {
            @Override
            protected void onFileChosen(File selectedFile) {
                dialog.outputFile = selectedFile;
                dialog.fileRadio.setText("File on disk : " + (dialog.outputFile != null ? dialog.outputFile.getAbsoluteFile() : ""));
                // Repacks because the radio label's width changes with the length of the path.
                dialog.pack();
            }
        };
    }
}
