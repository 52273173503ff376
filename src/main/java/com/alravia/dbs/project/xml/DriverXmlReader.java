/*
 * Parses a driver XML stream into DriverConnection objects at construction time, walking the DOM
 * depth-first from the root element. A database element records its name in currentDatabase, and
 * each driver element nested directly in it becomes a connection tagged with that name. Results go
 * into a static list, so every reader instance adds to and returns the same collection.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.rdbms.connect.config.DriverConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads database driver definitions from an XML stream.
 */

public class DriverXmlReader extends XmlNodeReader {

    private static final ArrayList drivers = new ArrayList();

    public DriverXmlReader(InputStream is) throws IOException, ParserConfigurationException, SAXException {

        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // external entities and external DTDs are not resolved
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        final DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(is);
        Element elem = doc.getDocumentElement();

        readNode(elem, DriverTag.drivers);
    }

    /**
     * Holds the last database name seen; driver elements read later in document order use it.
     */
    String currentDatabase = null;

    private void readNode(Node node, DriverTag parentTag) {
        final short type = node.getNodeType();
        if (type == Node.COMMENT_NODE || type == Node.PROCESSING_INSTRUCTION_NODE
                || type == Node.CDATA_SECTION_NODE) {
            return;
        }
        String name = node.getNodeName();

        // DOM names text nodes #text, so stripping the hash maps them to DriverTag.text; any other
        // name missing from DriverTag makes valueOf throw IllegalArgumentException.
        if (name.startsWith("#")) {
            name = name.substring(1);
        }
        DriverTag tag = DriverTag.valueOf(name);

        // Only the parent's tag decides what an element means, so database and driver elements are
        // acted on only at those nesting levels.
        switch (parentTag) {

            case drivers:

                switch (tag) {
                    case database:
                        currentDatabase = getAttribute(node, DriverTag.name);
                        break;
                }
                break;

            case database:

                switch (tag) {
                    case driver:
                        // url placeholders are written with braces in the file
                        String c = getAttribute(node, DriverTag.url);
                        // Example: //{host}:{port}/{db} becomes //<host>:<port>/<db>.
                        c = c.replaceAll("\\{", "<");
                        c = c.replaceAll("\\}", ">");
                        DriverConnection drc = new DriverConnection(getAttribute(node, DriverTag.cls), currentDatabase, c, getAttribute(node, DriverTag.inst_label));
                        // true is passed as the fallback value for the authenticate attribute.
                        boolean b = getBooleanAttribute(node, DriverTag.authenticate, true);
                        drc.setAuthenticate(b);
                        drivers.add(drc);
                        break;
                }
                break;
        }

        // Children are visited with this node's tag as their parent, including whitespace text
        // nodes, which map to text and do nothing.
        final NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            readNode(nodes.item(i), tag);
        }
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public Collection getDrivers() {
        return drivers;
    }
}
