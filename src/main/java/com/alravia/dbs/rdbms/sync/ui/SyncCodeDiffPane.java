/*
 * A side-by-side code diff pane that keeps its schema panel and sets a Java token marker on the
 * editor of each side after the default customization.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.diff.CodeEditorDiffPane;
import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.tokenmarker.JavaTokenMarker;

class SyncCodeDiffPane extends CodeEditorDiffPane {

    final SyncSchemaPanel panel;

    SyncCodeDiffPane(SyncSchemaPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void customizeEditor(CodeEditor editor, int side) {
        super.customizeEditor(editor, side);
        editor.setTokenMarker(new JavaTokenMarker());
    }
}
