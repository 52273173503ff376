/*
 * One property hit: the property name as prefix, and a text excerpt whose matched span lies
 * between matchStart and matchEnd.
 */
package com.alravia.dbs.dialogs.search;

public class Match {

    public final String prefix;
    public final String text;
    private int matchStart;
    private int matchEnd;

    public Match(String prefix, String text, int matchStart, int matchEnd) {
        this.prefix = prefix;
        this.text = text;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPrefixHtml() {
        return "<html><span style='color:gray'>" + prefix;
    }

    /**
     * Offsets must satisfy 0 <= matchStart <= matchEnd <= text length; text "abcdef" with 2 and 4
     * bolds "cd".
     */
    public String getHighlightedHtml() {
        return "<html>" + text.substring(0, matchStart) + "<span style='color:blue;font-weight:bold'>" + text.substring(matchStart, matchEnd) + "</span>" + text.substring(matchEnd);
    }
}
