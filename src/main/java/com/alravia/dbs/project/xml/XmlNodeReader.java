/*
 * Helpers that read text and typed attribute values from W3C DOM nodes; subclasses call them while
 * walking a parsed document. Attribute names are taken as any object and looked up by their
 * toString() form, and absent values map to null, -1, false or a caller-given default.
 */
package com.alravia.dbs.project.xml;

import org.w3c.dom.Node;

public class XmlNodeReader {

    /**
     * Scans every child and returns the first CDATA section found; only if none exists does it
     * return the first child's value, or null for an element with no children.
     */
    protected String getNodeText(Node node) {

        // A CDATA section takes precedence over the first child's value
        for (int j = 0; j < node.getChildNodes().getLength(); j++) {
            Node nestedNode = node.getChildNodes().item(j);
            if (nestedNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                return nestedNode.getNodeValue();
            }
        }

        Node firstChild = node.getFirstChild();
        if (firstChild == null) {
            return null;
        }
        return firstChild.getNodeValue();
    }

    protected String getAttribute(Node node, Object name) {
        if (!node.hasAttributes()) return null;
        Node attr = node.getAttributes().getNamedItem(name.toString());
        if (attr != null) {
            return attr.getNodeValue();
        }
        return null;
    }

    /**
     * A missing attribute gives -1, as does a literal "-1". For example "#ff" yields 255 and "12"
     * yields 12, while non-numeric text throws NumberFormatException.
     */
    protected int getIntAttribute(Node node, Object name) {
        if (!node.hasAttributes()) return -1;
        Node attr = node.getAttributes().getNamedItem(name.toString());
        String value;
        if (attr != null && (value = attr.getNodeValue()) != null) {
            // Values starting with '#' are read as hexadecimal
            if(value.startsWith("#")) {
                return Integer.parseInt(value.substring(1), 16);
            } else {
                return Integer.parseInt(attr.getNodeValue());
            }
        }
        return -1;
    }

    protected boolean hasAttribute(Node node, Object name) {
        return node.hasAttributes() && node.getAttributes().getNamedItem(name.toString()) != null;
    }


    /**
     * The primary name wins whenever present, so the fallback is read only when it is absent.
     */
    protected int getIntAttributeWithFallback(Node node, Object name, Object fallbackName) {
        if (!node.hasAttributes()) return -1;
        Node attr = node.getAttributes().getNamedItem(name.toString());
        if (attr != null){
            return Integer.parseInt(attr.getNodeValue());
        }
        attr = node.getAttributes().getNamedItem(fallbackName.toString());
        if (attr != null) {
            return Integer.parseInt(attr.getNodeValue());
        }
        return -1;
    }

    /**
     * "y" or "true" in any case count as set; any other value, such as "yes", is false.
     */
    protected boolean getFlagAttribute(Node node, Object name) {
        if (!node.hasAttributes()) return false;
        Node attr = node.getAttributes().getNamedItem(name.toString());
        return (attr != null) && ("y".equalsIgnoreCase(attr.getNodeValue()) || "true".equalsIgnoreCase(attr.getNodeValue()));
    }

    /**
     * Only "true" in any case is true; a present attribute with another value gives false, not
     * defaultValue.
     */
    protected boolean getBooleanAttribute(Node node, Object name, boolean defaultValue) {
        if (!node.hasAttributes()) return defaultValue;
        Node attr = node.getAttributes().getNamedItem(name.toString());
        if (attr == null) return defaultValue;
        return "true".equalsIgnoreCase(attr.getNodeValue());
    }


}
