package com.jidesoft.editor;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import com.jidesoft.hints.ListDataIntelliHints;

/**
 * Stand-in for JIDE's commercial ListDataCodeEditorIntelliHints (not on any registry): completion
 * hints in a {@link CodeEditor} from a list of words (jide-oss's ListDataIntelliHints on the
 * editor's painter). The hints match the identifier typed before the caret, and a chosen hint
 * replaces that identifier.
 */
public class ListDataCodeEditorIntelliHints<T> extends ListDataIntelliHints<T> {

    public ListDataCodeEditorIntelliHints(CodeEditor editor, List<T> completionList) {
        super(editor.getPainter(), completionList);
    }

    public ListDataCodeEditorIntelliHints(CodeEditor editor, T[] completionList) {
        super(editor.getPainter(), completionList);
    }

    /**
     * The start of the identifier that ends at the caret.
     */
    private int getWordStart() {
        JTextComponent text = getTextComponent();
        int caret = text.getCaretPosition();
        int start = caret;
        try {
            while (start > 0 && Character.isJavaIdentifierPart(text.getDocument().getText(start - 1, 1).charAt(0))) {
                start--;
            }
        } catch (BadLocationException e) {
            return caret;
        }
        return start;
    }

    /**
     * The identifier typed before the caret.
     */
    @Override
    protected Object getContext() {
        JTextComponent text = getTextComponent();
        int start = getWordStart();
        try {
            return text.getDocument().getText(start, text.getCaretPosition() - start);
        } catch (BadLocationException e) {
            return "";
        }
    }

    @Override
    public void acceptHint(Object hint) {
        if (hint == null) {
            return;
        }
        JTextComponent text = getTextComponent();
        int start = getWordStart();
        try {
            text.getDocument().remove(start, text.getCaretPosition() - start);
            text.getDocument().insertString(start, String.valueOf(hint), null);
        } catch (BadLocationException e) {
            // The identifier lies inside the document, so this cannot happen.
        }
    }
}
