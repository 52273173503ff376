/*
 * Starts an install4j Unix launcher: main sets two system properties, then passes a fixed
 * application class name, the "launch" string, an id string, the table from getProperties and the
 * command-line arguments to UnixLauncher.start.
 */
package install4j;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class App1978428957Id138 {
    private App1978428957Id138() {
    }

    public static void main(String[] args) {
        // Both properties are set before start is called, so they already exist when the launcher
        // runs.
        System.setProperty("install4j.launcherId", "138");
        System.setProperty("install4j.swt", "false");
        UnixLauncher.start("com.install4j.runtime.installer.Application", "launch", "c67b37b5", App1978428957Id138.getProperties(), args);
    }


    /**
     * Builds a new Properties on each call: numeric-string keys mapped to "0" or "1", plus one
     * relative executablePath entry.
     */
    private static Properties getProperties() {
        Properties properties = new Properties();

        properties.setProperty("10005", "0");
        properties.setProperty("10011", "1");
        properties.setProperty("102", "0");
        properties.setProperty("104", "0");
        properties.setProperty("106", "1");
        properties.setProperty("125", "1");
        properties.setProperty("148", "0");
        properties.setProperty("158", "0");
        properties.setProperty("162", "1");
        properties.setProperty("164", "1");
        properties.setProperty("169", "0");
        properties.setProperty("executablePath", ".install4j/automaticUpdater");

        return properties;
    }
}
