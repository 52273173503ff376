/*
 * Wraps SQL text that may hold braced marker keys; replaceMarker replaces them in place and
 * returns the same object for chaining.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;

import java.util.regex.Matcher;

public class Expression {

    private String text;

    public Expression(final String text) {
        // Null becomes an empty string, so count is 0 and isValid is false for it.
        this.text = text != null ? text : "";
    }

    public boolean isResolved() {
        return false;
    }

    public int count() {
        return text != null && text.length() > 0 ? 1 : 0;
    }

    public boolean isValid() {
        return !TextUtils.isBlank(text);
    }

    public Expression replaceMarker(final SqlKey key, final Object value) {
        if (key != null && text != null) {
            // quoteReplacement keeps $ and backslash in the value literal, and a null value
            // removes the marker.
            this.text = text.replaceAll(key.toBracedPattern(), value != null ? Matcher.quoteReplacement(String.valueOf(value)) : "");
        }
        return this;
    }

    public boolean contains(final SqlKey marker) {
        return marker != null && text != null && text.indexOf(marker.toString()) > -1;
    }


    @Override
    public String toString() {
        return text;
    }
}
