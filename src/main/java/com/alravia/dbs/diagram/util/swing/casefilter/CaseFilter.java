package com.alravia.dbs.diagram.util.swing.casefilter;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter which converts the inserted text to lower or upper case.
 *
 */
public class CaseFilter extends DocumentFilter {

    private final CaseMode mode;

    /**
     * Rejects a null mode at construction so convert never has to switch on null.
     */
    public CaseFilter(CaseMode mode) {
        if (mode == null) {
            throw new NullPointerException("Filter letter cases cannot be null.");
        }
        this.mode = mode;
    }

    /**
     * Installs only when the field's document accepts a filter and the mode actually changes case;
     * mixed leaves the document unfiltered.
     */
    public static void install(final JTextField tf, final CaseMode mode){
        if ((tf.getDocument() instanceof AbstractDocument) && (mode == CaseMode.lower ||  mode == CaseMode.upper)) {
            ((AbstractDocument) tf.getDocument()).setDocumentFilter( new CaseFilter(mode));
        }
    }

    @Override
    public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attributeSet) throws BadLocationException {
        // Typed and programmatic inserts both pass through convert, so the document never holds
        // text of the other case.
        bypass.insertString(offset, convert(text), attributeSet);
    }

    @Override
    public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attributeSet) throws BadLocationException {
        // Paste and selection replacement arrive here rather than in insertString, so they are
        // converted too.
        bypass.replace(offset, length, convert(text), attributeSet);
    }

    /**
     * Converts the text by given mode (Letter...). If {@code mode} equals {@link CaseMode#mixed} or the text is
     * {@code null} then returns the text.
     *
     * @param text
     *            the text.
     * @return the converted text.
     */
    private String convert(final String text) {
        // A replace with null text only deletes, so null is passed through unchanged.
        if (text != null) {
            switch (mode) {
                case lower:
                    return text.toLowerCase();
                case upper:
                    return text.toUpperCase();
                default:
                    // Do nothing.
                    break;
            }
        }
        return text;
    }
}
