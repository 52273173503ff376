package com.alravia.dbs.dialogs;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

/**
 * Downloads the JDBC driver archive of one database into its folder under the user drivers folder,
 * unpacks its jars and registers them, while a wait dialog is shown over the given dialog. The
 * setting "dbschema.drivers.url" (a system property) points at another driver site; when nothing
 * answers there, the error is shown.
 */
public class DialogTask extends Task {

    public static final String DRIVERS_URL = System.getProperty("dbschema.drivers.url", "https://downloads.example/jdbc-drivers/");

    protected final Workspace workspace;
    private final Component dialog;
    /**
     * The database whose drivers were downloaded; the driver lists select it afterwards.
     */
    protected final String databaseName;
    private final PleaseWaitDialog progressDialog;

    public DialogTask(Workspace workspace, Component dialog, String databaseName) {
        super(workspace);
        this.workspace = workspace;
        this.dialog = dialog;
        this.databaseName = databaseName;
        this.progressDialog = PleaseWaitDialog.createFor(dialog, "Downloading " + databaseName + " JDBC driver");
        workspace.getContext().getTaskService().execute(this);
    }

    @Override
    protected Object doInBackground() throws Exception {
        Thread.currentThread().setName("DbSchema: download driver " + databaseName);
        File folder = new File(Logger.driversDir.resolve(databaseName + "/"));
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        URL url = new URL(DRIVERS_URL + databaseName.toLowerCase().replace(" ", "") + "jdbcdriver.zip");
        Logger.logInfo("Download driver " + url);
        File archive = new File(folder, "driver.zip");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("The driver site answered " + connection.getResponseCode() + " " + connection.getResponseMessage() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A partly written archive is not left behind.
            archive.delete();
            throw e;
        }
        unzipJars(archive, folder);
        archive.delete();
        DriverRegistry.loadDrivers(databaseName);
        return null;
    }

    /**
     * Extracts the jar files of the archive into the folder, without the archive's own folders;
     * other entries are skipped.
     */
    private static void unzipJars(File archive, File folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                String name = new File(entry.getName()).getName();
                if (!entry.isDirectory() && name.toLowerCase().endsWith(".jar")) {
                    try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                        int n;
                        while ((n = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        }
    }

    protected void onSucceeded(Void result) {
        Logger.logInfo("Downloaded " + databaseName + " JDBC driver");
    }

    @Override
    protected void succeeded(Object result) {
        onSucceeded((Void) result);
    }

    @Override
    protected void failed(Throwable cause) {
        Logger.logErrorWithThrowable("Error downloading the " + databaseName + " JDBC driver", cause);
        JOptionPane.showMessageDialog(dialog, "The " + databaseName + " JDBC driver could not be downloaded.\n" + cause
                + "\nThe driver jar can be added by hand from the driver manager.", "Download driver", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    protected void finished() {
        progressDialog.dispose();
    }
}
