/*
 * Loads driver type descriptions (DriverConnection) from the drivers XML at class load. It reads
 * the user file if it exists and otherwise the application file. JdbcDriver entries for a database
 * name are built lazily: getDrivers and find call ensureLoaded, which asks a BalloonPanel to list
 * the drivers the first time a name is seen. loadDrivers can also be called directly to replace
 * all entries for a name.
 */
package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.xml.DriverListWriter;
import com.alravia.dbs.project.xml.DriverXmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DriverRegistry {

    /**
     * Names already loaded. contains is case-sensitive while driver matching is not, so "mysql"
     * and "MySql" each trigger their own load.
     */
    private final static CopyOnWriteArrayList loadedNames = new CopyOnWriteArrayList();

    /**
     * Copy-on-write lets loadDrivers remove entries inside its for-each loop, because the loop
     * walks a snapshot.
     */
    private final static CopyOnWriteArrayList driverEntries = new CopyOnWriteArrayList();
    private static final List driverInfos = new ArrayList();

    static {
        // On any failure, or if neither file exists, driverInfos stays empty and the error is only
        // logged.
        try {
            File driversXmlFile = Logger.driversXmlFile;
            if ( !driversXmlFile.exists() ){
                driversXmlFile =  Logger.appDriversXmlFile;
            }
            if ( driversXmlFile.exists() ){
                DriverXmlReader reader = new DriverXmlReader(new FileInputStream(driversXmlFile));
                driverInfos.addAll(reader.getDrivers());
            } else {
                Logger.logError("No drivers information could be load. Tried "+Logger.driversXmlFile.toURI()+" and "+Logger.appDriversXmlFile.toURI());
            }
        } catch (Exception ex) {
            Logger.logFailure(ex);
        }
    }
    public static List getDriverInfos() {
       return driverInfos;
    }

    /**
     * Always writes to the user drivers file, even when the list was read from the application
     * file.
     */
    public static void saveDrivers() throws IOException {
        DriverListWriter.writeDrivers(driverInfos, new FileWriter(Logger.driversXmlFile, StandardCharsets.UTF_8));
    }

    public static List getDriverNames() {
        List names = new ArrayList();
        for ( Object n : driverInfos) {
            names.add(((DriverConnection)n).dbType);
        }
        return names;
    }


    public static List getDrivers(String dbName) {
        ensureLoaded(dbName);
        List result = new ArrayList();
        for (Object driver : driverEntries) {
            if (((JdbcDriver) driver).matchesDbName(dbName)) {
                result.add(driver);
            }
        }
        return result;
    }

    /**
     * A driver of the right class whose file name equals fileName is returned at once, and so is
     * the first class match when fileName is null. Otherwise a class match is kept only if it is
     * the single one. For example, matches in a.jar and b.jar looked up with c.jar give countHits
     * 2, so the result is null.
     */
    public static JdbcDriver find(String dbName, String driverName, String fileName) {
        ensureLoaded(dbName);
        JdbcDriver result = null;
        int countHits = 0;
        for (Object objDriver : getDrivers(dbName)) {
            JdbcDriver d = (JdbcDriver) objDriver;
            if (d.matchesDbName(dbName) && d.jdbcUrl.driverClass.equalsIgnoreCase(driverName)) {
                if (fileName != null && !fileName.equals(d.driverFile.getName())) {
                    result = d;
                    countHits++;
                } else {
                    return d;
                }
            }
        }
        return countHits == 1 ? result : null;
    }

    private static void ensureLoaded(String dbName) {
        if (! loadedNames.contains(dbName)) {
            loadDrivers(dbName);
        }
    }

    /**
     * Drops the current entries for dbName and refills them from a new panel. This reloads even
     * names already loaded.
     */
    public static BalloonPanel loadDrivers(String dbName) {
        for (Object driverEntry : driverEntries) {
            if (((JdbcDriver) driverEntry).matchesDbName(dbName)) {
                driverEntries.remove(driverEntry);
            }
        }
        loadedNames.add(dbName);
        BalloonPanel panel = new BalloonPanel(dbName);
        driverEntries.addAll(panel.listDrivers());
        return panel;
    }


}
