package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.deadlock.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverConnection {

    /**
     * Compared case-insensitively by isNamed and by JdbcDriver.matchesDbName.
     */
    final public String dbType;

    private String urlPattern;

    final public String driverClass;
    final public String helpUrl;
    private boolean enabled = true;
    private boolean authenticate = true;

    /**
     * driverClass, dbType and urlPattern are required; helpUrl may be null.
     */
    public DriverConnection(String driverClass, String dbType, String urlPattern, String helpUrl) {
        if (driverClass == null || dbType == null || urlPattern == null) {
            throw new NullPointerException("JdbcURL class initialized with null parameters");
        }
        this.dbType = dbType;
        this.urlPattern = urlPattern;
        this.driverClass = driverClass;
        this.helpUrl = helpUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * False for drivers that connect without a user and password, which are then not passed on.
     */
    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }

    public boolean isAuthenticate() {
        return authenticate;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String jdbcUrlPattern ) {
        this.urlPattern = jdbcUrlPattern;
    }

    public String toString() {
        return driverClass+" "+urlPattern;
    }


    /**
     * Placeholders match regardless of case, so <HOST> is replaced as well.
     */
    private final static Pattern hostPattern = Pattern.compile("<host>", Pattern.CASE_INSENSITIVE);
    private final static Pattern portPattern = Pattern.compile("<port>", Pattern.CASE_INSENSITIVE);
    private final static Pattern userPattern = Pattern.compile("<user>", Pattern.CASE_INSENSITIVE);
    private final static Pattern passwordPattern = Pattern.compile("<password>", Pattern.CASE_INSENSITIVE);
    private final static Pattern filePattern = Pattern.compile("<file>", Pattern.CASE_INSENSITIVE);
    private final static Pattern folderPattern = Pattern.compile("<folder>", Pattern.CASE_INSENSITIVE);
    private final static Pattern dbPattern = Pattern.compile("<db>", Pattern.CASE_INSENSITIVE);
    private final static Pattern paramPattern = Pattern.compile("<param>", Pattern.CASE_INSENSITIVE);

    /**
     * Replaces the placeholders of the URL pattern with the given values.
     */
    public String expandUrl(String host, int port, String db, String param, String user, String password) {
        String url = urlPattern;
        if (db != null) {
            // Every "./" in db, not only a leading one, is replaced by the application folder
            // path, with "/C:" first turned into "C:". quoteReplacement keeps backslashes in that
            // path from being read as group references.
            String appDirStr = Logger.appDir.getPath().replaceAll("/C:", "C:");
            if (db.startsWith("./")) {
                db = db.replaceAll("\\./", Matcher.quoteReplacement(appDirStr));
            }
        }
        // A null host becomes an empty string. quoteReplacement keeps "$" and "\" literal, so a
        // password such as "a$1" goes into the URL unchanged.
        url = hostPattern.matcher(url).replaceAll(Matcher.quoteReplacement(host != null ? host : ""));
        url = dbPattern.matcher(url).replaceAll(Matcher.quoteReplacement(db != null ? db : ""));
        url = filePattern.matcher(url).replaceAll(Matcher.quoteReplacement(db != null ? db : ""));
        url = folderPattern.matcher(url).replaceAll(Matcher.quoteReplacement(db != null ? db : ""));
        // The port is written as a decimal number, so 0 gives "0".
        url = portPattern.matcher(url).replaceAll("" + port);
        // Unlike the other values, a null param is written as the text "null".
        url = paramPattern.matcher(url).replaceAll(Matcher.quoteReplacement("" + param));
        url = userPattern.matcher(url).replaceAll(Matcher.quoteReplacement(user != null ? user : ""));
        url = passwordPattern.matcher(url).replaceAll(Matcher.quoteReplacement(password != null ? password : ""));
        return url;
    }


    /**
     * With matches(), the leading and trailing .* turn each pattern into a "contains this
     * placeholder, any case" test.
     */
    private final static Pattern containsHostPattern = Pattern.compile(".*<host>.*", Pattern.CASE_INSENSITIVE);
    private final static Pattern containsPortPattern = Pattern.compile(".*<port>.*", Pattern.CASE_INSENSITIVE);
    private final static Pattern containsFilePattern = Pattern.compile(".*<file>.*", Pattern.CASE_INSENSITIVE);
    private final static Pattern containsFolderPattern = Pattern.compile(".*<folder>.*", Pattern.CASE_INSENSITIVE);
    private final static Pattern containsDbPattern = Pattern.compile(".*<db>.*", Pattern.CASE_INSENSITIVE);
    private final static Pattern containsParamPattern = Pattern.compile(".*<param>.*", Pattern.CASE_INSENSITIVE);

    public boolean hasHost() {
        return containsHostPattern.matcher(urlPattern).matches();
    }

    public boolean hasPort() {
        return containsPortPattern.matcher(urlPattern).matches();
    }

    public boolean hasParam() {
        return containsParamPattern.matcher(urlPattern).matches();
    }

    public boolean needsPath() {
       return  containsDbPattern.matcher(urlPattern).matches() || containsFilePattern.matcher(urlPattern).matches() || containsFolderPattern.matcher(urlPattern).matches();
    }

    public boolean hasFile() {
        return containsFilePattern.matcher(urlPattern).matches();
    }

    public boolean hasFolder() {
        return containsFolderPattern.matcher(urlPattern).matches();
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public boolean isNamed( String name ){
        return dbType.equalsIgnoreCase( name );
    }
}
