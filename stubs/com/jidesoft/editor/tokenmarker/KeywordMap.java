package com.jidesoft.editor.tokenmarker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Segment;

/**
 * Stand-in for JIDE's commercial KeywordMap (not on any registry): the keywords of a language,
 * each with the token id a {@link TokenMarker} gives it.
 */
public class KeywordMap {

    private final boolean ignoreCase;
    private final Map<String, Byte> keywords = new HashMap<>();

    public KeywordMap(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public void add(String keyword, byte id) {
        keywords.put(ignoreCase ? keyword.toLowerCase() : keyword, id);
    }

    /**
     * The id of the keyword that is the text from offset of length characters, or
     * {@link Token#NULL} when that text is no keyword.
     */
    public byte lookup(Segment text, int offset, int length) {
        String word = new String(text.array, offset, length);
        Byte id = keywords.get(ignoreCase ? word.toLowerCase() : word);
        return id == null ? Token.NULL : id;
    }

    /**
     * The keywords, lower case if case is ignored.
     */
    public Set<String> keyWordSet() {
        return keywords.keySet();
    }
}
