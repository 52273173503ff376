package com.jidesoft.editor.tokenmarker;

/**
 * Stand-in for JIDE's commercial Token (not on any registry): one stretch of a line as a
 * {@link TokenMarker} classifies it; the tokens of a line form a list through {@link #next}.
 */
public class Token {

    /** Plain text. */
    public static final byte NULL = 0;
    public static final byte COMMENT1 = 1;
    public static final byte COMMENT2 = 2;
    /** String literal. */
    public static final byte LITERAL1 = 3;
    /** Character or quoted-name literal. */
    public static final byte LITERAL2 = 4;
    public static final byte LABEL = 5;
    public static final byte KEYWORD1 = 6;
    public static final byte KEYWORD2 = 7;
    public static final byte KEYWORD3 = 8;
    public static final byte OPERATOR = 9;
    public static final byte INVALID = 10;
    /** Number of token ids, which are 0 to ID_COUNT - 1. */
    public static final byte ID_COUNT = 11;

    /** Number of characters of the stretch. */
    public int length;
    public byte id;
    /** The following token of the line, or null after the last one. */
    public Token next;

    public Token(int length, byte id) {
        this.length = length;
        this.id = id;
    }
}
