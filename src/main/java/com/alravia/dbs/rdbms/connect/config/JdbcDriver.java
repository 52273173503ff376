/*
 * Pairs a DriverConnection with a driver file and its major and minor version. loadDriver creates
 * the java.sql.Driver through a URLClassLoader over that file's folder, and caches the instance so
 * later calls reuse it and its class loader.
 */
package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.deadlock.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.SQLException;

public class JdbcDriver {
    public final DriverConnection jdbcUrl;
    public final File driverFile;
    public final int majorVersion;
    public final int minorVersion;

    private Driver driver;

    public JdbcDriver(DriverConnection jdbcUrl, File driverFile, int majorVersion, int minorVersion) {
        this.jdbcUrl = jdbcUrl;
        this.driverFile = driverFile;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }
    public String getDbName() {
        return jdbcUrl.dbType;
    }

    public boolean matchesDbName(String dbName) {
        return getDbName().equalsIgnoreCase(dbName);
    }

    public String toString() {
        return jdbcUrl.driverClass + " ( " + driverFile.getName() + ") " + jdbcUrl.getUrlPattern();
    }

    public Driver loadDriver() throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        if (driver == null) {
            // resolve("./") gives the folder that holds driverFile. Every file in that folder goes
            // on the class path, so libraries next to the driver can be loaded too.
            File[] files = new File(driverFile.toURI().resolve("./")).listFiles();
            if (files == null) {
                throw new SQLException("Missing database driver");
            }
            URL[] urls = new URL[files.length];
            int i = 0;
            for (File file : files) {
                try {
                    // A malformed URL is only logged. i still advances, so that slot stays null.
                    urls[i] = file.toURI().toURL();
                } catch (MalformedURLException e) {
                   Logger.logFailure(e);
                }
                i++;
            }
            URLClassLoader cl = new URLClassLoader(urls);
            // The class is looked up by the name from the DriverConnection.
            Class driverClass = cl.loadClass(jdbcUrl.driverClass);
            if ( driverClass==null ) {
                throw new SQLException("Cannot load the driver");
            }
            driver = (Driver) driverClass.newInstance();
            if ( driver==null ) {
                throw new SQLException("Cannot instantiate the driver");
            }
        }
        return driver;
    }
}
