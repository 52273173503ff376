package install4j.com.alravia.dbs;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/**
 * The DbSchema launcher for Unix.
 * This launcher will execute your applications main class.
 */
public final class DbSchema {

  /**
   * Private constructor keeps this class from being instantiated; it only serves as a static entry
   * point.
   */
  private DbSchema() {
  }

  /**
   * The main logic of the launcher, handing the main class and launcher properties to the Unix launcher.
   *
   * @param args the command line args
   */
  public static void main(java.lang.String[] args) {
    // Both system properties are set before UnixLauncher.start so the launcher can read them
    // during startup.
    System.setProperty("install4j.launcherId", "30");
    System.setProperty("install4j.swt", "false");
    UnixLauncher.start("com.alravia.dbs.DbSchema", "launch", "da3cab75", getProperties(), args);
  }


  /**
   * Builds the fixed launcher settings passed to the Unix launcher.
   *
   * @return the launcher properties
   */
  private static Properties getProperties() {
    Properties properties = new java.util.Properties();

    // Numeric keys and their values are passed through as given; each key is set once, so none
    // overrides another.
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

    // Name of the executable the launcher is registered under, relative to the installation.
    properties.setProperty("executablePath", "DbSchema");
    return properties;
  }

}
