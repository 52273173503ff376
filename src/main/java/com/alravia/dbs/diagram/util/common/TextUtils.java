package com.alravia.dbs.diagram.util.common;

import java.io.File;
import java.util.regex.Pattern;

/**
 * This class provides different text manipulation methods.
 *
 */
public class TextUtils {
    /**
     * Whitespace-only text counts as blank, because trim strips every leading and trailing char up
     * to U+0020.
     */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isBlank(String text) {
        return !isNotBlank(text);
    }

    /**
     * Removes a specified suffix at the end of a text and returns it.
     * If the suffix is not found, the original string is returned.
     *
     * @param src    original string
     * @param suffix to be removed
     * @return as described
     */
    public static String removeSuffix(String src, String suffix) {
        // A null src comes back as null, and a src without the suffix comes back unchanged. For
        // example, removeSuffix("table.sql", ".sql") gives "table".
        if (src == null || !src.endsWith(suffix)) {
            return src;
        }
        return src.substring(0, src.length() - suffix.length());
    }

    /**
     * Truncates a long String and adds "..." at the end.
     *
     * @param src   text to be truncated
     * @param total maximum length of the result
     * @return the truncated text
     */
    public static String truncate(String src, int total) {
        // Three chars are reserved for the "...", so the result is exactly total chars long. For
        // example, truncate("abcdefgh", 6) gives "abc...".
        if (src != null) {
            return src.length() > total
                    ? src.substring(0, total - 3) + "..."
                    : src;
        } else {
            return src;
        }
    }

    /**
     * Wraps text in HTML line breaks.
     *
     * @param text source
     * @return wrapped text
     */
    public static String wrapHtml(String text) {
        return wrapText(text, 120, "<br>");
    }

    /**
     * Inserts line breaks into the text. Every newline is replaced by the line break; a space found
     * after the line got longer than the maximum length may be replaced by the line break as well.
     *
     * @param text       to be split
     * @param length     max number of chars in one line
     * @param lineBreaks line break chars, such '\n' or '&lt;br&gt;'
     * @return the text with line breaks, or null if the text is null
     */
    public static String wrapText(String text, int length, String lineBreaks) {
        // For the default width of 120, this gives a minimum of 60.
        int lineMinimum = length / 2;
        if (text != null) {
            StringBuilder out = new StringBuilder();
            int lineLength = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);

                switch (c) {
                    case ' ':
                        if (lineLength > length) {
                            int nextNewline = text.indexOf('\n', i);
                            if (nextNewline < 0 || nextNewline - i > lineMinimum) {
                                out.append(lineBreaks);
                                lineLength = 0;
                            } else {
                                out.append(c);
                            }
                        } else {
                            out.append(c);
                        }
                        break;
                    // Only '\n' becomes a break; a '\r' falls through to the default branch and is
                    // copied as is.
                    case '\n':
                        out.append(lineBreaks);
                        lineLength = 0;
                        break;
                    default:
                        out.append(c);
                }
                // This also runs after a reset, so the first char of a new line already counts as
                // 1.
                lineLength++;
            }
            return out.toString();
        } else {
            return null;
        }
    }

    /**
     * A run of CR/LF chars is one separator, so empty lines vanish. CASE_INSENSITIVE has no effect
     * on these chars.
     */
    private static Pattern NEWLINE_PATTERN = Pattern.compile("[\n\r]+", Pattern.CASE_INSENSITIVE);

    /**
     * Splits a String that may contain line breaks.
     *
     * @param text to be splitted
     * @return String parts, split at line breaks.
     */
    public static String[] splitLines(String text) {
        if (text != null) {
            // Pattern.split drops trailing empty strings, but a leading line break still yields a
            // leading empty string.
            return NEWLINE_PATTERN.split(text);
        } else {
            return null;
        }
    }


    /**
     * Base name of a file, without extensions.
     *
     * @param file for which we need the name
     * @return as described
     */
    public static String getBaseName(File file) {
        if (file == null) {
            return null;
        } else {
            String fileName = file.getName();
            // The first dot is used, so "a.backup.sql" gives "a". A leading dot (index 0) keeps
            // the whole name, as in ".profile".
            int dotIndex = fileName.indexOf('.');
            if (dotIndex > 0) {
                fileName = fileName.substring(0, dotIndex);
            }
            return fileName;
        }
    }

    /**
     * Compares two strings. Two null values are equal.
     *
     * @param a first string
     * @param b second string
     * @return true if both are equal
     */
    public static boolean equalsNullSafe(String a, String b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Compares two strings ignoring whitespace and case. Two null values are equal.
     *
     * @param a first string
     * @param b second string
     * @return true if both are equal
     */
    public static boolean equalsIgnoreSpaceCase(String a, String b) {
        if (a == null) {
            return b == null;
        } else {
            if (b == null) {
                return false;
            }
            // Only newline, carriage return, tab and space are removed; any other whitespace still
            // takes part in the comparison.
            String a2 = removeWhitespace(a);
            String b2 = removeWhitespace(b);
            return a2.equalsIgnoreCase(b2);
        }
    }

    private static String removeWhitespace(String text) {
        if (text != null) {
            text = text.replaceAll("\n", "");
            text = text.replaceAll("\r", "");
            text = text.replaceAll("\t", "");
            text = text.replaceAll(" ", "");
        }
        return text;
    }

    /**
     * Converts the object to String, returns empty String if the object is null.
     *
     * @param o object to convert
     * @return the text of the object
     */
    public static String toStringOrEmpty(Object o) {
        if (o == null) {
            return "";
        } else {
            return String.valueOf(o);
        }
    }


    /**
     * Return a String with a specified number of spaces in it.
     *
     * @param number count of spaces
     * @return the spaces
     */
    public static String spaces(int number) {
        StringBuilder o = new StringBuilder("");
        for (int i = 0; i < number; i++) {
            o.append(" ");
        }
        return o.toString();
    }


    public static String htmlToText(String text) {
        // Tags match literally and case-sensitively, so "<BR>" and tags with attributes stay. A
        // null text throws NullPointerException.
        return text.replaceAll("<br>", "\n")
                .replaceAll("<ul>", "\n")
                .replaceAll("</ul>", "\n")
                .replaceAll("<li>", "\n")
                .replaceAll("<b>", "")
                .replaceAll("</b>", "");
    }

    public static int lastIndexOfAny(String text, String[] tokens) {
        if (text != null && tokens != null) {
            int index = -1;
            for (String token : tokens) {
                // The result is the start index of whichever token occurs last. An empty token
                // matches at text.length().
                int i = text.lastIndexOf(token);
                if (i > index) {
                    index = i;
                }
            }
            return index;
        } else {
            return -1;
        }
    }

    public static boolean isIdentifierChar(char c) {
        // Letters are not in this set; only the listed digits and symbols count.
        return c == '0' || c == '1' || c == '2' || c == '3' || c == '4' ||
                c == '5' || c == '6' || c == '7' || c == '8' || c == '9' ||
                c == '#' || c == '_' || c == '&' || c == '$' || c == '\u00A7' || c == '@';
    }

}
