package com.alravia.dbs.data.ui;

/**
 * Holds a cell's text with the row it came from and the editor that owns it.
 */
class EditorCell {
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    final String text;
    final int row;
    final DataEditor editor;

    public EditorCell(DataEditor editor, String text, int row) {
        this.editor = editor;
        this.text = text;
        this.row = row;
    }
}
