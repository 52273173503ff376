/*
 * A dialog that finds and replaces text in a JTextComponent chosen by showFind or showReplace,
 * with buttons wired to findNext, replaceNext and replaceAll. Each search pass starts from an
 * origin Position that resetSearch takes from the target's selection. findIndex scans from the
 * selection in the chosen direction, wraps once to the other end, and ends the pass when it comes
 * back to the origin. The fields target, searchOrigin, wrapped and stepBack carry this state
 * between calls, so a target must be set before any search method runs, and typing in the find
 * field starts a new pass.
 */
package com.alravia.dbs.diagram.util.swing;

import com.alravia.dbs.deadlock.Logger;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * A simple find and replace dialog for text components.
 */

public class FindReplace extends JDialog {
    final JTextField findField;
    private static final int COLUMNS = 20;
    private static final int GAP = 10;
    /**
     * Five-pixel empty margin shared by the find row, the replace row and the content panel.
     */
    private static final Border PANEL_BORDER = new EmptyBorder(5, 5, 5, 5);

    private final JTextField replaceField;


    private final JCheckBox matchCaseBox;
    private final JCheckBox matchWordBox;
    private final JCheckBox regexBox;
    private final JRadioButton searchDownBox;

    JButton findNextButton;
    JButton replaceButton;
    JButton replaceAllButton;
    private JButton closeButton;


    /**
     * Holds the replace label and field; it is hidden for the plain Find dialog together with the
     * two replace buttons.
     */
    private final JPanel replacePanel;
    private JTextComponent target;
    /**
     * Document offset where the current pass began; as a Position it shifts with insertions and
     * removals before it, so replacements keep the wrap check aligned with the text.
     */
    private Position searchOrigin;
    /**
     * True once the current pass has wrapped past the document end (or start, when searching up);
     * a second miss or reaching the origin then ends the pass.
     */
    private boolean wrapped;
    /**
     * Set by an upward replaceNext so the following findNext steps one character back even though
     * nothing is selected any more.
     */
    private boolean stepBack;

    private static FindReplace instance = null;

    /**
     * Lazily creates one shared dialog; later calls return it unchanged and ignore their owner
     * argument.
     */
    public static FindReplace getInstance(Frame owner) {
        if (instance == null) {
            instance = new FindReplace(owner);
            instance.setLocationRelativeTo(owner);
        }

        return instance;
    }

    public FindReplace(Frame owner) {
        super(owner);

        findField = new JTextField(COLUMNS);
        replaceField = new JTextField(COLUMNS);

        matchCaseBox = new JCheckBox("Match case");
        matchWordBox = new JCheckBox("Match word");
        regexBox = new JCheckBox("Regular expression");

        searchDownBox = new JRadioButton("Search Down");
        findNextButton = new JButton(new FindNextAction(this,"Find Next"));
        replaceButton = new JButton(new ReplaceAction(this,"Replace"));
        replaceAllButton = new JButton(new ReplaceAllAction(this,"Replace all"));
        closeButton = new JButton(new CloseAction(this,"Close"));
        replacePanel = new JPanel();

        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setResizable(false);

        findField.setMaximumSize(findField.getPreferredSize());
        JLabel findLabel = new JLabel("Find what:");
        findLabel.setDisplayedMnemonic('N');
        findLabel.setLabelFor(findField);

        JPanel findPanel = new JPanel();
        findPanel.setBorder(PANEL_BORDER);
        findPanel.setLayout(new BoxLayout(findPanel, BoxLayout.X_AXIS));
        findPanel.add(findLabel);
        findPanel.add(Box.createHorizontalGlue());
        findPanel.add(Box.createHorizontalStrut(GAP));
        findPanel.add(findField);

        replaceField.setMaximumSize(findField.getPreferredSize());
        JLabel replaceLabel = new JLabel("Replace with:");
        replaceLabel.setDisplayedMnemonic('P');
        replaceLabel.setLabelFor(replaceField);

        replacePanel.setBorder(PANEL_BORDER);
        replacePanel.setLayout(new BoxLayout(replacePanel, BoxLayout.X_AXIS));
        replacePanel.add(replaceLabel);
        replacePanel.add(Box.createHorizontalGlue());
        replacePanel.add(Box.createHorizontalStrut(GAP));
        replacePanel.add(replaceField);

        JPanel matchPanel = new JPanel();
        matchPanel.setLayout(new GridLayout(2, 1));
        matchCaseBox.setMnemonic('C');
        matchWordBox.setMnemonic('W');
        regexBox.setMnemonic('X');
        matchPanel.add(matchCaseBox);
        matchPanel.add(matchWordBox);
        matchPanel.add(regexBox);

        JPanel directionPanel = new JPanel();
        directionPanel.setLayout(new GridLayout(2, 1));
        searchDownBox.setMnemonic('D');
        searchDownBox.setSelected(true);
        JRadioButton searchUpBox = new JRadioButton("Search Up");
        searchUpBox.setMnemonic('U');
        directionPanel.add(searchDownBox);
        directionPanel.add(searchUpBox);
        ButtonGroup group = new ButtonGroup();
        group.add(searchDownBox);
        group.add(searchUpBox);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridLayout(1, 2));
        optionsPanel.setBorder(new TitledBorder("Options"));
        optionsPanel.add(matchPanel);
        optionsPanel.add(directionPanel);

        JPanel buttonPanel = new JPanel();
        findNextButton.setMnemonic('F');
        replaceButton.setMnemonic('R');
        replaceAllButton.setMnemonic('a');
        // The search buttons start disabled; the find field's key listener enables them once it
        // holds text.
        findNextButton.setEnabled(false);
        replaceButton.setEnabled(false);
        replaceAllButton.setEnabled(false);

        buttonPanel.add(findNextButton);
        buttonPanel.add(replaceButton);
        buttonPanel.add(replaceAllButton);
        buttonPanel.add(closeButton);
        closeButton.setEnabled(true);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(PANEL_BORDER);
        contentPanel.add(findPanel);
        contentPanel.add(replacePanel);
        contentPanel.add(optionsPanel);
        contentPanel.add(buttonPanel);

        setContentPane(contentPanel);
        getRootPane().setDefaultButton(findNextButton);

        findField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // Enter activates Find Next through the default button, so it is left out here;
                // resetting on it would clear the wrap state and move the origin between
                // successive finds.
                if (event.getKeyCode() != KeyEvent.VK_ENTER) {
                    boolean enabled = findField.getDocument().getLength() > 0;
                    findNextButton.setEnabled(enabled);
                    replaceButton.setEnabled(enabled);
                    replaceAllButton.setEnabled(enabled);
                    resetSearch();
                }
            }
        });

        // Escape hides the dialog from anywhere in its window, like the Close button.
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(escapeKey, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE",
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        setVisible(false);
                    }
                });
        pack();
        setLocationRelativeTo(owner);
    }


    /**
     * Shows the dialog without the replace controls. setTarget must come first because resetSearch
     * reads the target, and the final reset takes the origin from the target's current selection.
     */
    public void showFind(JTextComponent target) {
        setTitle("Find");
        setTarget(target);
        setReplaceVisible(false);
        pack();
        setVisible(true);
        findField.requestFocus();
        resetSearch();
    }


    /**
     * Same sequence as showFind, but with the replace row and buttons shown.
     */
    public void showReplace(JTextComponent target) {
        setTitle("Find and Replace");
        setTarget(target);
        setReplaceVisible(true);
        pack();
        setVisible(true);
        findField.requestFocus();
        resetSearch();
    }

    private void setReplaceVisible(boolean visible) {
        replacePanel.setVisible(visible);
        replaceButton.setVisible(visible);
        replaceAllButton.setVisible(visible);
    }


    /**
     * Selects the next match of the find text in the target and returns true. Once the pass finds
     * nothing more it shows a message, starts a new pass and returns false; replaceAll relies on
     * that false to stop.
     */
    final boolean findNext() {
        String find = findField.getText();
        String text = target.getText();
        int index = target.getSelectionStart();
        String selectedWord = target.getSelectedText();
        // Collapses the selection to its start so the search begins there; the selected text was
        // read first for the comparison below.
        target.setSelectionEnd(index);

        // Without Match case both strings are lowercased, and indices found in the lowercased text
        // are used directly for the selection.
        if (!matchCaseBox.isSelected()) {
            text = text.toLowerCase();
            find = find.toLowerCase();
        }

        // When the selection already is a match, the search starts one character past it. Example:
        // in "abc abc" with 0..3 selected, searching down starts at 1 and finds 4; searching up
        // from a selection at 4 starts at 3 and finds 0.
        if (find.equalsIgnoreCase(selectedWord) || stepBack) {
            if (isSearchDown()) {
                index += 1; // Avoid finding the same word
            } else {
                index -= 1; // Avoid finding the same word
            }
        }
        // stepBack applies to one search only.
        stepBack = false;

        index = findIndex(find, text, index);

        if (index == -1) {
            JOptionPane.showMessageDialog(this, "Finished searching the document.", "Find", JOptionPane.INFORMATION_MESSAGE);
            // The new origin is the collapsed caret, so a following Find Next starts a fresh pass
            // from here.
            resetSearch();
            return false;

        } else {
            target.setSelectionStart(index);
            target.setSelectionEnd(index + find.length());
            return true;
        }
    }

    private boolean isSearchDown() {
        return searchDownBox.isSelected();
    }

    /**
     * Returns the start of the next acceptable match from index in the selected direction, or -1.
     * A miss wraps once to the far end; after wrapping, a match at or beyond the origin means the
     * whole text was covered. Matches rejected by Match word are skipped by recursing from one
     * character further on.
     */
    private int findIndex(final String find, final String text, final int index) {
        int wrapIndex, found, direction;

        if (isSearchDown()) {
            wrapIndex = 0;
            found = text.indexOf(find, index);
            direction = 1;

        } else {
            // Upward search wraps to the end; lastIndexOf treats an index past the end as the last
            // position.
            wrapIndex = text.length();
            found = text.lastIndexOf(find, index);
            direction = -1;
        }

        if (found == -1) {
            if (wrapped) {
                return found;
            } else {
                wrapped = true;
                return findIndex(find, text, wrapIndex);
            }
        }

        // Distance past the origin in the search direction; a nonnegative value means the origin
        // was reached. Down with origin 10: found 12 gives 2 and stops after a wrap, found 3 gives
        // -7 and is accepted. Up with origin 10: found 9 gives 0 and stops, found 12 gives -3 and
        // is accepted.
        int offset = isSearchDown() ?
                found - searchOrigin.getOffset()
                : searchOrigin.getOffset() - found - 1;

        // Before wrapping, matches past the origin are accepted normally.
        if ((wrapped) && (offset >= 0)) {
            return -1;
        }

        if ((!matchWordBox.isSelected()) ||
                isWholeWord(text, found, find.length())) {
            return found;
        }

        return findIndex(find, text, found + direction);
    }

    /**
     * A match is a whole word when the characters just before and just after it are both
     * boundaries.
     */
    private boolean isWholeWord(String text, int start, int length) {
        int end = start + length;

        return isBoundary(text, start - 1) && isBoundary(text, end);
    }

    /**
     * Positions outside the text count as boundaries, as does any character that is not a letter
     * or digit, so "cat" inside "concat" is rejected but in "a cat." is accepted.
     */
    private boolean isBoundary(String text, int index) {
        return ((index < 0) ||
                (index >= text.length()) ||
                !Character.isLetterOrDigit(text.charAt(index)));
    }

    /**
     * Replaces the selection only if it equals the find text (exactly with Match case, ignoring
     * case otherwise), then moves to the next match through findNext and returns its result.
     * Searching down, the caret ends up after the inserted text, so the new text is not searched
     * again in this step.
     */
    final boolean replaceNext() {
        String find = findField.getText();
        String replace = replaceField.getText();

        String selection = target.getSelectedText();
        int start = target.getSelectionStart();

        if (selection != null) {
            if (matchCaseBox.isSelected() && selection.equals(find)) {
                target.replaceSelection(replace);
            }

            if (!matchCaseBox.isSelected() && selection.equalsIgnoreCase(find)) {
                target.replaceSelection(replace);
            }

            // A null selection here means a replacement happened; a selection that did not match
            // is left as is and needs no move.
            if (!isSearchDown() && target.getSelectedText() == null) {
                // Searching up continues from before the inserted text.
                target.setCaretPosition(start);
                // Makes findNext begin one character before the old start, because the collapsed
                // selection no longer matches the find text.
                stepBack = true;
            }
        }

        return findNext();
    }

    /**
     * Replaces every match from the current selection until findNext reports the pass finished,
     * which also shows its message. It then restores the scroll position saved from an enclosing
     * viewport.
     */
    final void replaceAll() {
        JViewport viewport = null;
        Point viewPosition = null;

        // Starts a fresh pass so the loop stops when it comes back around to where it began.
        resetSearch();
        Container container = target.getParent();

        if (container instanceof JViewport) {
            viewport = (JViewport) container;
            viewPosition = viewport.getViewPosition();
        }

        while (replaceNext()) ;

        // Same test as above, so viewport is not null here.
        if (container instanceof JViewport) {
            viewport.setViewPosition(viewPosition);
        }
    }

    /**
     * Resetting when the target changes keeps the origin from pointing into the previous target's
     * document.
     */
    private void setTarget(JTextComponent target) {
        if (this.target != target) {
            this.target = target;
            resetSearch();
        }
    }

    final void resetSearch() {
        try {
            wrapped = false;
            // createPosition throws BadLocationException for an offset outside the document; the
            // failure is logged and the previous origin stays.
            searchOrigin = target.getDocument().createPosition(target.getSelectionStart());

        } catch (BadLocationException e) {
            Logger.logErrorWithThrowable("Error by find & replace", e);
        }
    }


    /**
     * Demo that loads FindReplace.java from the working directory into a text pane, leaving the
     * pane empty if reading fails, and opens the replace dialog on it.
     */
    public static void main(String[] args) {
        JTextPane pane = new JTextPane();

        // Caret that hides itself when the pane loses focus, keeping the pane's original blink
        // rate.
        Caret caret = new DefaultCaret() {
            @Override
            public void focusLost(FocusEvent e) {
                setVisible(false);
            }
        };

        caret.setBlinkRate(pane.getCaret().getBlinkRate());
        pane.setCaret(caret);

        try {
            pane.read(new FileReader(new File("FindReplace.java")), "");
        } catch (IOException e) {
            System.out.println(e);
        }
        pane.getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new JScrollPane(pane));
        frame.setSize(400, 400);
        frame.setVisible(true);
        getInstance(frame).showReplace(pane);

    }
}
