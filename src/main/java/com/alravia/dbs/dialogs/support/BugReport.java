package com.alravia.dbs.dialogs.support;

import com.alravia.dbs.Dbs;
import com.alravia.dbs.deadlock.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a problem report with the output log and the system details to the bug report site, in
 * the form the updater uses for startup problems. The setting "dbschema.reports.url" (a system
 * property) points at another site.
 */
public class BugReport {

    public static final String REPORTS_URL = System.getProperty("dbschema.reports.url", "http://www.reports.example/technical/report_bug1.php");

    /**
     * Sends the report in a background thread, without asking the user; a failure is only logged.
     */
    public static void sendReport(final String problem) {
        Thread thread = new Thread("DbSchema: send report") {
            @Override
            public void run() {
                try {
                    post(problem, null);
                    Logger.logInfo("Report sent: " + problem);
                } catch (Exception e) {
                    Logger.logErrorWithThrowable("Report could not be sent to " + REPORTS_URL, e);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public static void post(String problem, String email) throws Exception {
        URLConnection connection = new URL(REPORTS_URL).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
            writer.write(param("PROBLEM", problem));
            writer.write("&" + param("EMAIL", email));
            writer.write("&" + param("OUTPUT_LOGS", Logger.dumpRecords()));
            writer.write("&" + param("JAVA_VERSION", System.getProperty("java.vendor") + System.getProperty("java.version")));
            writer.write("&" + param("OS_VERSION", System.getProperty("os.name") + " " + System.getProperty("os.version")));
            writer.write("&" + param("DBS_VERSION", String.valueOf(Dbs.buildNumber)));
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            while (reader.readLine() != null) {
            }
        }
    }

    private static String param(String name, String value) throws Exception {
        return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value != null ? value : "", "UTF-8");
    }
}
