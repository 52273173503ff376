package com.jidesoft.editor;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import com.jidesoft.editor.tokenmarker.Token;

/**
 * Stand-in for JIDE's commercial style table of a CodeEditor (not on any registry): the
 * {@link SyntaxStyle} of each token id and marker type, one shared numbering. It starts with
 * styles for the token ids.
 */
public class SyntaxStyleSchema {

    private final Map<Integer, SyntaxStyle> styles = new HashMap<>();

    public SyntaxStyleSchema() {
        addStyle(Token.COMMENT1, new SyntaxStyle(new Color(0x808080)));
        addStyle(Token.COMMENT2, new SyntaxStyle(new Color(0x808080)));
        addStyle(Token.LITERAL1, new SyntaxStyle(new Color(0x008000)));
        addStyle(Token.LITERAL2, new SyntaxStyle(new Color(0x8B4513)));
        addStyle(Token.LABEL, new SyntaxStyle(new Color(0x990033)));
        addStyle(Token.KEYWORD1, new SyntaxStyle(new Color(0x000080)));
        addStyle(Token.KEYWORD2, new SyntaxStyle(new Color(0x660E7A)));
        addStyle(Token.KEYWORD3, new SyntaxStyle(new Color(0x008080)));
        addStyle(Token.OPERATOR, new SyntaxStyle(new Color(0x000000)));
        addStyle(Token.INVALID, new SyntaxStyle(Color.RED));
    }

    /**
     * Sets the style of a token id or marker type, replacing any earlier one.
     */
    public void addStyle(int id, SyntaxStyle style) {
        styles.put(id, style);
    }

    /**
     * The style of the id, or null when it has none.
     */
    public SyntaxStyle getStyle(int id) {
        return styles.get(id);
    }
}
