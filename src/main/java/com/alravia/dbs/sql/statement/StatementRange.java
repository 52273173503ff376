/*
 * Finds ranges in a code editor's document and stores the result as public start and end offsets
 * plus a name and an optional qualifier. The ranges are the current selection, the name at or
 * before the caret, a block of continued lines, a paragraph statement, or the next line of code.
 * lineType classifies each line, and the block, statement and code scans walk the document's root
 * element line by line using that classification. A BadLocationException from the document is
 * logged rather than thrown. Callers run one select or move method and then read start, end,
 * getName and getQualifier.
 */
package com.alravia.dbs.sql.statement;

import com.jidesoft.editor.CodeEditor;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.sql.ui.IdentifierChars;

import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import lombok.SneakyThrows;

/**
 * Finds names, line blocks and statements in the document of a {@link CodeEditor}
 * and keeps the resulting range.
 */
public class StatementRange {
    private final CodeEditor editor;
    /**
     * Removed from the name part after the split at the first dot, so no further dots stay in the
     * name.
     */
    private String delimiter = ".";

    /**
     * Document offsets, with -1 meaning no range. Selections and word ranges treat end as
     * exclusive; the block and statement scans set end to the last line's end offset minus one,
     * which leaves out that line's trailing newline.
     */
    public int start = -1;
    public int end = -1;
    private String name = "";
    private String qualifier = "";

    public StatementRange(CodeEditor editor) {
        this.editor = editor;
    }

    /**
     * A caret with nothing selected (start == end) counts as no range.
     */
    public boolean hasRange() {
        return start > -1 && end > start;
    }

    public void select(int start, int end, String name) {
        assign(start, end, name, null);
    }

    /**
     * A blank qualifier is stored as null and any other qualifier is trimmed, so " s " becomes
     * "s".
     */
    private void assign(int start, int end, String name, String qualifier) {
        this.start = start;
        this.end = end;
        this.name = name;
        this.qualifier = TextUtils.isNotBlank(qualifier) ? qualifier.trim() : null;
    }

    public String getName() {
        return name;
    }

    /**
     * The name scans assign the qualifier directly and can leave it empty (".col" gives ""), which
     * this reports as null.
     */
    public String getQualifier() {
        return qualifier != null && qualifier.length() == 0 ? null : qualifier;
    }

    public void clear() {
        end = -1;
        start = -1;
        name = "";
        qualifier = null;
    }

    /**
     * Looks only at the text, so selectAll, whose name is "" and qualifier null, reports empty
     * even though it has a range.
     */
    public boolean isEmpty() {
        return (name == null || name.length() == 0) && (qualifier == null || qualifier.length() == 0);
    }

    @Override
    public String toString() {
        return "(" + start + ", " + end + ") " + (qualifier != null ? qualifier + "." : "") + name;
    }

    /**
     * The other range may end one past this one: this (10,20) covers other (12,21).
     */
    public boolean covers(StatementRange other) {
        return hasRange() && other.hasRange() && other.start >= start && other.end <= end + 1;
    }

    /** Capture selections. */

    public void captureSelection() {
        // When getText throws, neither select nor clear runs, so the previous range stays as it
        // was.
        try {
            int start = editor.getSelectionStart();
            int end = editor.getSelectionEnd();
            if (start > -1 && end > start) {
                select(start, end, editor.getDocument().getText(start, end - start));
            } else {
                clear();
            }
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
    }

    public void captureSelectionOrCaret() {
        // When nothing is selected, the range falls back to the whole name around the caret.
        captureSelection();
        if (!hasRange()) {
            selectWordAt(editor.getCaretPosition());
        }
    }

    public void selectAll() {
        // The end is the document length, so the range covers every character.
        select(0, editor.getDocument().getLength(), "");
    }

    /**
     * Scans left from the caret only, so the range ends at the caret: on "from s.ta" with the
     * caret after "ta", the qualifier is "s" and the name is "ta".
     */
    public void selectNameAtCaret() {
        Document doc = editor.getDocument();
        int caret = editor.getCaretPosition();
        clear();
        try {
            int elementIndex = doc.getDefaultRootElement().getElementIndex(caret);
            Element element = doc.getDefaultRootElement().getElement(elementIndex);
            int offset = element.getStartOffset();
            String line = doc.getText(offset, element.getEndOffset() - offset);
            int charCaret = caret - offset;
            // Move to the left side, over the name and its qualifier
            int lineStart = charCaret;
            // The lineStart > 0 guard stops the scan at the start of the line, before charAt(-1).
            while (lineStart > 0 && isNameChar(line.charAt(lineStart - 1))) {
                lineStart--;
            }
            String name = line.substring(lineStart, charCaret);
            int dotIndex;
            if ((dotIndex = name.indexOf('.')) > -1) {
                start = offset + lineStart;
                end = offset + charCaret;
                this.name = name.substring(dotIndex + 1, name.length()).replace(delimiter, "");
                // Set without assign, so the qualifier is not trimmed and can be empty.
                this.qualifier = name.substring(0, dotIndex);
            } else {
                start = offset + lineStart;
                end = offset + charCaret;
                this.name = name.replace(delimiter, "");
            }
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
    }

    /**
     * Characters of a name, with the dot that joins it to its qualifier.
     */
    private static boolean isNameChar(char c) {
        return IdentifierChars.isIdentifierChar(c) || c == '.';
    }

    /**
     * Like selectNameAtCaret, but it also scans right, so a caret inside "tab.col" yields start at
     * 't', end after 'l', qualifier "tab" and name "col".
     */
    public void selectWordAt(int caret) {
        clear();
        try {
            Document doc = editor.getDocument();
            int elementIndex = doc.getDefaultRootElement().getElementIndex(caret);
            Element element = doc.getDefaultRootElement().getElement(elementIndex);
            int offset = element.getStartOffset();
            int length = element.getEndOffset() - offset;
            String line = doc.getText(offset, length);
            int charCaret = caret - offset;
            int lineStart = charCaret, lineEnd = charCaret;
            // Move to the left side
            while (lineStart > 0 && isNameChar(line.charAt(lineStart - 1))) {
                lineStart--;
            }
            // length bounds the right scan to this line's text.
            while (lineEnd < length && isNameChar(line.charAt(lineEnd))) {
                lineEnd++;
            }
            String name = line.substring(lineStart, lineEnd);
            int dotIndex;
            if ((dotIndex = name.indexOf('.')) > -1) {
                start = lineStart + offset;
                end = lineEnd + offset;
                this.name = name.substring(dotIndex + 1, name.length()).replace(delimiter, "");
                this.qualifier = name.substring(0, dotIndex);
            } else {
                start = lineStart + offset;
                end = lineEnd + offset;
                this.name = name.replace(delimiter, "");
            }
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
    }

    public void selectBlock(int caret) {
        clear();
        try {
            Document doc = editor.getDocument();
            int elementCount = doc.getDefaultRootElement().getElementCount();
            int firstIndex = doc.getDefaultRootElement().getElementIndex(caret);
            int lastIndex = firstIndex;
            // Move to the start of the block
            while (firstIndex > 0 && lineType(firstIndex - 1).continuesStatement()) {
                firstIndex--;
            }
            // Move to the end of the block
            while (lastIndex < (elementCount - 1) && lineType(lastIndex).continuesStatement()) {
                lastIndex++;
            }
            start = doc.getDefaultRootElement().getElement(firstIndex).getStartOffset();
            end = doc.getDefaultRootElement().getElement(lastIndex).getEndOffset() - 1;
            // Here the name holds the whole trimmed block text, not an identifier.
            name = doc.getText(start, end - start).trim();
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
    }

    /**
     * Starts exactly at the caret rather than at its line's start; the end follows the same
     * downward rule as selectBlock.
     */
    public void selectToBlockEnd(int caret) {
        clear();
        try {
            Document doc = editor.getDocument();
            start = caret;
            int elementCount = doc.getDefaultRootElement().getElementCount();
            int lastIndex = doc.getDefaultRootElement().getElementIndex(caret);
            // Move to the end of the block
            while (lastIndex < (elementCount - 1) && lineType(lastIndex).continuesStatement()) {
                lastIndex++;
            }
            end = doc.getDefaultRootElement().getElement(lastIndex).getEndOffset() - 1;
            name = doc.getText(start, end - start).trim();
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
    }

    public void selectStatement(int caret) {
        clear();
        try {
            Document doc = editor.getDocument();
            int elementCount = doc.getDefaultRootElement().getElementCount();
            int firstIndex = doc.getDefaultRootElement().getElementIndex(caret);
            int lastIndex = firstIndex;
            // Move to the start of the block
            while (firstIndex > 0 && lineType(firstIndex - 1).isText()) {
                firstIndex--;
            }
            // Move to the end of the block
            while (lastIndex < (elementCount - 1) && !lineType(lastIndex).isEmpty()) {
                lastIndex++;
            }
            start = doc.getDefaultRootElement().getElement(firstIndex).getStartOffset();
            end = doc.getDefaultRootElement().getElement(lastIndex).getEndOffset() - 1;
            name = doc.getText(start, end - start).trim();
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
    }

    // A statement ending in ';' followed by a trailing '//' comment
    private static final Pattern LINE_COMMENT_PATTERN = Pattern.compile(".*;[\\s]*//[^\"']*", Pattern.CASE_INSENSITIVE);
    // A REM or REMARK comment, matched on the uppercased line
    private static final Pattern REM_PATTERN = Pattern.compile("REM(ARK)?\\b.*");

    @SneakyThrows
    public LineKind lineType(int lineIndex) {
        Document doc = editor.getDocument();
        Element element = doc.getDefaultRootElement().getElement(lineIndex);
        int start = element.getStartOffset();
        int end = element.getEndOffset();
        // An element with no characters is classed as empty without reading its text.
        if (end == start) {
            return LineKind.empty;
        }

        String line = doc.getText(start, end - start);
        // The line is uppercased, so a REM or REMARK word in any case, "--" and "//" produce
        // comment here.
        line = line.trim().toUpperCase();

        if (line.length() == 0) {
            return LineKind.empty;
        } else if (REM_PATTERN.matcher(line).matches() || line.startsWith("--") || line.startsWith("//")) {
            return LineKind.comment;
        } else if (LINE_COMMENT_PATTERN.matcher(line).matches()) {
            return LineKind.delimited_text;
        } else if (line.endsWith(";") || line.endsWith("*/") || line.endsWith("/")) {
            return LineKind.delimited_text;
        } else {
            return LineKind.undelimited_text;
        }
    }

    /**
     * Finds the first line that is neither blank nor comment, starting at the caret's line (or the
     * line after it when skip is true), and collapses the range to a point there.
     */
    public void moveToCode(int caret, boolean skip) {
        clear();
        Document doc = editor.getDocument();
        // Move to code
        try {
            int lineIndex = doc.getDefaultRootElement().getElementIndex(caret);
            if (skip) {
                lineIndex++;
            }
            int elementCount = doc.getDefaultRootElement().getElementCount();
            // Stops at the last line even when that line is blank or a comment.
            while (lineIndex < (elementCount - 1) && lineType(lineIndex).isBlankOrComment()) {
                lineIndex++;
            }
            // With skip on the last line, lineIndex equals elementCount and the range stays
            // cleared at -1.
            if (lineIndex < elementCount) {
                // Taking the max keeps the point from moving back before the caret on its own
                // line: with the line starting at 10 and the caret at 15, both offsets become 15.
                start = end = Math.max(doc.getDefaultRootElement().getElement(lineIndex).getStartOffset(), caret);
                name = "";
            }
        } catch (Exception ex) {
            // lineType passes BadLocationException on unchecked, so it is caught here as Exception.
            Logger.logErrorThrowable(ex);
        }
    }
}
