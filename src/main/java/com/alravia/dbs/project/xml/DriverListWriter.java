package com.alravia.dbs.project.xml;

import com.alravia.dbs.diagram.util.common.XmlEscape;
import com.alravia.dbs.rdbms.connect.config.DriverConnection;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the driver list in the form DriverXmlReader reads: one database element per database
 * type, holding a driver element for each of its driver classes and URL patterns.
 */
public class DriverListWriter {

    private DriverListWriter() {
    }

    /**
     * The entries must be DriverConnection objects; databases keep the order in which they first
     * appear in the list. The writer is closed at the end.
     */
    public static void writeDrivers(List drivers, Writer out) throws IOException {
        Map<String, List<DriverConnection>> byDatabase = new LinkedHashMap<>();
        for (Object driver : drivers) {
            DriverConnection connection = (DriverConnection) driver;
            byDatabase.computeIfAbsent(connection.dbType, k -> new ArrayList<>()).add(connection);
        }
        try {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            out.write("<" + DriverTag.drivers + ">\n");
            for (Map.Entry<String, List<DriverConnection>> entry : byDatabase.entrySet()) {
                out.write("\t<" + DriverTag.database + " " + DriverTag.name + "=\"" + XmlEscape.escape(entry.getKey()) + "\">\n");
                for (DriverConnection connection : entry.getValue()) {
                    // The reader turns the braces back into the angle brackets of the placeholders.
                    String url = connection.getUrlPattern().replace('<', '{').replace('>', '}');
                    out.write("\t\t<" + DriverTag.driver + " " + DriverTag.cls + "=\"" + XmlEscape.escape(connection.driverClass) + "\" "
                            + DriverTag.url + "=\"" + XmlEscape.escape(url) + "\"");
                    if (connection.helpUrl != null) {
                        out.write(" " + DriverTag.inst_label + "=\"" + XmlEscape.escape(connection.helpUrl) + "\"");
                    }
                    if (!connection.isAuthenticate()) {
                        out.write(" " + DriverTag.authenticate + "=\"false\"");
                    }
                    out.write("/>\n");
                }
                out.write("\t</" + DriverTag.database + ">\n");
            }
            out.write("</" + DriverTag.drivers + ">\n");
        } finally {
            out.close();
        }
    }
}
