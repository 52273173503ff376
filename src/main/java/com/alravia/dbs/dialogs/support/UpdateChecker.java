package com.alravia.dbs.dialogs.support;

import com.alravia.dbs.Dbs;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

/**
 * Asks the update site chosen in the settings ('Updates source') for the latest build; the setting
 * "dbschema.updates.url" (a system property) stands in front of the site chosen. The site
 * serves "build.txt": the build number on the first line, then the release notes. When a newer
 * build exists the user is offered to download it; starts itself.
 */
public class UpdateChecker extends Task {

    private static final String LAST_CHECK_KEY = "Updates:lastCheck";
    private static final long DAY = 24L * 3600 * 1000;

    protected final Workspace workspace;
    /**
     * When the user asked for the check, an up to date program and an unreachable site are
     * reported too.
     */
    private final boolean interactive;
    protected UpdateStatus status = UpdateStatus.FAILED;
    private int latestBuild = -1;
    private String notes = "";

    public UpdateChecker(Workspace workspace) {
        this(workspace, false);
    }

    public UpdateChecker(Workspace workspace, boolean interactive) {
        super(workspace);
        this.workspace = workspace;
        this.interactive = interactive;
        workspace.getContext().getTaskService().execute(this);
    }

    /**
     * True when updates are checked automatically and the check interval has passed since the
     * last check.
     */
    public static boolean isCheckDue() {
        if (!AppConfig.checkUpdates.getValue()) {
            return false;
        }
        int days = (Integer) AppConfig.checkInterval.getSelectedOption();
        long last = UsageLimiter.longPrefs.getLong(LAST_CHECK_KEY, 0);
        return System.currentTimeMillis() - last >= Math.max(1, days) * DAY;
    }

    public static String getUpdatesSite() {
        String site = System.getProperty("dbschema.updates.url", String.valueOf(AppConfig.updatesSource.getSelectedOption()));
        return site.endsWith("/") ? site : site + "/";
    }

    @Override
    protected Object doInBackground() throws Exception {
        Thread.currentThread().setName("DbSchema: check for updates");
        UsageLimiter.longPrefs.putLong(LAST_CHECK_KEY, System.currentTimeMillis());
        URL url = new URL(getUpdatesSite() + "build.txt");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            latestBuild = Integer.parseInt(reader.readLine().trim());
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            notes = sb.toString();
        }
        status = latestBuild > Dbs.buildNumber ? UpdateStatus.AVAILABLE : UpdateStatus.UP_TO_DATE;
        return status;
    }

    @Override
    protected void succeeded(Object result) {
        Logger.logInfo("Update check: build " + Dbs.buildNumber + ", site has " + latestBuild);
        if (status == UpdateStatus.AVAILABLE) {
            int answer = JOptionPane.showConfirmDialog(workspace.getFrame(),
                    "A new DbSchema build " + latestBuild + " is available.\n" + notes + "\nDownload it now ?",
                    "Software updates", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                new UpdateDownloader(workspace);
            }
        } else if (interactive) {
            JOptionPane.showMessageDialog(workspace.getFrame(), "DbSchema is up to date.", "Software updates", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    protected void failed(Throwable cause) {
        status = UpdateStatus.FAILED;
        Logger.logErrorWithThrowable("Update check failed", cause);
        if (interactive) {
            JOptionPane.showMessageDialog(workspace.getFrame(), "The update site " + getUpdatesSite() + " could not be reached.\n" + cause,
                    "Software updates", JOptionPane.WARNING_MESSAGE);
        }
    }
}
