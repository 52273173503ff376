package com.alravia.dbs.diagram.util.common;

/**
 * Escapes text for XML and HTML, in element content and in single- or double-quoted attributes.
 */
public final class XmlEscape {

    private XmlEscape() {
    }

    /**
     * A null text gives an empty string, so optional values can be written without a check.
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
