/*
 * Renders and edits a CodeEditor's text as a JTextArea whose document filter turns every "\r\n"
 * and "\r" into "\n" before it is stored. Each insert or removal lowers markedLines to the changed
 * line, and getTokens runs the editor's token marker over every stale line above the one asked
 * for, so the marker sees the lines in order. TokenView splits each drawn run at token and marker
 * bounds, colouring it by the token's style unless a marker whose style has a foreground covers
 * it. paintComponent then draws each marker's underline or zigzag effect line by line. copy
 * converts line breaks to the editor's style, and copy, cut and paste all use the system clipboard
 * directly.
 */
package com.jidesoft.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;

import com.jidesoft.editor.highlight.Highlighter;
import com.jidesoft.editor.tokenmarker.Token;
import com.jidesoft.editor.tokenmarker.TokenMarker;
import com.jidesoft.marker.Marker;

/**
 * Stand-in for JIDE's commercial text area painter of a CodeEditor (not on any registry): the
 * text component inside a {@link CodeEditor}. It colours each token by the editor's token marker
 * and styles, colours marked text and draws the effects of the markers' styles, shows a marker's
 * tool tip over its text when the editor asks for it, and keeps line breaks as "\n". Its cut, copy
 * and paste work on the system clipboard directly.
 */
public class CodeEditorPainter extends JTextArea {

    private final CodeEditor editor;
    /**
     * The lines from the top whose end state the token marker holds for the current text.
     */
    private int markedLines;

    CodeEditorPainter(CodeEditor editor) {
        this.editor = editor;
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        setTabSize(4);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
                super.insertString(fb, offset, toLineFeeds(text), attrs);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, toLineFeeds(text), attrs);
            }
        });
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textChanged(e);
            }

            public void removeUpdate(DocumentEvent e) {
                textChanged(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private static String toLineFeeds(String text) {
        return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    private void textChanged(DocumentEvent e) {
        tokenMarkerChanged(getDocument().getDefaultRootElement().getElementIndex(e.getOffset()));
        // Lines below may change colour too, for example when a block comment opens.
        repaint();
    }

    /**
     * The token states from the line down are no longer valid.
     */
    void tokenMarkerChanged(int line) {
        markedLines = Math.min(markedLines, line);
    }

    public CodeEditor getEditor() {
        return editor;
    }

    /**
     * The metrics of the text font.
     */
    public FontMetrics getFontMetrics() {
        return getFontMetrics(getFont());
    }

    @Override
    public void updateUI() {
        setUI(new BasicTextAreaUI() {
            @Override
            public View create(Element element) {
                return new TokenView(element);
            }
        });
    }

    /**
     * The tokens of a line; the lines above are marked first where their states are stale.
     */
    Token getTokens(int line) {
        TokenMarker marker = editor.getTokenMarker();
        if (marker == null) {
            return null;
        }
        Element root = getDocument().getDefaultRootElement();
        try {
            for (; markedLines < line; markedLines++) {
                marker.markTokens(lineText(root, markedLines), markedLines);
            }
            Token tokens = marker.markTokens(lineText(root, line), line);
            markedLines = Math.max(markedLines, line + 1);
            return tokens;
        } catch (BadLocationException e) {
            return null;
        }
    }

    private Segment lineText(Element root, int line) throws BadLocationException {
        Element element = root.getElement(line);
        int start = element.getStartOffset();
        int end = Math.min(element.getEndOffset(), getDocument().getLength() + 1) - 1;
        Segment text = new Segment();
        getDocument().getText(start, Math.max(0, end - start), text);
        return text;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle visible = getVisibleRect();
        for (Marker marker : editor.getMarkerModel().getMarkers()) {
            SyntaxStyle style = editor.getStyles().getStyle(marker.getType());
            if (style == null || style.getEffect() == SyntaxStyle.EFFECT_NONE) {
                continue;
            }
            Color color = style.getEffectColor() != null ? style.getEffectColor() : style.getForeground() != null ? style.getForeground() : getForeground();
            Highlighter.HighlightPainter effect = style.getEffect() == SyntaxStyle.EFFECT_ZIGZAG ? new ZigzagEffect(color) : new UnderlineEffect(color);
            Graphics effectGraphics = g.create();
            effect.paint(effectGraphics, marker.getStartOffset(), marker.getEndOffset(), visible, editor);
            effectGraphics.dispose();
        }
    }

    /**
     * Over marked text, the tool tip of its marker when the editor shows them.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        if (editor.isShowToolTipOverMarkedText()) {
            int offset = viewToModel2D(event.getPoint());
            for (Marker marker : editor.getMarkerModel().getMarkersAt(offset)) {
                if (marker.getToolTipText() != null) {
                    return marker.getToolTipText();
                }
            }
        }
        return super.getToolTipText(event);
    }

    @Override
    public void copy() {
        String text = getSelectedText();
        if (text != null) {
            StringSelection selection = new StringSelection(editor.withLineBreakStyle(text));
            getClipboard().setContents(selection, selection);
        }
    }

    @Override
    public void cut() {
        if (isEditable() && isEnabled() && getSelectedText() != null) {
            copy();
            replaceSelection("");
        }
    }

    @Override
    public void paste() {
        if (!isEditable() || !isEnabled()) {
            return;
        }
        Transferable contents = getClipboard().getContents(this);
        try {
            if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                replaceSelection((String) contents.getTransferData(DataFlavor.stringFlavor));
            }
        } catch (Exception e) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
    }

    private Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * Draws the text of a line token by token in the colours of the editor's styles; marked text
     * takes the colour of its marker's style.
     */
    private final class TokenView extends PlainView {

        TokenView(Element element) {
            super(element);
        }

        @Override
        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            return drawTokens(g, x, y, p0, p1);
        }

        @Override
        protected float drawSelectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            return drawTokens(g, x, y, p0, p1);
        }

        private float drawTokens(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            Document doc = getDocument();
            Element root = doc.getDefaultRootElement();
            int line = root.getElementIndex(p0);
            Token token = getTokens(line);
            int tokenStart = root.getElement(line).getStartOffset();
            Segment text = new Segment();
            int pos = p0;
            while (pos < p1) {
                while (token != null && tokenStart + token.length <= pos) {
                    tokenStart += token.length;
                    token = token.next;
                }
                int end = token == null ? p1 : Math.min(p1, tokenStart + token.length);
                Color color = colorOf(token == null ? Token.NULL : token.id);
                for (Marker marker : editor.getMarkerModel().getMarkers()) {
                    SyntaxStyle style = editor.getStyles().getStyle(marker.getType());
                    if (style == null || style.getForeground() == null) {
                        continue;
                    }
                    if (marker.getStartOffset() <= pos && pos < marker.getEndOffset()) {
                        color = style.getForeground();
                        end = Math.min(end, marker.getEndOffset());
                    } else if (marker.getStartOffset() > pos && marker.getStartOffset() < end) {
                        end = marker.getStartOffset();
                    }
                }
                doc.getText(pos, end - pos, text);
                g.setColor(color);
                x = Utilities.drawTabbedText(text, x, y, g, this, pos);
                pos = end;
            }
            return x;
        }

        private Color colorOf(byte id) {
            SyntaxStyle style = id == Token.NULL ? null : editor.getStyles().getStyle(id);
            if (style != null && style.getForeground() != null) {
                return style.getForeground();
            }
            return isEnabled() ? getForeground() : getDisabledTextColor();
        }
    }

    /**
     * Paints a mark line by line: for each line of the range, from the x of its first to the x of
     * its last marked character.
     */
    private abstract static class LineEffect implements Highlighter.HighlightPainter {
        final Color color;

        LineEffect(Color color) {
            this.color = color;
        }

        public void paint(Graphics g, int p0, int p1, Shape bounds, CodeEditor editor) {
            Element root = editor.getDocument().getDefaultRootElement();
            g.setColor(color);
            try {
                for (int line = root.getElementIndex(p0); line <= root.getElementIndex(p1) && line < root.getElementCount(); line++) {
                    Element element = root.getElement(line);
                    int start = Math.max(p0, element.getStartOffset());
                    int end = Math.min(p1, element.getEndOffset() - 1);
                    if (end > start) {
                        Rectangle a = editor.modelToView(start);
                        Rectangle b = editor.modelToView(end);
                        if (bounds.intersects(a.x, a.y, Math.max(1, b.x - a.x), a.height)) {
                            paintLine(g, a.x, b.x, a.y + a.height - 2);
                        }
                    }
                }
            } catch (BadLocationException e) {
                // A marker past the text's end paints nothing.
            }
        }

        abstract void paintLine(Graphics g, int x0, int x1, int y);
    }

    private static final class UnderlineEffect extends LineEffect {
        UnderlineEffect(Color color) {
            super(color);
        }

        void paintLine(Graphics g, int x0, int x1, int y) {
            g.drawLine(x0, y, x1, y);
        }
    }

    private static final class ZigzagEffect extends LineEffect {
        ZigzagEffect(Color color) {
            super(color);
        }

        void paintLine(Graphics g, int x0, int x1, int y) {
            for (int x = x0; x < x1; x += 4) {
                g.drawLine(x, y + 1, Math.min(x + 2, x1), y - 1);
                g.drawLine(Math.min(x + 2, x1), y - 1, Math.min(x + 4, x1), y + 1);
            }
        }
    }
}
