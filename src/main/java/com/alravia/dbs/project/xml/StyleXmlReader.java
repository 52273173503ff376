/*
 * Parses a style XML document into a DOM in the constructor and then walks it recursively,
 * resolving each element's name attribute through findNode on the current PreferenceGroup and
 * copying the element's attributes into the setting found. Folder elements switch the lookup scope
 * to the matching group before their children are read, so the nesting of folders in the file has
 * to follow the nesting of groups in the tree. Leaf elements never recurse, and a lookup that
 * finds nothing or a setting of another type is passed over silently. The tree is therefore
 * changed as soon as a reader is constructed, with no further call needed.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.preferences.BackgroundImageSetting;
import com.alravia.dbs.preferences.BooleanSetting;
import com.alravia.dbs.preferences.ChoicePreference;
import com.alravia.dbs.preferences.ColorSetting;
import com.alravia.dbs.preferences.FontPreference;
import com.alravia.dbs.preferences.GradientPreference;
import com.alravia.dbs.preferences.IntPreference;
import com.alravia.dbs.preferences.PreferenceGroup;
import com.alravia.dbs.preferences.StringPreference;
import com.alravia.dbs.preferences.TextStylePreference;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Applies a style XML document onto an existing preference tree; it only updates settings that are
 * already there and never creates new ones.
 */
public class StyleXmlReader extends XmlNodeReader {

    /**
     * The root group is the scope for names on the outermost element; nothing is read from the
     * stream until the factory is configured.
     */
    public StyleXmlReader(PreferenceGroup root, InputStream is) throws IOException, ParserConfigurationException, SAXException {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // external entities and external DTDs are not resolved
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        final DocumentBuilder db = dbf.newDocumentBuilder();
        // Malformed input fails here with SAXException and read errors with IOException, before
        // any setting has been touched, because the walk only starts after parsing completes.
        Document doc = db.parse(is);
        Element elem = doc.getDocumentElement();

        // The root element is handled like any other element, so it is normally a folder whose
        // name attribute is looked up through root.findNode.
        readNode(elem, root);
    }

    /**
     * Each element name must be a StyleTag constant, otherwise valueOf throws
     * IllegalArgumentException and reading stops. Text nodes are skipped only inside folders, so
     * the root must itself be a known element.
     */
    private void readNode(Node node, PreferenceGroup parent) {
        String name = node.getNodeName();

        // Strips the leading hash from DOM names such as a text node's name, so such nodes are
        // mapped by the same valueOf lookup.
        if (name.startsWith("#")) {
            name = name.substring(1);
        }
        // valueOf matches the exact constant name, so a differently cased element such as Folder
        // throws instead of being ignored.
        StyleTag tag = StyleTag.valueOf(name);
        // There is no default case: a StyleTag constant used only as an attribute name, such as
        // name or value, matches nothing here and is dropped together with everything inside it.
        switch (tag) {
            case folder:
                // A folder with no matching group, or one naming a non-group, is skipped together
                // with all its children.
                TreeNode g = parent.findNode(getAttribute(node, StyleTag.name));
                // Children are resolved against g instead of parent, so the same setting name can
                // appear under different folders without clashing.
                if (g instanceof PreferenceGroup) {
                    NodeList nodes = node.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node n = nodes.item(i);
                        // Whitespace, CDATA and comments between elements are skipped here
                        // because they are not style elements.
                        if (n.getNodeType() != Node.CDATA_SECTION_NODE && n.getNodeType() != Node.TEXT_NODE
                                && n.getNodeType() != Node.COMMENT_NODE
                                && n.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE) {
                            readNode(nodes.item(i), (PreferenceGroup) g);
                        }
                    }
                }
                break;
            case bool:
                TreeNode bp = parent.findNode(getAttribute(node, StyleTag.name));
                // Each leaf case follows one pattern: look up by name, check the concrete setting
                // type, then set the value; a type mismatch leaves the setting as it was.
                if (bp instanceof BooleanSetting) {
                    ((BooleanSetting) bp).setValue(getFlagAttribute(node, StyleTag.value));
                }
                break;
            case color:
                TreeNode color = parent.findNode(getAttribute(node, StyleTag.name));
                // The integer is packed RGB with alpha forced opaque, e.g. 16711680 is 0xFF0000,
                // giving red 255, green 0, blue 0.
                if (color instanceof ColorSetting) {
                    ((ColorSetting) color).setColor(new Color(getIntAttribute(node, StyleTag.color)));
                }
                break;
            case font:
                TreeNode fontNode = parent.findNode(getAttribute(node, StyleTag.name));
                // Family, size and bold are all written together, so a font element replaces all
                // three rather than only the attributes it carries.
                if (fontNode instanceof FontPreference) {
                    FontPreference font = (FontPreference) fontNode;
                    font.setFamily(getAttribute(node, StyleTag.family));
                    font.setSize(getIntAttribute(node, StyleTag.size));
                    font.setBold(getFlagAttribute(node, StyleTag.bold));
                }
                break;
            case integer:
                TreeNode integer = parent.findNode(getAttribute(node, StyleTag.name));
                if (integer instanceof IntPreference) {
                    ((IntPreference) integer).setValue(getIntAttribute(node, StyleTag.value));
                }
                break;
            case list:
                TreeNode list = parent.findNode(getAttribute(node, StyleTag.name));
                // The stored number is a position in the choice list, not the choice's text.
                if (list instanceof ChoicePreference) {
                    ((ChoicePreference) list).setSelectedIndex(getIntAttribute(node, StyleTag.value));
                }
                break;
            case gradient:
                TreeNode gradientNode = parent.findNode(getAttribute(node, StyleTag.name));
                if (gradientNode instanceof GradientPreference) {
                    GradientPreference gradient = (GradientPreference) gradientNode;
                    // All four color attributes are read for every gradient element and each is
                    // decoded as packed RGB like the color case.
                    gradient.setColor1(new Color(getIntAttribute(node, StyleTag.color1)));
                    gradient.setColor2(new Color(getIntAttribute(node, StyleTag.color2)));
                    gradient.setColor3(new Color(getIntAttribute(node, StyleTag.color3)));
                    gradient.setColor4(new Color(getIntAttribute(node, StyleTag.color4)));
                }
                break;
            case style:
                TreeNode styleNode = parent.findNode(getAttribute(node, StyleTag.name));
                if (styleNode instanceof TextStylePreference) {
                    TextStylePreference style = (TextStylePreference) styleNode;
                    // Text styles take their color from the foreground attribute, not from color,
                    // so a style element with only color is not read as intended.
                    style.setColor(new Color(getIntAttribute(node, StyleTag.foreground)));
                    style.setBold(getFlagAttribute(node, StyleTag.bold));
                    style.setItalic(getFlagAttribute(node, StyleTag.italic));
                }
                break;
            case text:
                TreeNode text = parent.findNode(getAttribute(node, StyleTag.name));
                if (text instanceof StringPreference) {
                    ((StringPreference) text).setValue(getAttribute(node, StyleTag.value));
                }
                break;
            case background:
                TreeNode bgrNode = parent.findNode(getAttribute(node, StyleTag.name));
                if (bgrNode instanceof BackgroundImageSetting) {
                    BackgroundImageSetting bgr = (BackgroundImageSetting) bgrNode;
                    // A color attribute takes precedence over file; with neither attribute present
                    // the setting is left unchanged.
                    if (hasAttribute(node, StyleTag.color)) {
                        bgr.setColor(new Color(getIntAttribute(node, StyleTag.color)));
                        // The color branch turns image use off and the file branch turns it on, so
                        // the flag matches whichever attribute was applied.
                        bgr.setUseImage(false);
                    } else if (hasAttribute(node, StyleTag.file)) {
                        bgr.setImageFile(getAttribute(node, StyleTag.file));
                        bgr.setUseImage(true);
                    }
                }
                break;
        }
    }

}
