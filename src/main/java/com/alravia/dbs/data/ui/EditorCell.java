package com.alravia.dbs.data.ui;

/**
 * Holds a cell's text with its kind (plain text, result or error) and the editor that owns it.
 */
class EditorCell {
    public static final int MODE_TEXT = 0;
    public static final int MODE_RESULT = 1;
    public static final int MODE_ERROR = 2;
    final String text;
    final int kind;
    final DataEditor editor;

    public EditorCell(DataEditor editor, String text, int kind) {
        this.editor = editor;
        this.text = text;
        this.kind = kind;
    }
}
