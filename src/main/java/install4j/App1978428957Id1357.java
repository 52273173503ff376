/*
 * Sets a launcher id and an SWT flag as system properties, then hands a fixed application class
 * name, a "launch" string, an identifier, a fresh properties table and the command-line arguments
 * to UnixLauncher.start.
 */
package install4j;

public final class App1978428957Id1357 {
  private App1978428957Id1357() {
  }

  
  public static void main(String[] args) {
    // Set before start so both values are already in place when the launcher runs.
    System.setProperty("install4j.launcherId", "1357");
    System.setProperty("install4j.swt", "false");
    com.install4j.runtime.launcher.UnixLauncher.start("com.install4j.runtime.installer.Application", "launch", "7bf9ee05", getProperties(), args);
  }
  
  /**
   * Builds a new table on each call: numeric keys mapped to "0" or "1", plus an executable path.
   */
  private static java.util.Properties getProperties() {
    java.util.Properties properties = new java.util.Properties();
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
    properties.setProperty("executablePath", ".install4j/StandaloneUpdateDownloader");
    return properties;
  }
}
