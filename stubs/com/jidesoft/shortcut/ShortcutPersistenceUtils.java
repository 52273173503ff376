package com.jidesoft.shortcut;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for JIDE's commercial ShortcutPersistenceUtils (not on any registry): reads and writes
 * the schemas of a ShortcutSchemaManager as XML:
 * {@code <shortcut-schemas active=".."><schema name=".." parent=".."><action id="command">
 * <keyboard-shortcut name=".." first-keystroke="ctrl pressed S" second-keystroke=".."/></action>
 * </schema></shortcut-schemas>}, key strokes written as {@link KeyStroke#toString()} gives them.
 * Only the commands a schema defines itself are written.
 */
public class ShortcutPersistenceUtils {

    private static final String[] KEYSTROKE_ATTRIBUTES = {"first-keystroke", "second-keystroke"};

    private ShortcutPersistenceUtils() {
    }

    /**
     * Adds the schemas read to the manager, replacing the shortcuts of a schema it already has,
     * and makes the active schema the one named in the file.
     */
    public static void load(ShortcutSchemaManager manager, InputStream in) throws IOException {
        Document document;
        try (InputStream input = in) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
        Element root = document.getDocumentElement();
        NodeList schemaElements = root.getElementsByTagName("schema");
        for (int s = 0; s < schemaElements.getLength(); s++) {
            Element schemaElement = (Element) schemaElements.item(s);
            ShortcutSchema schema = manager.getShortcutSchema(schemaElement.getAttribute("name"));
            if (schema == null) {
                schema = new ShortcutSchema(schemaElement.getAttribute("name"));
                manager.addShortcutSchema(schema);
            }
            NodeList actions = schemaElement.getElementsByTagName("action");
            for (int a = 0; a < actions.getLength(); a++) {
                Element action = (Element) actions.item(a);
                NodeList shortcutElements = action.getElementsByTagName("keyboard-shortcut");
                Shortcut[] shortcuts = new Shortcut[shortcutElements.getLength()];
                for (int k = 0; k < shortcutElements.getLength(); k++) {
                    Element shortcutElement = (Element) shortcutElements.item(k);
                    KeyboardShortcut shortcut = new KeyboardShortcut();
                    for (String attribute : KEYSTROKE_ATTRIBUTES) {
                        if (shortcutElement.hasAttribute(attribute)) {
                            shortcut.addKeyStroke(KeyStroke.getKeyStroke(shortcutElement.getAttribute(attribute)));
                        }
                    }
                    if (shortcutElement.hasAttribute("name")) {
                        shortcut.setName(shortcutElement.getAttribute("name"));
                    }
                    shortcuts[k] = shortcut;
                }
                schema.setShortcuts(action.getAttribute("id"), shortcuts);
            }
        }
        for (int s = 0; s < schemaElements.getLength(); s++) {
            Element schemaElement = (Element) schemaElements.item(s);
            if (schemaElement.hasAttribute("parent")) {
                manager.getShortcutSchema(schemaElement.getAttribute("name")).setParent(manager.getShortcutSchema(schemaElement.getAttribute("parent")));
            }
        }
        if (root.hasAttribute("active")) {
            manager.setActiveShortcutSchemaName(root.getAttribute("active"));
        }
    }

    public static void save(ShortcutSchemaManager manager, OutputStream out) throws IOException {
        try (OutputStream output = out) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("shortcut-schemas");
            if (manager.getActiveShortcutSchemaName() != null) {
                root.setAttribute("active", manager.getActiveShortcutSchemaName());
            }
            document.appendChild(root);
            for (ShortcutSchema schema : manager.getShortcutSchemas()) {
                Element schemaElement = document.createElement("schema");
                schemaElement.setAttribute("name", schema.getName());
                if (schema.getParent() != null) {
                    schemaElement.setAttribute("parent", schema.getParent().getName());
                }
                root.appendChild(schemaElement);
                for (Iterator<String> commands = schema.getCommands(); commands.hasNext(); ) {
                    String command = commands.next();
                    if (!schema.isDefined(command)) {
                        continue;
                    }
                    Element action = document.createElement("action");
                    action.setAttribute("id", command);
                    schemaElement.appendChild(action);
                    for (Shortcut shortcut : schema.getShortcuts(command)) {
                        if (shortcut instanceof KeyboardShortcut) {
                            KeyboardShortcut keyboardShortcut = (KeyboardShortcut) shortcut;
                            Element shortcutElement = document.createElement("keyboard-shortcut");
                            if (keyboardShortcut.getName() != null) {
                                shortcutElement.setAttribute("name", keyboardShortcut.getName());
                            }
                            KeyStroke[] keyStrokes = keyboardShortcut.getKeyStrokes();
                            for (int k = 0; k < keyStrokes.length && k < KEYSTROKE_ATTRIBUTES.length; k++) {
                                shortcutElement.setAttribute(KEYSTROKE_ATTRIBUTES[k], keyStrokes[k].toString());
                            }
                            action.appendChild(shortcutElement);
                        }
                    }
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(output));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
    }
}
