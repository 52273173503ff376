package com.alravia.dbs.diagram.util.sql;

/**
 * A token describing the type of token, its text and its location (line, start and end).
 */
class Token {

    public TokenType type;
    public String text;
    public int line;
    public int start;
    public int end;

    /**
     * Overwrites every field and returns this, so one instance can be reused for each token.
     */
    Token update(TokenType type, String text, int line, int start, int end) {
        this.type = type;
        this.text = text;
        this.line = line;
        this.start = start;
        this.end = end;
        return this;
    }

    @Override
    public String toString() {
        return "'" + text + "'" + "\t\t\t[ " + type + " line:" + line + " start:" + start + " end:" + end + "]";
    }
}
