/*
 * Fetches the update archive from the same site that UpdateChecker.getUpdatesSite gives, as a task
 * that the workspace's task service runs as soon as it is constructed. The bytes go to a ".part"
 * file beside the target, and they are moved onto updates.zip only after the whole copy succeeded;
 * hasDownloadedUpdates reports whether that target exists. On success the user may be asked
 * whether to keep the archive. On failure the error is logged and shown to the user.
 */
package com.alravia.dbs.dialogs.support;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

/**
 * Downloads "updates.zip" from the update site into the user's updates folder, where the updater
 * installs it at the next start; starts itself.
 */
public class UpdateDownloader extends Task {

    private final Workspace workspace;

    public UpdateDownloader(Workspace workspace) {
        super(workspace);
        this.workspace = workspace;
        // The message is set before execute, so the task carries it from its start.
        setMessage("Downloading updates");
        workspace.getContext().getTaskService().execute(this);
    }

    public static File getUpdatesFile() {
        // This is the one location shared by the download, the existence check and the deletion
        // after a refusal.
        return new File(Logger.updatesDir.resolve("updates.zip"));
    }

    /**
     * True while a downloaded archive waits to be installed.
     */
    public static boolean hasDownloadedUpdates() {
        return getUpdatesFile().exists();
    }

    @Override
    protected Object doInBackground() throws Exception {
        Thread.currentThread().setName("DbSchema: download updates");
        URL url = new URL(UpdateChecker.getUpdatesSite() + "updates.zip");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        // If 60 s pass without data, the read throws, the catch below removes the partial file,
        // and the task ends in failed.
        connection.setReadTimeout(60000);
        // The partial file sits beside the target, for example updates.zip.part, so the move below
        // stays within one folder.
        File partial = new File(getUpdatesFile().getPath() + ".part");
        try (InputStream in = connection.getInputStream()) {
            // REPLACE_EXISTING lets a .part file left by an earlier attempt be overwritten.
            Files.copy(in, partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // The incomplete file is removed first, then the exception is rethrown so the task
            // reaches failed.
            partial.delete();
            throw e;
        }
        // Renamed only when complete, so the updater never finds half an archive.
        Files.move(partial.toPath(), getUpdatesFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        return null;
    }

    /**
     * With 'Confirm install' on, the user may still drop the downloaded updates.
     */
    @Override
    protected void succeeded(Object result) {
        Logger.logInfo("Updates downloaded to " + getUpdatesFile());
        // With the setting off, the archive is kept without asking.
        if (AppConfig.confirmInstall.getValue()) {
            int answer = JOptionPane.showConfirmDialog(workspace.getFrame(), "The updates were downloaded.\nInstall them when DbSchema starts next time ?",
                    "Software updates", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                // Answering No or closing the dialog deletes the archive, so hasDownloadedUpdates
                // turns false again.
                getUpdatesFile().delete();
            }
        }
    }

    @Override
    protected void failed(Throwable cause) {
        Logger.logErrorWithThrowable("Updates download failed", cause);
        // The site shown here is read again at this moment, so it matches the one the download
        // used unless the settings changed in between.
        JOptionPane.showMessageDialog(workspace.getFrame(), "The updates could not be downloaded from " + UpdateChecker.getUpdatesSite() + "\n" + cause,
                "Software updates", JOptionPane.WARNING_MESSAGE);
    }
}
