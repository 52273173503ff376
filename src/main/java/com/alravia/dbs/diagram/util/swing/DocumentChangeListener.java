/*
 * Adapter that routes insert, remove and attribute-change events alike to onDocumentChanged, which
 * does nothing here, so a subclass overrides one method to react to any edit.
 */
package com.alravia.dbs.diagram.util.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentChangeListener implements DocumentListener {

    @Override
    public void insertUpdate(DocumentEvent e) {
        onDocumentChanged(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        onDocumentChanged(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        onDocumentChanged(e);
    }

    public void onDocumentChanged(DocumentEvent evt) {

    }
}
