package com.alravia.dbs.forms.model.actors;

/**
 * Collects the lines of an HTML page, each indented by the depth of its element.
 */
public class IndentedWriter {

    private final StringBuilder sb = new StringBuilder();
    private int depth = 0;

    /** One level deeper. */
    public void indent() {
        depth++;
    }

    /** One level back. */
    public void outdent() {
        depth = Math.max(0, depth - 1);
    }

    public IndentedWriter println(String line) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(line).append('\n');
        return this;
    }

    public static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
