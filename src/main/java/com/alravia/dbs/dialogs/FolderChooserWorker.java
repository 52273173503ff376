/*
 * Builds a JIDE folder chooser on a background thread while a wait dialog is up, then on the event
 * thread closes the wait dialog, shows the chooser and hands an approved, non-null folder to the
 * subclass. Constructing an instance starts the work at once because the constructor calls
 * execute(), so callers only subclass it and implement onFolderSelected. A failure while building
 * the chooser is logged and shown in a message box instead.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.swing.FolderChooser;
import com.alravia.dbs.deadlock.Logger;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public abstract class FolderChooserWorker extends SwingWorker<Void, Void> {
    private final PleaseWaitDialog waitDialog;
    private final Component parent;
    private final String title;
    private FolderChooser folderChooser;

    public FolderChooserWorker(Component parent, String title) {
        this.parent = parent;
        this.title = title;
        // Created before execute() so that done() always has a wait dialog to dispose.
        waitDialog = PleaseWaitDialog.createFor(parent, "reading folder");
        Logger.logDebug("Open file chooser");
        execute();
    }

    protected Void createFolderChooser() {
        Thread.currentThread().setName("DbSchema: folder chooser thread");

        // The chooser starts at the file-system root.
        File refFile = new File("/");

        folderChooser = new FolderChooser(refFile);

        folderChooser.setDialogTitle(title);
        folderChooser.setAvailableButtons(7);
        folderChooser.setNavigationFieldVisible(true);
        folderChooser.setRecentListVisible(false);
        return null;
    }

    protected abstract void onFolderSelected(File file);

    @Override
    protected Void doInBackground() {
        return createFolderChooser();
    }

    @Override
    public void done() {
        Throwable ex = null;
        // get() rethrows any failure from doInBackground; done() runs on the event thread, so the
        // chooser is shown there.
        try {
            get();
            waitDialog.dispose();
            int status = folderChooser.showOpenDialog(parent);
            if (status == JFileChooser.APPROVE_OPTION) {
                File selectedFile = folderChooser.getSelectedFile();
                if (selectedFile != null) {
                    onFolderSelected(selectedFile);
                }
            }
        } catch (InterruptedException e) {
            // interrupted: nothing to report
            waitDialog.dispose();
        } catch (ExecutionException e) {
            // Only the cause is logged and shown; on failure the wait dialog is disposed here.
            waitDialog.dispose();
            ex = e.getCause();
        }
        if (ex != null) {
            Logger.logFailure(ex);
            JOptionPane.showMessageDialog(parent, ex.toString());
        }
    }
}
