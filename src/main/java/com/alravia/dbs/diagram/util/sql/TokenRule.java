package com.alravia.dbs.diagram.util.sql;

import javax.swing.text.MutableAttributeSet;

/**
 * A rule for specifying what kind of tokens to highlight in what way.
 * Each rule has a start marker, an optional end marker and the attributes to apply.
 */
public class TokenRule {

    // Rule info

    public final String text;
    public final int length;
    public final String endMarker;
    public final int endMarkerLength;
    public final MutableAttributeSet attributes;
    public final boolean ignoreCase;


    /**
     * Define a rule using the specified start
     * and optional end markers with the given attributes.
     *
     * @param text        the start marker of the token
     * @param endMarker   optional end marker
     * @param attributes  specify the highlighting to be used
     * @param ignoreCase  whether case is ignored when looking for the markers
     */

    public TokenRule(char text, char endMarker, MutableAttributeSet attributes, boolean ignoreCase) {
        // A char marker becomes a one-character string, so the end marker here is never null.
        this(text + "", endMarker + "", attributes, ignoreCase);
    }

    /**
     * The end marker may be null, meaning the token has only a start marker; the start marker must
     * not be null.
     */
    public TokenRule(String text, String endMarker, MutableAttributeSet attributes, boolean ignoreCase) {
        this.text = text;
        this.length = text.length();
        this.endMarker = endMarker;
        // A null end marker is recorded as length 0, so callers can test the length instead of
        // checking for null.
        this.endMarkerLength = (endMarker == null) ? 0 : endMarker.length();
        this.attributes = attributes;
        this.ignoreCase = ignoreCase;
    }
}
