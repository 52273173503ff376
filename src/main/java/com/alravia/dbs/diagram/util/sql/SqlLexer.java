package com.alravia.dbs.diagram.util.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Splits SQL text into tokens: numbers, operators, separators, comments, quoted strings and
 * identifiers, and the clause keywords that introduce data sources (FROM, INTO, UPDATE), joins,
 * WHERE and ORDER BY. Whitespace is skipped. The whole input is read on the first call.
 */
public class SqlLexer {

    private final Reader reader;
    private final Token token = new Token();
    private String input;
    /**
     * Offset of the next character and the line it is on, starting at 1.
     */
    private int pos = 0;
    private int line = 1;

    public SqlLexer(InputStream inputStream) {
        this(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }

    public SqlLexer(Reader reader) {
        this.reader = reader;
    }

    /**
     * Returns the next token, or null at the end of the input. The same Token instance is reused
     * for every call, so callers must read it before asking for the next one.
     */
    public Token nextToken() throws IOException {
        if (input == null) {
            input = readAll();
        }
        skipWhitespace();
        final int length = input.length();
        if (pos >= length) {
            return null;
        }
        final int start = pos;
        final int startLine = line;
        final char c = input.charAt(pos);
        final char next = pos + 1 < length ? input.charAt(pos + 1) : 0;
        TokenType type;
        if (c == '-' && next == '-') {
            // A line comment runs to the end of the line; the line break is not part of it.
            while (pos < length && input.charAt(pos) != '\n' && input.charAt(pos) != '\r') {
                pos++;
            }
            type = TokenType.lineComment;
        } else if (c == '/' && next == '*') {
            int end = input.indexOf("*/", pos + 2);
            advanceTo(end < 0 ? length : end + 2);
            type = TokenType.comment;
        } else if (c == '\'') {
            type = readQuoted('\'', TokenType.string, TokenType.unclosedString);
        } else if (c == '"' || c == '`') {
            type = readQuoted(c, TokenType.identifier, TokenType.unclosedIdentifier);
        } else if (c == '[') {
            type = readQuoted(']', TokenType.identifier, TokenType.unclosedIdentifier);
        } else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next))) {
            pos++;
            boolean exponent = false;
            while (pos < length) {
                char d = input.charAt(pos);
                if (Character.isDigit(d) || d == '.') {
                    pos++;
                } else if ((d == 'e' || d == 'E') && !exponent) {
                    exponent = true;
                    pos++;
                    if (pos < length && (input.charAt(pos) == '+' || input.charAt(pos) == '-')) {
                        pos++;
                    }
                } else {
                    break;
                }
            }
            type = TokenType.number;
        } else if (isWordStart(c)) {
            while (pos < length && isWordPart(input.charAt(pos))) {
                pos++;
            }
            type = keywordType(input.substring(start, pos));
        } else if (c == ',' || c == ';' || c == '(' || c == ')' || c == '.') {
            pos++;
            type = TokenType.separator;
        } else {
            pos++;
            // Two-character operators such as <=, >=, <>, != and || are kept together.
            if ((c == '<' && (next == '=' || next == '>')) || ((c == '>' || c == '!') && next == '=') || (c == '|' && next == '|')) {
                pos++;
            }
            type = TokenType.operator;
        }
        return token.update(type, input.substring(start, pos), startLine, start, pos);
    }

    /**
     * Reads from the opening quote at pos up to the closing one; a doubled closing quote stands for
     * one quote character inside the text. The token text keeps the quotes.
     */
    private TokenType readQuoted(char close, TokenType closedType, TokenType unclosedType) {
        final int length = input.length();
        int i = pos + 1;
        while (i < length) {
            if (input.charAt(i) == close) {
                if (i + 1 < length && input.charAt(i + 1) == close) {
                    i += 2;
                    continue;
                }
                advanceTo(i + 1);
                return closedType;
            }
            i++;
        }
        advanceTo(length);
        return unclosedType;
    }

    private void skipWhitespace() {
        int i = pos;
        while (i < input.length() && Character.isWhitespace(input.charAt(i))) {
            i++;
        }
        advanceTo(i);
    }

    /**
     * Moves to the given offset, counting the line breaks passed; CR LF counts once.
     */
    private void advanceTo(int end) {
        for (; pos < end; pos++) {
            char c = input.charAt(pos);
            if (c == '\n' || (c == '\r' && (pos + 1 >= input.length() || input.charAt(pos + 1) != '\n'))) {
                line++;
            }
        }
    }

    private String readAll() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        reader.close();
        return sb.toString();
    }

    private static TokenType keywordType(String word) {
        switch (word.toUpperCase(Locale.ROOT)) {
            case "FROM":
            case "INTO":
            case "UPDATE":
                return TokenType.dataSource;
            case "JOIN":
                return TokenType.join;
            case "WHERE":
                return TokenType.where;
            case "ORDER":
                return TokenType.order;
            case "BY":
            case "ASC":
            case "DESC":
                return TokenType.keyworkOrder;
            default:
                return TokenType.identifier;
        }
    }

    private static boolean isWordStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@';
    }

    private static boolean isWordPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
    }
}
