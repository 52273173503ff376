/*
 * Round-trip tests for two settings files: the driver list and the MySql dialect template. Each
 * test reads the shipped values, changes one of them and saves through the same call the program
 * uses. It then reads the saved file with a fresh reader and compares plain-text descriptions of
 * both sides. The `finally` blocks restore the changed value and delete the saved file, so the
 * shipped values stay in effect for other tests. The changed values contain "&", "<", a quote and
 * accented letters, and these must come back unchanged.
 */
package com.alravia.dbs.project.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverConnection;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsFilesTest {

    /**
     * The driver list shipped with the program is read at start; a changed URL pattern is saved as
     * the driver manager saves it, and the saved list reads back with the same entries.
     */
    @Test
    void driverListReadsBackAfterChange() throws Exception {
        // A copy, so that later reads of the registry cannot change the list being compared.
        List<DriverConnection> drivers = new ArrayList<>(DriverRegistry.getDriverInfos());
        assertEquals("jdbc:h2:<file>", find(drivers, "H2").getUrlPattern());
        DriverConnection mysql = find(drivers, "MySql");
        String pattern = mysql.getUrlPattern();
        try {
            // The suffix brings "&" and non-ASCII letters into the pattern, and both must survive
            // saving.
            mysql.setUrlPattern(pattern + "?useSSL=false&connectionAttributes=program:Dépôt");
            DriverRegistry.saveDrivers();
            List<Object> read = new ArrayList<>(new DriverXmlReader(new FileInputStream(Logger.driversXmlFile)).getDrivers());
            // the reader adds to the list it read at start, so the saved list is its tail
            List<Object> saved = read.subList(read.size() - drivers.size(), read.size());
            // Comparing description lines also compares the order of the entries.
            assertEquals(describe(drivers), describe(saved));
            assertEquals("jdbc:mysql://<host>:<port>/<db>?useSSL=false&connectionAttributes=program:Dépôt", find(saved, "MySql").getUrlPattern());
        } finally {
            mysql.setUrlPattern(pattern);
            // Deleting the saved list leaves the shipped one in effect.
            Files.deleteIfExists(Logger.driversXmlFile.toPath());
        }
    }

    /**
     * MySql's settings are read from the shipped file; changed, saved as the settings dialog saves
     * them and read again, they come back the same, data types with their JDBC codes.
     */
    @Test
    void rdbmsSettingsReadBackAfterChange() throws Exception {
        DatabaseDialect mysql = DatabaseNames.getTemplate("MySql");
        assertEquals(Types.INTEGER, mysql.getDataType("INT").getTypeCode());
        assertEquals(255, mysql.getDataType("VARCHAR").getDefaultLength());
        assertEquals("`", mysql.getQuotedNamesDelimiter());
        String storage = mysql.getTableStorage();
        // The added NUMERIC type, with default length 10 and precision 2, must also come back from
        // the saved file.
        DataType added = mysql.createDataType(Types.NUMERIC, "NUMERIC", DataSizeKind.DECIMAL);
        added.setDefaultLength(10);
        added.setDefaultPrecision(2);
        File saved = mysql.getTemplateSaveFile();
        try {
            // The storage clause holds a quote, "<", "&" and an accented letter.
            mysql.setTableStorage("ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='<café & co>'");
            DatabaseNames.saveTemplate(mysql);

            DatabaseDialect read = new DatabaseDialect("MySql");
            // The reader fills the fresh dialect as it is constructed.
            new SettingsReader(read, new FileInputStream(saved));
            assertEquals(describe(mysql), describe(read));
            assertEquals(Types.INTEGER, read.getDataType("INT").getTypeCode());
        } finally {
            mysql.setTableStorage(storage);
            // Removing the added type and restoring storage put the shared template back as it was
            // shipped.
            mysql.removeDataType(added);
            Files.deleteIfExists(saved.toPath());
        }
    }

    /**
     * Finds the first driver whose `dbType` equals the name; a missing one fails the test with
     * that name.
     */
    private static DriverConnection find(List<?> drivers, String database) {
        for (Object driver : drivers) {
            if (((DriverConnection) driver).dbType.equals(database)) {
                return (DriverConnection) driver;
            }
        }
        throw new AssertionError("no driver for " + database);
    }

    /**
     * One line per driver, joining the fields the saved file must keep; a difference in any field
     * shows in the failure message.
     */
    private static List<String> describe(List<?> drivers) {
        List<String> lines = new ArrayList<>();
        for (Object driver : drivers) {
            DriverConnection d = (DriverConnection) driver;
            lines.add(d.dbType + " " + d.driverClass + " " + d.getUrlPattern() + " " + d.helpUrl + " " + d.isAuthenticate());
        }
        return lines;
    }

    /**
     * The dialect's settings come first, then one line per data type with its name, JDBC code,
     * kind and default sizes.
     */
    private static List<String> describe(DatabaseDialect d) {
        List<String> lines = new ArrayList<>(List.of(d.getName(), d.getSystemDateFunction(), d.getSystemTimeFunction(),
                d.getSystemTimestampFunction(), d.getDateFormat(), d.getDatetimeFormat(), d.getTimestampFormat(),
                d.getStatementTerminator(), d.getQuotedNamesDelimiter(), d.getStringDelimiter(),
                String.valueOf(d.getQuotedNamesCase()), String.valueOf(d.getUnquotedNamesCase()), d.getTableStorage(),
                d.getIndexStorage(), d.getReservedKeywords(), String.valueOf(d.getEscapeChars())));
        for (DataType type : d.getDataTypes()) {
            lines.add(type + " " + type.getTypeCode() + " " + type.getKind() + " " + type.getDefaultLength() + " " + type.getDefaultPrecision());
        }
        return lines;
    }
}
