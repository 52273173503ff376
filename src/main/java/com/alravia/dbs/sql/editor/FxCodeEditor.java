/*
 * Wraps a StyledEditor in a border pane and exposes it as codeArea, so subclasses can rearrange
 * the layout around the same text area; the whole text is read or replaced at once.
 */
package com.alravia.dbs.sql.editor;

import com.alravia.dbs.editors.text.StyledEditor;
import com.alravia.dbs.schema.Language;
import javafx.scene.layout.BorderPane;

/**
 * An editor pane of code in one language.
 */
public class FxCodeEditor extends BorderPane {

    public final StyledEditor codeArea;

    public FxCodeEditor(Language language, boolean editable) {
        codeArea = new StyledEditor(language, editable);
        setCenter(codeArea);
    }

    public String getCode() {
        return codeArea.getText();
    }

    /**
     * Null empties the editor.
     */
    public void setCode(String code) {
        codeArea.setText(code == null ? "" : code);
    }
}
