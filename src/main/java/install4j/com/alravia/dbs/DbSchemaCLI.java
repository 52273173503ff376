/*
 * Starts com.alravia.dbs.DbSchemaCLI through the install4j Unix launcher, which gets two system
 * properties, a fixed property table, the launch mode and the command-line arguments.
 */
package install4j.com.alravia.dbs;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/*
 * Launches the target com.alravia.dbs.DbSchemaCLI through the install4j Unix launcher.
 */
public final class DbSchemaCLI {
    /**
     * The private constructor blocks instances, so main is the only way in.
     */
    private DbSchemaCLI() {
    }

    public static void main(String[] args) {
        // Both system properties are set before UnixLauncher.start, so they already exist when the
        // launcher runs.
        System.setProperty("install4j.launcherId", "1419");
        System.setProperty("install4j.swt", "false");
        UnixLauncher.start("com.alravia.dbs.DbSchemaCLI", "launch", "eef7a072", getProperties(), args);
    }

    /**
     * Builds a new table with fixed string keys and values on each call, ending with the
     * executable name.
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
        properties.setProperty("162", "0");
        properties.setProperty("164", "1");
        properties.setProperty("169", "0");
        properties.setProperty("executablePath", "DbSchemaCLI");
        return properties;
    }
}
