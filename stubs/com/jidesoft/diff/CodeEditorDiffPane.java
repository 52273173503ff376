package com.jidesoft.diff;

import com.jidesoft.editor.CodeEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Stand-in for JIDE's commercial CodeEditorDiffPane (not on any registry): two code editors side by
 * side, each under its title, holding the "from" and the "to" text. diff() compares the two texts
 * line by line and marks the lines only the "from" text has (removed), those only the "to" text
 * has (added), and, where removed lines are followed by added ones, both as changed.
 */
public class CodeEditorDiffPane extends JPanel {

    public static final int SIDE_FROM = 0;
    public static final int SIDE_TO = 1;

    private static final Color REMOVED = new Color(255, 210, 210);
    private static final Color ADDED = new Color(210, 255, 210);
    private static final Color CHANGED = new Color(255, 240, 190);

    private final CodeEditor fromEditor = new CodeEditor();
    private final CodeEditor toEditor = new CodeEditor();
    private final JLabel fromTitle = new JLabel(" ");
    private final JLabel toTitle = new JLabel(" ");

    public CodeEditorDiffPane() {
        super(new BorderLayout());
        customizeEditor(fromEditor, SIDE_FROM);
        customizeEditor(toEditor, SIDE_TO);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createSide(fromTitle, fromEditor), createSide(toTitle, toEditor));
        split.setResizeWeight(0.5);
        add(split, BorderLayout.CENTER);
    }

    private static JPanel createSide(JLabel title, CodeEditor editor) {
        title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        JPanel side = new JPanel(new BorderLayout());
        side.add(title, BorderLayout.NORTH);
        side.add(editor, BorderLayout.CENTER);
        return side;
    }

    /** Adjusts the editor of one side (SIDE_FROM or SIDE_TO) once, when the pane is made; it shows line numbers. */
    protected void customizeEditor(CodeEditor editor, int side) {
        editor.setLineNumberVisible(true);
    }

    public void setFromTitle(String title) {
        fromTitle.setText(title);
    }

    public void setToTitle(String title) {
        toTitle.setText(title);
    }

    /** Null shows an empty text. */
    public void setFromText(String text) {
        fromEditor.setText(text == null ? "" : text);
    }

    public void setToText(String text) {
        toEditor.setText(text == null ? "" : text);
    }

    public void setReadOnly(boolean readOnly) {
        fromEditor.setEditable(!readOnly);
        toEditor.setEditable(!readOnly);
    }

    /** Compares the texts the editors hold now and marks their differences, dropping earlier marks. */
    public void diff() {
        String[] from = fromEditor.getText().split("\n", -1);
        String[] to = toEditor.getText().split("\n", -1);
        // lcs[i][j]: length of the longest common line sequence of from[i..] and to[j..]
        int[][] lcs = new int[from.length + 1][to.length + 1];
        for (int i = from.length - 1; i >= 0; i--) {
            for (int j = to.length - 1; j >= 0; j--) {
                lcs[i][j] = from[i].equals(to[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        Color[] fromMarks = new Color[from.length];
        Color[] toMarks = new Color[to.length];
        int i = 0;
        int j = 0;
        while (i < from.length || j < to.length) {
            if (i < from.length && j < to.length && from[i].equals(to[j])) {
                i++;
                j++;
                continue;
            }
            int removedStart = i;
            int addedStart = j;
            while (i < from.length && (j == to.length || lcs[i + 1][j] >= lcs[i][j + 1]) && !(j < to.length && from[i].equals(to[j]))) {
                i++;
            }
            while (j < to.length && (i == from.length || lcs[i][j + 1] > lcs[i + 1][j]) && !(i < from.length && from[i].equals(to[j]))) {
                j++;
            }
            boolean changed = i > removedStart && j > addedStart;
            Arrays.fill(fromMarks, removedStart, i, changed ? CHANGED : REMOVED);
            Arrays.fill(toMarks, addedStart, j, changed ? CHANGED : ADDED);
        }
        mark(fromEditor, fromMarks);
        mark(toEditor, toMarks);
    }

    /** Marks each line that has a colour with a band of that colour across the editor. */
    private static void mark(CodeEditor editor, Color[] lineMarks) {
        Highlighter highlighter = editor.getPainter().getHighlighter();
        highlighter.removeAllHighlights();
        try {
            for (int line = 0; line < lineMarks.length; line++) {
                if (lineMarks[line] != null) {
                    int start = editor.getLineStartOffset(line);
                    highlighter.addHighlight(start, start, new LineBand(lineMarks[line]));
                }
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the whole width of the line that holds the highlight's start. */
    private static final class LineBand implements Highlighter.HighlightPainter {

        private final Color color;

        LineBand(Color color) {
            this.color = color;
        }

        @Override
        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
            try {
                Rectangle line = c.modelToView2D(p0).getBounds();
                g.setColor(color);
                g.fillRect(0, line.y, c.getWidth(), line.height);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
