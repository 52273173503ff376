/*
 * Kinds of editor line that the statement scans test: empty, text ending in a delimiter, text
 * without one, or comment; the predicates group them for those scans.
 */
package com.alravia.dbs.sql.statement;

public enum LineKind {
    empty, delimited_text, undelimited_text, comment;

    public boolean isText() {
        return this == undelimited_text || this == delimited_text;
    }

    public boolean isEmpty() {
        return this == empty;
    }

    public boolean isDelimited() {
        return this == delimited_text;
    }

    /**
     * A comment or an undelimited line lets a block run on to the next line; an empty or delimited
     * line ends it.
     */
    public boolean continuesStatement() {
        return this == undelimited_text || this == comment;
    }

    public boolean isBlankOrComment() {
        return this == empty || this == comment;
    }
}
