/*
 * Non-modal dialog for searching a model subtree: the user enters a keyword and options,
 * SearchAction replaces the result tree, and selecting a node shows its matched properties in the
 * table below. The result tree is also tied to the open layout: selection scrolls to tables, Add
 * to Layout inserts tables not yet placed, and Edit or a double-click opens an editor. Keyword
 * history and option states persist in preferences across dialog instances. The package-private
 * fields are the state SearchAction reads and writes.
 */
package com.alravia.dbs.dialogs.search;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideBoxLayout;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class SearchDialog extends StandardDialog {

    public static final long SERIAL_VERSION_UID = 230535225L;
    /**
     * SearchAction writes these same preference keys as string literals, so a key changed here
     * must change there too; history entries are stored as this prefix plus 0, 1, 2 and so on.
     */
    private static final String KEY_LAST_KEYWORD = "SEARCH:lastKeyword";
    private static final String KEY_CASE_SENSITIVE = "SEARCH:caseSensitive";
    private static final String KEY_WHOLE_WORDS = "SEARCH:wholeWords";
    private static final String KEY_COMMENTS = "SEARCH:comments";

    final Workspace workspace;
    final JTree tree;
    final ModelTreeNode diagram;
    /**
     * Past keywords, most recent first, as loaded from preferences; SearchAction reorders it and
     * saves every entry.
     */
    final ArrayList keywordHistory = new ArrayList();
    final JTable matchTable = new JTable();
    final JComboBox keywordCombo = new JComboBox();
    final JButton editButton = new JButton("Edit");
    final JButton addButton = new JButton();
    final JCheckBox caseSensitiveBox = new JCheckBox("Case sensitive");
    final JCheckBox wholeWordsBox = new JCheckBox("Whole words");
    final JCheckBox commentsBox = new JCheckBox("Look in comments");
    final SearchAction searchAction = new SearchAction(this);
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Options of the last search, copied from the controls by SearchAction before each run.
     */
    String keyword;
    boolean caseSensitive;
    boolean wholeWords;
    boolean inComments;

    public SearchDialog(Workspace workspace, ModelTreeNode diagram) {
        // The false argument makes the dialog non-modal, so the workspace stays usable while it is
        // open.
        super(workspace.getFrame(), "Search dialog", false);
        this.workspace = workspace;
        this.diagram = diagram;
        // Before any search the tree shows only an empty root for the model; createContentPanel
        // registers listeners on tree, so it has to be assigned before the dialog's panels are
        // built.
        tree = new JTree(new MatchNode(diagram));
        tree.setCellRenderer(new MatchTreeCellRenderer());
        matchTable.setShowVerticalLines(false);
        pack();
        setLocationRelativeTo(null);
        setResizable(true);
        // Constructing the dialog also shows it; being non-modal, setVisible returns at once.
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // Null means the dialog has no banner area.
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        top.add(new JLabel("Search string "));
        top.add(keywordCombo);
        keywordCombo.setEditable(true);
        // The blank first item lets the combo start empty, with past keywords listed after it.
        keywordCombo.addItem("");
        keywordCombo.setPreferredSize(new Dimension(250, keywordCombo.getPreferredSize().height));
        int i = 0;
        String lastKeyword;
        // Reads lastKeyword0, lastKeyword1 and onward until the first missing key or 20 entries,
        // so combo and keywordHistory list the same keywords in saved order.
        do {
            lastKeyword = UsageLimiter.longPrefs.get(KEY_LAST_KEYWORD + i, null);
            if (lastKeyword != null) {
                keywordCombo.addItem(lastKeyword);
                keywordHistory.add(lastKeyword);
            }
            i++;
        } while ((lastKeyword != null) && (i < 20));
        top.add(okButton);
        top.add(cancelButton);
        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        // The Search button runs the same SearchAction as Enter in the keyword field; the null
        // event does no harm since SearchAction never reads it.
        okButton.setAction(new AbstractAction("Search") {
            public void actionPerformed(ActionEvent e) {
                searchAction.actionPerformed(null);
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                // Cancel records a cancelled result before closing, unlike Escape in the combo,
                // which only disposes through CloseAction.
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        caseSensitiveBox.setSelected(UsageLimiter.longPrefs.getBoolean(KEY_CASE_SENSITIVE, false));
        wholeWordsBox.setSelected(UsageLimiter.longPrefs.getBoolean(KEY_WHOLE_WORDS, false));
        // Without saved values, case sensitivity and whole words start off and comment searching
        // starts on.
        commentsBox.setSelected(UsageLimiter.longPrefs.getBoolean(KEY_COMMENTS, true));
        optionsPanel.add(caseSensitiveBox);
        optionsPanel.add(wholeWordsBox);
        optionsPanel.add(commentsBox);
        // Enter searches and Escape closes; both are bound through the combo's own focused input
        // map and action map.
        keywordCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "FIND");
        keywordCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "HIDE");
        keywordCombo.getActionMap().put("FIND", searchAction);
        keywordCombo.getActionMap().put("HIDE", new CloseAction(this));
        keywordCombo.requestFocus();
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // The lead selected node drives the Edit button and match table, while Add to
                // Layout looks at every selected path.
                MatchNode node = (MatchNode) tree.getLastSelectedPathComponent();
                editButton.setEnabled(node != null);
                if (node != null) {
                    // A fresh model per selection points the table at that node's matches; a node
                    // without matches shows no rows.
                    matchTable.setModel(new MatchTableModel(node));
                    if ((node.diagramObject instanceof DiagramTable) && workspace.hasLayoutPane()) {
                        workspace.getLayoutPane().diagramPane.scrollToItem((DiagramTable) node.diagramObject);
                    }
                }
                boolean addEnabled = false;
                TreePath[] paths = tree.getSelectionPaths();
                if (paths != null) {
                    for (TreePath path : paths) {
                        MatchNode matchNode = (MatchNode) path.getLastPathComponent();
                        if (matchNode.diagramObject instanceof DiagramTable) {
                            DiagramTable dTable = (DiagramTable) matchNode.diagramObject;
                            // Add is offered only when a layout pane is open and some selected
                            // DiagramTable is absent from the current layout's diagram, that is,
                            // findNode returns null.
                            if (workspace.hasLayoutPane() && (workspace.getLayout().diagram.findNode(dTable) == null)) {
                                addEnabled = true;
                            }
                        }
                    }
                }
                addButton.setEnabled(addEnabled);
            }
        });

        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                MatchNode node = (MatchNode) tree.getLastSelectedPathComponent();
                if ((node != null) && (node.diagramObject instanceof Diagram)) {
                    Diagram diagram = (Diagram) node.diagramObject;
                    Table table = diagram.getTable();
                    if (table != null) {
                        // A non-right-button double-click scrolls to the table, and only when it
                        // is among the current layout's tables.
                        if (workspace.getLayout().getTables().contains(table) && (!MouseUtils.isRightButton(e)) && (e.getClickCount() == 2)) {
                            if (workspace.hasLayoutPane()) {
                                workspace.getLayoutPane().diagramPane.scrollToItem(table);
                            }
                        }
                    }
                    // Any double-click on a model object opens its editor, including with the
                    // right button and whether or not it has a table.
                    if (e.getClickCount() == 2) {
                        EditorFactory.createEditor(workspace, diagram);
                    }
                }
            }
        });

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(addButton);
        bottom.add(editButton);
        addButton.setAction(new AbstractAction("Add to Layout") {
            public void actionPerformed(ActionEvent e) {
                TreePath[] paths = tree.getSelectionPaths();
                // Each selected table is added and the pane refreshed in turn; nodes that are not
                // DiagramTable are skipped.
                for (TreePath path : paths) {
                    MatchNode matchNode = (MatchNode) path.getLastPathComponent();
                    if ((matchNode.diagramObject instanceof DiagramTable) && workspace.hasLayoutPane()) {
                        workspace.getLayoutPane().diagramPane.addTable((DiagramTable) matchNode.diagramObject);
                        workspace.getLayoutPane().diagramPane.refresh();
                    }
                }
            }
        });
        // Both buttons start disabled and are enabled by the tree selection listener.
        addButton.setEnabled(false);
        editButton.setAction(new AbstractAction("Edit") {
            public void actionPerformed(ActionEvent e) {
                // Only nodes wrapping a Diagram open an editor; other nodes are ignored.
                MatchNode node = (MatchNode) tree.getLastSelectedPathComponent();
                if (node.diagramObject instanceof Diagram) {
                    EditorFactory.createEditor(workspace, (Diagram) node.diagramObject);
                }
            }
        });
        editButton.setEnabled(false);

        JScrollPane treeScrollPane = new JScrollPane(tree);
        treeScrollPane.setPreferredSize(new Dimension(200, 250));
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(treeScrollPane, BorderLayout.CENTER);
        treePanel.setBorder(BorderFactory.createTitledBorder("Matches"));

        JScrollPane matchScrollPane = new JScrollPane(matchTable);
        matchScrollPane.setPreferredSize(new Dimension(200, 150));
        JPanel matchPanel = new JPanel(new BorderLayout());
        matchPanel.add(matchScrollPane, BorderLayout.CENTER);
        matchPanel.setBorder(BorderFactory.createTitledBorder("Matched property"));

        JPanel result = new JPanel();
        // Stacks, top to bottom: keyword row, options, result tree, Add and Edit buttons, then the
        // matched-property table.
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS));
        result.add(top);
        result.add(optionsPanel);
        result.add(treePanel);
        result.add(bottom);
        result.add(matchPanel);
        // No bottom inset here; the button panel below adds its own 10-pixel border.
        result.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setInitFocusedComponent(keywordCombo);
        return result;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        // The panel itself stays empty because Search and Cancel sit in the top row; it is used to
        // register the dialog-wide actions, with the default action and default button bound to
        // Search and the cancel action reusing Cancel's handler.
        ButtonPanel result = new ButtonPanel();
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        result.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        result.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return result;
    }

}
