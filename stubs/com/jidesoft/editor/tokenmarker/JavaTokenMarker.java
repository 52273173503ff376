/*
 * Scans one line character by character, marking comments, quoted literals, keywords from the
 * shared lazily built map and single-character operators; a block comment still open at the line's
 * end is returned, so the next line starts inside it.
 */
package com.jidesoft.editor.tokenmarker;

import javax.swing.text.Segment;

/**
 * Stand-in for JIDE's commercial JavaTokenMarker (not on any registry): marks Java source: line
 * and block comments, string and character literals, keywords and operators.
 */
public class JavaTokenMarker extends TokenMarker {

    private static KeywordMap keywords;

    /**
     * The Java keywords: statements and declarations as KEYWORD1, modifiers as KEYWORD2, primitive
     * types and literal words as KEYWORD3.
     */
    public static synchronized KeywordMap getKeywords() {
        if (keywords == null) {
            keywords = new KeywordMap(false);
            for (String word : new String[]{"package", "import", "class", "interface", "enum", "extends", "implements",
                    "if", "else", "for", "while", "do", "switch", "case", "default", "break", "continue", "return",
                    "try", "catch", "finally", "throw", "throws", "new", "instanceof", "assert", "this", "super"}) {
                keywords.add(word, Token.KEYWORD1);
            }
            for (String word : new String[]{"public", "protected", "private", "static", "final", "abstract",
                    "synchronized", "native", "transient", "volatile", "strictfp"}) {
                keywords.add(word, Token.KEYWORD2);
            }
            for (String word : new String[]{"boolean", "byte", "char", "short", "int", "long", "float", "double",
                    "void", "true", "false", "null"}) {
                keywords.add(word, Token.KEYWORD3);
            }
        }
        return keywords;
    }

    @Override
    protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
        char[] array = line.array;
        int end = line.offset + line.count;
        int start = line.offset;
        int i = line.offset;
        while (i < end) {
            if (token == Token.COMMENT2) {
                // Inside a block comment until its close.
                if (array[i] == '*' && i + 1 < end && array[i + 1] == '/') {
                    i += 2;
                    addToken(i - start, Token.COMMENT2);
                    start = i;
                    token = Token.NULL;
                } else {
                    i++;
                }
                continue;
            }
            char c = array[i];
            if (c == '/' && i + 1 < end && array[i + 1] == '/') {
                addToken(i - start, Token.NULL);
                addToken(end - i, Token.COMMENT1);
                return Token.NULL;
            } else if (c == '/' && i + 1 < end && array[i + 1] == '*') {
                addToken(i - start, Token.NULL);
                start = i;
                i += 2;
                token = Token.COMMENT2;
            } else if (c == '"' || c == '\'') {
                addToken(i - start, Token.NULL);
                int close = i + 1;
                while (close < end && array[close] != c) {
                    close += array[close] == '\\' ? 2 : 1;
                }
                close = Math.min(end, close + 1);
                addToken(close - i, c == '"' ? Token.LITERAL1 : Token.LITERAL2);
                start = i = close;
            } else if (Character.isJavaIdentifierStart(c)) {
                int wordEnd = i + 1;
                while (wordEnd < end && Character.isJavaIdentifierPart(array[wordEnd])) {
                    wordEnd++;
                }
                byte id = getKeywords().lookup(line, i, wordEnd - i);
                if (id != Token.NULL) {
                    addToken(i - start, Token.NULL);
                    addToken(wordEnd - i, id);
                    start = wordEnd;
                }
                i = wordEnd;
            } else if ("+-*/%=<>!&|^~?:;,.(){}[]".indexOf(c) >= 0) {
                addToken(i - start, Token.NULL);
                addToken(1, Token.OPERATOR);
                start = ++i;
            } else {
                i++;
            }
        }
        addToken(end - start, token);
        return token;
    }
}
