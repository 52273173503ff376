/*
 * Reformats a SQL string into a multi-line layout by tokenizing it with a dialect-specific
 * SqlDocument and rebuilding the text token by token. Each token has its newlines and tabs turned
 * into spaces and is trimmed, then appended with at most one separating space. SELECT, FROM and
 * WHERE break before themselves and before the next token, GROUP, HAVING, SET and UNION break only
 * before themselves, and commas, JOIN, AND and OR break before the following token with a fixed
 * label indent. Parenthesis depth, counted from untyped tokens, adds four spaces per level after
 * each break.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.editor.tokenmarker.Token;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.sql.statement.SqlDocument;

import java.util.regex.Pattern;

import javax.swing.text.Segment;

public class SqlFormatter {

    public static String format(DatabaseDialect dbType, String sql) {
        if (sql != null) {
            SqlDocument doc = new SqlDocument(dbType);
            doc.insertLines(0, 1);
            Token token = doc.markTokens(new Segment(sql.toCharArray(), 0, sql.length()), 0);
            StringBuilder sb = new StringBuilder();
            // Position in sql of the current token; it relies on the token lengths following the
            // string in order.
            int offset = 0;
            int parentheses = 0;
            boolean spaceBefore = false;
            boolean breakLine = false;
            int labelIndent = 0;

            while (token != null) {
                if (token.length > 0) {
                    // Newlines and tabs become spaces, so the later startsWith and endsWith checks
                    // only need to look for a space.
                    String verbatim = sql.substring(offset, offset + token.length).replaceAll("\n", " ").replaceAll("\t", " ");
                    String trimmed = verbatim.trim();
                    boolean hasText = !trimmed.isEmpty();
                    if (!hasText) {
                        // A whitespace-only token writes its own single space through addSpace,
                        // unless a break or label indent replaces it, and then clears spaceBefore
                        // at the end of the loop.
                        spaceBefore = true;
                    }
                    // line break and label indent requested by the previous token
                    boolean breakBefore = breakLine;
                    breakLine = false;
                    int indent = labelIndent;
                    labelIndent = 0;
                    // The switch both applies this token's rules and sets breakLine and
                    // labelIndent, which the next token consumes.
                    switch (token.id) {
                        case Token.NULL:
                            if (WHITESPACE_PATTERN.matcher(verbatim).matches()) {
                                verbatim = " ";
                            } else if ("(".equals(trimmed)) {
                                parentheses++;
                            } else if (")".equals(trimmed)) {
                                parentheses--;
                            } else if (",".equals(trimmed)) {
                                breakLine = true;
                                labelIndent = 7;
                            }
                            break;
                        case Token.KEYWORD1:
                            if ("SELECT".equalsIgnoreCase(trimmed)) {
                                // SELECT starts on a new line, unless it is the first output, and
                                // so does the token after it, with 7 label spaces.
                                breakLine = breakBefore = true;
                                labelIndent = 7;
                            } else if ("FROM".equalsIgnoreCase(trimmed) || "WHERE".equalsIgnoreCase(trimmed)) {
                                breakLine = breakBefore = true;
                                labelIndent = 6;
                            } else if ("GROUP".equalsIgnoreCase(trimmed) || "HAVING".equalsIgnoreCase(trimmed)
                                    || "SET".equalsIgnoreCase(trimmed) || "UNION".equalsIgnoreCase(trimmed)) {
                                breakBefore = true;
                            }
                            // A separate check: JOIN itself stays on its line and only the
                            // following token is broken and indented.
                            if ("JOIN".equalsIgnoreCase(trimmed)) {
                                breakLine = true;
                                labelIndent = 6;
                            }
                            break;
                        case Token.OPERATOR:
                            if ("AND".equalsIgnoreCase(trimmed) || "OR".equalsIgnoreCase(trimmed)) {
                                breakLine = true;
                                labelIndent = 4;
                            }
                            break;
                        default:
                            break;
                    }
                    // A space is kept if the previous token ended with one or this token starts
                    // with one.
                    boolean addSpace = spaceBefore || (verbatim.startsWith(" ") && hasText);

                    // The length check stops the output from starting with a newline.
                    if (breakBefore && sb.length() > 0) {
                        sb.append(indent(parentheses));
                    }
                    // A label indent replaces the single space. For example, after a comma at
                    // depth 1 the next token gets a newline, 4 depth spaces and 7 label spaces.
                    if (indent > 0) {
                        for (int i = 0; i < indent; i++) {
                            sb.append(' ');
                        }
                    } else {
                        if (addSpace && !breakBefore) {
                            sb.append(" ");
                        }
                    }

                    sb.append(trimmed);

                    // Carried to the next token, so trailing whitespace inside a token becomes one
                    // space before the next.
                    spaceBefore = verbatim.endsWith(" ") && hasText;
                    offset += token.length;
                }
                // Zero-length tokens are skipped without moving offset.
                token = token.next;
            }

            return sb.toString();
        }
        return null;
    }

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s*", Pattern.CASE_INSENSITIVE);


    /**
     * Returns a newline plus four spaces per level: level 2 gives a newline and 8 spaces, and a
     * negative level (more ')' than '(') gives just the newline.
     */
    private static String indent(int parenthesisLev) {
        String s = "\n";
        for (int i = 0; i < parenthesisLev; i++) {
            s += "    ";
        }
        return s;
    }

}
