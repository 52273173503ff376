package com.jidesoft.editor.tokenmarker;

import java.util.Arrays;

import javax.swing.text.Segment;

/**
 * Stand-in for JIDE's commercial TokenMarker (not on any registry): splits the lines of a text
 * into tokens for syntax colouring. A subclass marks one line in {@link #markTokensImpl} through
 * {@link #addToken}; the marker keeps, for each line, the token id the line ends in (for instance
 * inside a block comment), which is where the next line starts. Lines are marked in order from
 * the first.
 */
public abstract class TokenMarker {

    private byte[] lineStates = new byte[16];
    private int lineCount;
    private Token firstToken;
    private Token lastToken;

    /**
     * The tokens of the line, which is the text of line lineIndex without its line break. Lines
     * beyond the known ones are added.
     */
    public Token markTokens(Segment line, int lineIndex) {
        if (lineIndex >= lineCount) {
            insertLines(lineCount, lineIndex + 1 - lineCount);
        }
        firstToken = null;
        lastToken = null;
        byte start = lineIndex == 0 ? Token.NULL : lineStates[lineIndex - 1];
        lineStates[lineIndex] = markTokensImpl(start, line, lineIndex);
        return firstToken;
    }

    /**
     * Marks the tokens of a line that starts in the token id given, adding them in order with
     * {@link #addToken}; returns the token id the line ends in.
     */
    protected abstract byte markTokensImpl(byte token, Segment line, int lineIndex);

    /**
     * Appends a token to the line being marked; empty tokens are left out.
     */
    protected void addToken(int length, byte id) {
        if (length <= 0) {
            return;
        }
        Token token = new Token(length, id);
        if (firstToken == null) {
            firstToken = token;
        } else {
            lastToken.next = token;
        }
        lastToken = token;
    }

    /**
     * Makes room for lines inserted at index; they start as plain text.
     */
    public void insertLines(int index, int lines) {
        if (lines <= 0) {
            return;
        }
        if (lineCount + lines > lineStates.length) {
            lineStates = Arrays.copyOf(lineStates, Math.max(lineStates.length * 2, lineCount + lines));
        }
        System.arraycopy(lineStates, index, lineStates, index + lines, lineCount - index);
        Arrays.fill(lineStates, index, index + lines, Token.NULL);
        lineCount += lines;
    }
}
