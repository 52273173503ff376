package com.jidesoft.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import com.jidesoft.editor.tokenmarker.TokenMarker;

/**
 * Stand-in for JIDE's commercial CodeEditor (not on any registry): a source text editor. Its text
 * lives in a {@link CodeEditorPainter} (a JTextArea) inside its own scroll pane, with a
 * {@link LineNumberMargin} beside it; it colours tokens by its {@link TokenMarker} and
 * {@link SyntaxStyleSchema}, and shows the markers of its {@link MarkerModel}. Offsets and
 * coordinates are those of the painter's document and view. Focus listeners and a transfer handler
 * set on the editor act on the painter.
 */
public class CodeEditor extends JComponent {

    /** Line breaks "\r", "\r\n" and "\n", as in the line break style settings. */
    public static final int LINE_BREAK_MAC = 2;
    public static final int LINE_BREAK_PC = 0;
    public static final int LINE_BREAK_UNIX = 1;

    private final CodeEditorPainter painter;
    private final JScrollPane scrollPane;
    private final LineNumberMargin lineNumberMargin;
    private final MarkerModel markerModel;
    private final SyntaxStyleSchema styles = new SyntaxStyleSchema();
    private final UndoManager undoManager = new UndoManager();
    private TokenMarker tokenMarker;
    private boolean showToolTipOverMarkedText;
    private int lineBreakStyle = LINE_BREAK_UNIX;

    public CodeEditor() {
        super();
        setLayout(new BorderLayout());
        setFocusable(false);
        painter = new CodeEditorPainter(this);
        markerModel = new MarkerModel(painter.getDocument());
        markerModel.addChangeListener(e -> painter.repaint());
        painter.getDocument().addUndoableEditListener(undoManager);
        lineNumberMargin = new LineNumberMargin(painter);
        scrollPane = new JScrollPane(painter);
        scrollPane.setRowHeaderView(lineNumberMargin);
        add(scrollPane, BorderLayout.CENTER);
        painter.addCaretListener(e -> lineNumberMargin.repaint());
        painter.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                lineNumberMargin.revalidate();
            }

            public void removeUpdate(DocumentEvent e) {
                lineNumberMargin.revalidate();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        // The painter has the focus; listeners set on the editor hear of it as the editor's.
        painter.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                FocusEvent event = new FocusEvent(CodeEditor.this, FocusEvent.FOCUS_GAINED, e.isTemporary(), e.getOppositeComponent());
                for (FocusListener listener : getFocusListeners()) {
                    listener.focusGained(event);
                }
            }

            public void focusLost(FocusEvent e) {
                FocusEvent event = new FocusEvent(CodeEditor.this, FocusEvent.FOCUS_LOST, e.isTemporary(), e.getOppositeComponent());
                for (FocusListener listener : getFocusListeners()) {
                    listener.focusLost(event);
                }
            }
        });
    }

    public CodeEditorPainter getPainter() {
        return painter;
    }

    public LineNumberMargin getLineNumberMargin() {
        return lineNumberMargin;
    }

    public void setLineNumberVisible(boolean visible) {
        scrollPane.setRowHeaderView(visible ? lineNumberMargin : null);
    }

    public MarkerModel getMarkerModel() {
        return markerModel;
    }

    /**
     * The styles of the token ids and marker types.
     */
    public SyntaxStyleSchema getStyles() {
        return styles;
    }

    public TokenMarker getTokenMarker() {
        return tokenMarker;
    }

    public void setTokenMarker(TokenMarker tokenMarker) {
        this.tokenMarker = tokenMarker;
        painter.tokenMarkerChanged(0);
        painter.repaint();
    }

    public boolean isShowToolTipOverMarkedText() {
        return showToolTipOverMarkedText;
    }

    /**
     * With true, the mouse over marked text shows the tool tip of its marker.
     */
    public void setShowToolTipOverMarkedText(boolean show) {
        this.showToolTipOverMarkedText = show;
        if (show) {
            ToolTipManager.sharedInstance().registerComponent(painter);
        }
    }

    /**
     * The line break that text copied out of the editor, or written by the painter's write(), gets: {@link #LINE_BREAK_PC},
     * {@link #LINE_BREAK_UNIX} or {@link #LINE_BREAK_MAC}; any other style keeps "\n". The
     * document itself always holds "\n".
     */
    public void setLineBreakStyle(int lineBreakStyle) {
        this.lineBreakStyle = lineBreakStyle;
        painter.getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, getLineBreak());
    }

    private String getLineBreak() {
        switch (lineBreakStyle) {
            case LINE_BREAK_PC:
                return "\r\n";
            case LINE_BREAK_MAC:
                return "\r";
            default:
                return "\n";
        }
    }

    String withLineBreakStyle(String text) {
        return text.replace("\n", getLineBreak());
    }

    /**
     * Scroll bar policies as JScrollPane's; 0 means as needed.
     */
    public void setHorizontalScrollBarPolicy(int policy) {
        scrollPane.setHorizontalScrollBarPolicy(policy == 0 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : policy);
    }

    public void setVerticalScrollBarPolicy(int policy) {
        scrollPane.setVerticalScrollBarPolicy(policy == 0 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : policy);
    }

    public Document getDocument() {
        return painter.getDocument();
    }

    public String getText() {
        return painter.getText();
    }

    public void setText(String text) {
        painter.setText(text);
    }

    public boolean isEditable() {
        return painter.isEditable();
    }

    public void setEditable(boolean editable) {
        painter.setEditable(editable);
    }

    public int getCaretPosition() {
        return painter.getCaretPosition();
    }

    /**
     * Moves the caret, which scrolls it into view.
     */
    public void setCaretPosition(int position) {
        painter.setCaretPosition(position);
    }

    /**
     * The caret's place in the coordinates of this editor.
     */
    public Point getCaretLocation() {
        try {
            Rectangle2D caret = painter.modelToView2D(painter.getCaretPosition());
            if (caret != null) {
                return SwingUtilities.convertPoint(painter, (int) caret.getX(), (int) caret.getY(), this);
            }
        } catch (BadLocationException e) {
            // The caret is always inside the document.
        }
        return new Point(0, 0);
    }

    /**
     * The bounds of the character at the offset in the painter's coordinates.
     */
    public Rectangle modelToView(int offset) throws BadLocationException {
        Rectangle2D r = painter.modelToView2D(offset);
        return r == null ? null : r.getBounds();
    }

    /**
     * The offset nearest to a point in the painter's coordinates.
     */
    public int xyToOffset(int x, int y) {
        return painter.viewToModel2D(new Point(x, y));
    }

    public String getSelectedText() {
        return painter.getSelectedText();
    }

    public int getSelectionStart() {
        return painter.getSelectionStart();
    }

    public int getSelectionEnd() {
        return painter.getSelectionEnd();
    }

    public int getSelectionStartLine() {
        return getDocument().getDefaultRootElement().getElementIndex(getSelectionStart());
    }

    public int getSelectionEndLine() {
        return getDocument().getDefaultRootElement().getElementIndex(getSelectionEnd());
    }

    public void selectAll() {
        painter.selectAll();
    }

    public void select(int start, int end) {
        painter.select(start, end);
    }

    public void copy() {
        painter.copy();
    }

    public void cut() {
        painter.cut();
    }

    public void paste() {
        painter.paste();
    }

    /**
     * Takes back the last edit, if any.
     */
    public void undo() {
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    }

    public void redo() {
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    public void setSelectionColor(Color color) {
        painter.setSelectionColor(color);
    }

    /**
     * Types text at the caret, in place of the selection.
     */
    public void insertChar(String text) {
        painter.replaceSelection(text);
    }

    public int getLineStartOffset(int line) throws BadLocationException {
        return painter.getLineStartOffset(line);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        if (painter != null) {
            painter.setBackground(color);
        }
    }

    /**
     * Drops on the text go to the handler.
     */
    @Override
    public void setTransferHandler(TransferHandler handler) {
        super.setTransferHandler(handler);
        painter.setTransferHandler(handler);
    }

    @Override
    public void requestFocus() {
        painter.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return painter.requestFocusInWindow();
    }
}
