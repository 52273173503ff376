package com.alravia.dbs.diagram.model;

import java.awt.datatransfer.StringSelection;

/**
 * Clipboard payload holding plain text; it is also its own clipboard owner.
 */
public class StringTransferable extends StringSelection {

    public StringTransferable(String text) {
        super(text);
    }
}
