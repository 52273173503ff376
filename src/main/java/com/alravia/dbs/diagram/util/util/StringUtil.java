package com.alravia.dbs.diagram.util.util;

import com.alravia.dbs.diagram.util.common.TextUtils;

/**
 * Helpers for names read from SQL text and from paths.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isBlank(text);
    }

    public static boolean isFilled(String text) {
        return TextUtils.isNotBlank(text);
    }

    /**
     * Takes one pair of quotes off a name: double quotes, back quotes or square brackets, as the
     * databases quote names. Names without them, and null, come back as they are.
     */
    public static String removeQuotes(String name) {
        if (name != null && name.length() >= 2) {
            char first = name.charAt(0);
            char last = name.charAt(name.length() - 1);
            if ((first == '"' && last == '"') || (first == '`' && last == '`') || (first == '[' && last == ']')) {
                return name.substring(1, name.length() - 1);
            }
        }
        return name;
    }

    /**
     * The text after the last slash, or the whole text when it has none.
     */
    public static String afterLastSlash(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
