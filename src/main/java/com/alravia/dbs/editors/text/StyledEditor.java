package com.alravia.dbs.editors.text;

import com.alravia.dbs.schema.Language;
import javafx.scene.control.TextArea;

/**
 * A text area for code: monospaced, with the language of its text as a style class
 * (language-sql, language-json), so the stylesheet can colour it.
 */
public class StyledEditor extends TextArea {

    private Language language;

    public StyledEditor(Language language, boolean editable) {
        getStyleClass().add("code-area");
        setStyle("-fx-font-family: monospace;");
        setEditable(editable);
        setLanguage(language);
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        if (this.language != null) {
            getStyleClass().remove("language-" + this.language.name().toLowerCase());
        }
        this.language = language;
        if (language != null) {
            getStyleClass().add("language-" + language.name().toLowerCase());
        }
    }

    /**
     * Places the caret at the position, clamped to the text.
     */
    public void moveCaretTo(int position) {
        positionCaret(Math.max(0, Math.min(position, getLength())));
        requestFocus();
    }
}
