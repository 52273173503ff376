package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.deadlock.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JDBC drivers available for one database. The jars sit in the database's folder under the
 * user drivers folder and under the application drivers folder; each driver class of the driver
 * list for this database is paired with every jar that holds it.
 */
public class BalloonPanel {

    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d{1,9})(?:\\.(\\d{1,9}))?");

    final String dbName;

    public BalloonPanel(String dbName) {
        this.dbName = dbName;
    }

    /**
     * The user folder is searched before the application folder, so a driver the user added comes
     * first, and hides a jar of the same name in the application folder.
     */
    public List listDrivers() {
        List drivers = new ArrayList();
        Set<String> listed = new HashSet<>();
        for (File folder : new File[]{findFolder(Logger.driversDir), findFolder(Logger.appDriversDir)}) {
            File[] jars = folder != null ? folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar")) : null;
            if (jars == null) {
                continue;
            }
            for (File jar : jars) {
                if (listed.add(jar.getName())) {
                    addDriversOfJar(jar, drivers);
                }
            }
        }
        return drivers;
    }

    /**
     * The folder is named after the database; a folder whose name differs only in case is taken
     * when there is no exact match.
     */
    private File findFolder(URI driversDir) {
        if (driversDir == null) {
            return null;
        }
        File root = new File(driversDir);
        File folder = new File(root, dbName);
        if (folder.isDirectory()) {
            return folder;
        }
        File[] folders = root.listFiles(File::isDirectory);
        if (folders != null) {
            for (File candidate : folders) {
                if (candidate.getName().equalsIgnoreCase(dbName)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private void addDriversOfJar(File jar, List drivers) {
        try (JarFile jarFile = new JarFile(jar)) {
            int[] version = readVersion(jarFile.getManifest());
            for (Object info : DriverRegistry.getDriverInfos()) {
                DriverConnection connection = (DriverConnection) info;
                if (connection.isNamed(dbName) && jarFile.getEntry(connection.driverClass.replace('.', '/') + ".class") != null) {
                    drivers.add(new JdbcDriver(connection, jar, version[0], version[1]));
                }
            }
        } catch (IOException ex) {
            Logger.logErrorWithThrowable("Cannot read driver file " + jar, ex);
        }
    }

    /**
     * Major and minor version from the jar manifest, or 0.0 when it names none.
     */
    private static int[] readVersion(Manifest manifest) {
        if (manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            for (String key : new String[]{"Implementation-Version", "Bundle-Version", "Specification-Version"}) {
                String value = attributes.getValue(key);
                if (value != null) {
                    Matcher matcher = VERSION_PATTERN.matcher(value);
                    if (matcher.find()) {
                        return new int[]{Integer.parseInt(matcher.group(1)), matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 0};
                    }
                }
            }
        }
        return new int[]{0, 0};
    }
}
