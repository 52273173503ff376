/*
 * A text area that wraps long lines at word boundaries and refuses any replacement whose text
 * holds a single quote, a line feed or a carriage return, beeping instead of changing the text.
 * The refusal comes from a document filter installed on the area's own document.
 */
package com.alravia.dbs.diagram.util.swing.casefilter;

import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class NoQuoteTextArea extends JTextArea {

    public NoQuoteTextArea() {
        setLineWrap(true);
        setWrapStyleWord(true);
        Document document = getDocument();

        // The filter can only be set on an AbstractDocument; with any other document type no
        // filter is installed and the area accepts every character.
        if (document instanceof AbstractDocument) {
            final AbstractDocument doc = (AbstractDocument) document;
            final DocumentFilter dFilter = new DocumentFilter() {
                @Override
                public void replace(FilterBypass filterBypass, final int offset, final int length, final String value, final AttributeSet attrs) throws BadLocationException {
                    // The whole value is rejected if any one of the three characters appears, so
                    // pasting "a'b" inserts nothing at all; a null value passes through to the
                    // default replace.
                    if (value != null && (value.indexOf('\'') > -1 || value.indexOf('\n') > -1 || value.indexOf('\r') > -1)) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        super.replace(filterBypass, offset, length, value, attrs);
                    }
                }
            };
            doc.setDocumentFilter(dFilter);
        }
    }
}
