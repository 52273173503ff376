package com.alravia.dbs.sql.statement;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.jidesoft.editor.tokenmarker.KeywordMap;
import com.jidesoft.editor.tokenmarker.Token;
import com.jidesoft.editor.tokenmarker.TokenMarker;

import javax.swing.text.Segment;

/**
 * Splits SQL lines into tokens for the SQL editor and the formatter: clause keywords, logical
 * operators, the database's other keywords, string literals, quoted names, comments, and single
 * punctuation characters. Whitespace runs are tokens of their own. A block comment may span
 * lines; every other token ends with its line.
 */
public class SqlDocument extends TokenMarker {

    /**
     * Words that start a clause; the formatter breaks lines at them.
     */
    private static final String[] CLAUSE_KEYWORDS = {"SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "SET",
            "UNION", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "ON", "INSERT", "INTO", "VALUES", "UPDATE",
            "DELETE", "CREATE", "ALTER", "DROP", "TABLE", "VIEW", "INDEX", "WITH", "LIMIT", "DISTINCT", "AS"};

    private static final String[] LOGICAL_OPERATORS = {"AND", "OR", "NOT", "IN", "IS", "LIKE", "BETWEEN", "EXISTS", "NULL"};

    private final KeywordMap keywords = new KeywordMap(true);

    public SqlDocument(DatabaseDialect database) {
        // The database's own keywords go in first, so the clause words and operators below
        // keep their ids when the database lists them too.
        if (database != null) {
            for (String keyword : database.getKeywords()) {
                keywords.add(keyword, Token.KEYWORD2);
            }
        }
        for (String keyword : CLAUSE_KEYWORDS) {
            keywords.add(keyword, Token.KEYWORD1);
        }
        for (String operator : LOGICAL_OPERATORS) {
            keywords.add(operator, Token.OPERATOR);
        }
    }

    public KeywordMap getKeywords() {
        return keywords;
    }

    public boolean isKeyword(String word) {
        return word != null && keywords.keyWordSet().contains(word.toLowerCase());
    }

    @Override
    protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
        char[] array = line.array;
        int end = line.offset + line.count;
        int i = line.offset;
        if (token == Token.COMMENT2) {
            int close = find(array, i, end, "*/");
            if (close < 0) {
                addToken(end - i, Token.COMMENT2);
                return Token.COMMENT2;
            }
            addToken(close + 2 - i, Token.COMMENT2);
            i = close + 2;
        }
        while (i < end) {
            char c = array[i];
            int start = i;
            if (Character.isWhitespace(c)) {
                while (i < end && Character.isWhitespace(array[i])) {
                    i++;
                }
                addToken(i - start, Token.NULL);
            } else if (c == '-' && i + 1 < end && array[i + 1] == '-') {
                addToken(end - i, Token.COMMENT1);
                return Token.NULL;
            } else if (c == '/' && i + 1 < end && array[i + 1] == '*') {
                int close = find(array, i + 2, end, "*/");
                if (close < 0) {
                    addToken(end - i, Token.COMMENT2);
                    return Token.COMMENT2;
                }
                i = close + 2;
                addToken(i - start, Token.COMMENT2);
            } else if (c == '\'') {
                i = closing(array, i, end, '\'');
                addToken(i - start, Token.LITERAL1);
            } else if (c == '"' || c == '`') {
                i = closing(array, i, end, c);
                addToken(i - start, Token.LITERAL2);
            } else if (c == '[') {
                i = closing(array, i, end, ']');
                addToken(i - start, Token.LITERAL2);
            } else if (isWordChar(c)) {
                while (i < end && isWordChar(array[i])) {
                    i++;
                }
                addToken(i - start, keywords.lookup(line, start, i - start));
            } else {
                // Punctuation goes one character at a time, so "(" "," and ")" stay tokens of
                // their own.
                i++;
                addToken(1, "=<>+-*/%|!^~".indexOf(c) >= 0 ? Token.OPERATOR : Token.NULL);
            }
        }
        return Token.NULL;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@' || c == '.';
    }

    /**
     * The index just after the closing character of a quoted text starting at from; a doubled
     * closing character inside counts as part of the text. The line end closes an open text.
     */
    private static int closing(char[] array, int from, int end, char close) {
        int i = from + 1;
        while (i < end) {
            if (array[i] == close) {
                if (i + 1 < end && array[i + 1] == close) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return end;
    }

    private static int find(char[] array, int from, int end, String text) {
        for (int i = from; i + text.length() <= end; i++) {
            if (new String(array, i, text.length()).equals(text)) {
                return i;
            }
        }
        return -1;
    }
}
