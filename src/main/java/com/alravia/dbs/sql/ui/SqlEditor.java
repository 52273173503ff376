package com.alravia.dbs.sql.ui;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.alravia.dbs.data.ui.DataEditor;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramItem;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditableView;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.print.PrintHelper;
import com.alravia.dbs.diagram.util.print.PrintPreviewDialog;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.DockableContent;
import com.alravia.dbs.project.ui.frame.KeyMappingManager;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.ui.DatabaseConnectionsDialog;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.SqlScriptNode;
import com.alravia.dbs.sql.statement.StatementRange;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationActionMap;

/**
 * The SQL editor of a script, function, procedure or trigger: its text in a code editor, with
 * runs of the statement at the caret, scripts and explain plans shown in result frames below,
 * the session's commit and rollback, and the text kept in the node or a file.
 */
public class SqlEditor extends DataEditor implements EditorDialog, EditableView, DockableContent {

    /**
     * Local shortcuts.
     */
    public static final KeyMappingManager shortcuts = new KeyMappingManager("shortcutsSqlEditor.xml");

    /**
     * Script options shared by every SQL editor, shown as check boxes in the options menu.
     */
    private static boolean flagScriptAutoCommit = false;
    private static boolean flagScriptIgnoreErrors = false;

    public final LayoutPane layoutPane;
    public final DbObjectNode node;
    public final SqlCodeEditor codeEditor;
    private final SqlToolBar toolBar;
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Start of the statement last sent by run, so an error position within it can be marked.
     */
    private int executedOffset = 0;
    /**
     * Script text taken by runScript and the position of the next statement in it.
     */
    private String scriptText = "";
    private int scriptPosition = 0;
    private boolean pendingCommit = false;
    /**
     * Text shown when the editor opened, for comparison when the node has no text yet.
     */
    private final String loadedText;

    public SqlEditor(LayoutPane layoutPane, DbObjectNode node) {
        super(layoutPane.getWorkspace());
        this.layoutPane = layoutPane;
        this.node = node;
        final Workspace workspace = layoutPane.getWorkspace();
        codeEditor = new SqlCodeEditor(workspace, workspace.getProject().getAllDiagrams(), getDialect(), true);
        codeEditor.setText(loadText(node));
        loadedText = codeEditor.getText();

        getLayoutPersistence().beginLoadLayoutData();

        toolBar = new SqlToolBar(this);
        getDockableBarManager().addDockableBar(toolBar);
        getDockableBarManager().addDockableBar(new SqlMenu(this));

        getDockingManager().setShowTitleBar(false);
        getDockingManager().setShowDividerGripper(true);
        getDockingManager().setEasyTabDock(true);
        getDockingManager().setFloatable(false);

        JPanel editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(codeEditor, BorderLayout.CENTER);
        editorPanel.add(statusLabel, BorderLayout.SOUTH);
        // The editor frame is never vetoed, so it can be hidden or removed with the editor.
        DockableFrame editorFrame = new DockableFrame("SqlPane_", getIcon()) {
            public boolean shouldVetoHiding() {
                return false;
            }

            public boolean shouldVetoRemoving() {
                return false;
            }
        };
        editorFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        editorFrame.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        editorFrame.add(editorPanel);
        editorFrame.setShowTitleBar(false);
        editorFrame.setVisible(true);
        getDockingManager().addFrame(editorFrame);

        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().loadLayoutData();
    }

    /**
     * The node's text, or the content of its file when it has no text yet.
     */
    private static String loadText(DbObjectNode node) {
        if (node.getLabel() == null && node.getFile() != null && node.getFile().exists()) {
            try {
                return new String(Files.readAllBytes(node.getFile().toPath()), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                Logger.logErrorWithThrowable("Error reading " + node.getFile(), ex);
            }
        }
        return node.getLabel() != null ? node.getLabel() : "";
    }

    public static boolean isFlagScriptAutoCommit() {
        return flagScriptAutoCommit;
    }

    public static boolean isFlagScriptIgnoreErrors() {
        return flagScriptIgnoreErrors;
    }

    /**
     * Shortcuts are installed into the action map on every lookup, so shortcut changes reach the
     * actions returned.
     */
    public javax.swing.Action getAction(String name) {
        ApplicationActionMap am = getWorkspace().getContext().getActionMap(this);
        shortcuts.install(am);
        return am.get(name);
    }

    public void setText(String text) {
        codeEditor.setText(text);
    }

    @Override
    public Workspace getWorkspace() {
        return layoutPane.getWorkspace();
    }

    @Override
    public String getName() {
        return node != null ? node.getDisplayName() : "";
    }

    @Override
    public Icon getIcon() {
        return node.getIcon();
    }

    @Override
    public DiagramItem getItem() {
        return node;
    }

    @Override
    public ColumnProvider getModel() {
        return node;
    }

    // Statements

    /**
     * The selected text, or the statement block around the caret when nothing is selected.
     */
    @Override
    public String getSelectedText() {
        StatementRange range = new StatementRange(codeEditor);
        range.captureSelection();
        if (!range.hasRange()) {
            range.selectBlock(codeEditor.getCaretPosition());
        }
        if (!range.hasRange() || TextUtils.isBlank(range.getName())) {
            return null;
        }
        // The statement is sent trimmed, so error positions count from its first character.
        String text = codeEditor.getText();
        int start = Math.min(range.start, text.length());
        while (start < range.end && start < text.length() && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        executedOffset = start;
        return range.getName();
    }

    @Override
    public String getEditorText() {
        return codeEditor.getText();
    }

    /**
     * Starts reading the script taken by runScript from its beginning.
     */
    @Override
    public void prepareScript() {
        scriptPosition = 0;
    }

    /**
     * The next statement of the script: text up to a semicolon outside quotes, comments, $$ bodies
     * and BEGIN … END blocks, or up to a line holding only "/" or "GO". Returns null after the
     * last one.
     */
    @Override
    public String getStatement() {
        while (scriptPosition < scriptText.length()) {
            String statement = nextStatement();
            if (TextUtils.isNotBlank(statement)) {
                return statement;
            }
        }
        return null;
    }

    private String nextStatement() {
        final String text = scriptText;
        final int length = text.length();
        int i = scriptPosition;
        int lineStart = i;
        StringBuilder statement = new StringBuilder();
        // BEGIN opens a block unless it starts the statement (a transaction); CASE … END nests in it
        int depth = 0;
        String lastWord = null;
        while (i < length) {
            char c = text.charAt(i);
            if (Character.isLetter(c) || c == '_' || c == '$') {
                int end = i + 1;
                while (end < length && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || c != '$' && text.charAt(end) == '$')) {
                    end++;
                }
                if (c == '$') {
                    if (end < length && text.charAt(end) == '$' && (end == i + 1 || !Character.isDigit(text.charAt(i + 1)))) {
                        // a dollar-quoted body, up to the same $tag$
                        int close = text.indexOf(text.substring(i, end + 1), end + 1);
                        end = close < 0 ? length : close + end + 1 - i;
                    }
                } else {
                    String word = text.substring(i, end).toUpperCase(Locale.ROOT);
                    if ("END".equals(word) && depth > 0 && !endsControlBlock(text, end)) {
                        depth--;
                    } else if ("BEGIN".equals(word) && lastWord != null || "CASE".equals(word)) {
                        depth++;
                    }
                    lastWord = word;
                }
                statement.append(text, i, end);
                i = end;
                continue;
            }
            if (c == '\'' || c == '"' || c == '`') {
                int end = text.indexOf(c, i + 1);
                end = end < 0 ? length : end + 1;
                statement.append(text, i, end);
                i = end;
                continue;
            }
            if (c == '-' && i + 1 < length && text.charAt(i + 1) == '-') {
                int end = text.indexOf('\n', i);
                end = end < 0 ? length : end;
                statement.append(text, i, end);
                i = end;
                continue;
            }
            if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
                int end = text.indexOf("*/", i + 2);
                end = end < 0 ? length : end + 2;
                statement.append(text, i, end);
                i = end;
                continue;
            }
            if (c == ';' && depth == 0) {
                scriptPosition = i + 1;
                return statement.toString();
            }
            if (c == '\n') {
                String line = text.substring(lineStart, i).trim();
                if ("/".equals(line) || "go".equals(line.toLowerCase(Locale.ROOT))) {
                    scriptPosition = i + 1;
                    return statement.substring(0, Math.max(0, statement.length() - (i - lineStart)));
                }
                lineStart = i + 1;
            }
            statement.append(c);
            i++;
        }
        scriptPosition = length;
        return statement.toString();
    }

    /**
     * Whether the word after an END, starting at from, is IF or LOOP, which close no BEGIN or CASE.
     */
    private static boolean endsControlBlock(String text, int from) {
        int i = from;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        int end = i;
        while (end < text.length() && Character.isLetter(text.charAt(end))) {
            end++;
        }
        String next = text.substring(i, end).toUpperCase(Locale.ROOT);
        return "IF".equals(next) || "LOOP".equals(next);
    }

    /**
     * Marks the error of the last run statement; status is its position within the statement, or
     * -1 when the database gave none.
     */
    @Override
    public void setStatus(int errorOffset, String message) {
        if (errorOffset > -1) {
            codeEditor.addHighlight(executedOffset + errorOffset, message);
        }
        showMessage(message);
    }

    @Override
    public void showMessage(String message) {
        statusLabel.setText(message != null ? message : " ");
    }

    @Override
    public void setBusy(boolean value) {
        setCursor(value ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    /**
     * The commit and rollback buttons blink while changes wait for a commit.
     */
    @Override
    public void refreshControls() {
        toolBar.setBlinking(pendingCommit && isFlagIdle());
    }

    @Override
    public void setFlagIdle(boolean idle) {
        super.setFlagIdle(idle);
        if (toolBar != null) {
            refreshControls();
        }
    }

    // Actions

    /**
     * Runs the selected text or the statement at the caret and shows its rows.
     */
    @Action
    public void run() {
        String sql = getSelectedText();
        if (sql == null) {
            showMessage("Nothing to execute");
            return;
        }
        codeEditor.clearHighlight();
        markPendingCommit(sql);
        runQuery(getDialect().normalizeStatement(sql), createResultPane(false));
    }

    /**
     * Runs the selected text, or the whole text, as a script of statements.
     */
    @Action
    @Override
    public void runScript() {
        String selected = codeEditor.getSelectedText();
        scriptText = TextUtils.isNotBlank(selected) ? selected : codeEditor.getText();
        codeEditor.clearHighlight();
        if (!flagScriptAutoCommit) {
            markPendingCommit(scriptText);
        }
        super.runScript();
    }

    /**
     * A statement that changes data leaves the session with work to commit.
     */
    private void markPendingCommit(String sql) {
        String start = sql.trim().toLowerCase(Locale.ROOT);
        for (String keyword : new String[]{"insert", "update", "delete", "merge", "create", "drop", "alter"}) {
            if (start.startsWith(keyword) || start.contains("\n" + keyword) || start.contains(";" + keyword) || start.contains("; " + keyword)) {
                pendingCommit = true;
            }
        }
        refreshControls();
    }

    @Action
    @Override
    public void explain() {
        super.explain();
    }

    /**
     * Stops the running statement by closing the session; the next run opens a new one.
     */
    @Action
    @Override
    public void stop() {
        closeSession();
        pendingCommit = false;
        refreshControls();
    }

    @Action
    @Override
    public void commit() {
        super.commit();
        pendingCommit = false;
        refreshControls();
    }

    @Action
    @Override
    public void rollback() {
        super.rollback();
        pendingCommit = false;
        refreshControls();
    }

    /**
     * Runs the statement at the caret into a new result frame, beside the earlier ones.
     */
    @Action
    public void addResultPane() {
        String sql = getSelectedText();
        if (sql == null) {
            showMessage("Nothing to execute");
            return;
        }
        runQuery(getDialect().normalizeStatement(sql), createResultPane(true));
    }

    @Action
    public void addScriptResultPane() {
        createScriptPane(true);
    }

    /**
     * Shows the description of the table or column at the caret.
     */
    @Action
    public void describe() {
        codeEditor.showTableTooltip();
    }

    /**
     * Opens the editor of the table or column at the caret.
     */
    @Action
    public void describeInDb() {
        Diagram item = codeEditor.findTableAt(codeEditor.getCaretPosition());
        if (item != null) {
            EditorFactory.createEditor(getWorkspace(), item);
        } else {
            showMessage("Please place the caret over a table name");
        }
    }

    @Action(selectedProperty = "flagScriptAutoCommit")
    public void scriptAutoCommit() {
        boolean old = flagScriptAutoCommit;
        flagScriptAutoCommit = !old;
        firePropertyChange("flagScriptAutoCommit", old, flagScriptAutoCommit);
    }

    @Action(selectedProperty = "flagScriptIgnoreErrors")
    public void scriptIgnoreErrors() {
        boolean old = flagScriptIgnoreErrors;
        flagScriptIgnoreErrors = !old;
        firePropertyChange("flagScriptIgnoreErrors", old, flagScriptIgnoreErrors);
    }

    @Action
    public void useDedicatedConnection() {
        DatabaseConnectionsDialog dialog = new DatabaseConnectionsDialog(getWorkspace(), this);
        if (dialog.getDialogResult() == DatabaseConnectionsDialog.RESULT_AFFIRMED) {
            setDedicatedConnection(dialog.getSelectedConnection());
        }
    }

    @Action
    public void openFile() {
        new FileChooserTask(this, "Open SQL file", FileType.SQL, FileDialogMode.open) {
            @Override
            protected void onFileChosen(File file) {
                try {
                    codeEditor.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    node.setFile(file);
                    showMessage("Loaded " + file);
                } catch (IOException ex) {
                    Logger.logErrorWithThrowable("Error reading " + file, ex);
                    JOptionPane.showMessageDialog(SqlEditor.this, ex.toString());
                }
            }
        };
    }

    /**
     * Saves to the file the text came from, or asks for one.
     */
    @Action
    public void saveFile() {
        if (node.getFile() != null) {
            writeFile(node.getFile());
        } else {
            saveFileAs();
        }
    }

    @Action
    public void saveFileAs() {
        new FileChooserTask(this, "Save SQL file", FileType.SQL, FileDialogMode.save) {
            @Override
            protected void onFileChosen(File file) {
                writeFile(file);
            }
        };
    }

    private void writeFile(File file) {
        try {
            Files.write(file.toPath(), codeEditor.getText().getBytes(StandardCharsets.UTF_8));
            node.setFile(file);
            node.setLabel(codeEditor.getText());
            showMessage("Saved " + file);
        } catch (IOException ex) {
            Logger.logErrorWithThrowable("Error writing " + file, ex);
            JOptionPane.showMessageDialog(this, ex.toString());
        }
    }

    @Action
    public void print() {
        new PrintPreviewDialog(getWorkspace(), new PrintHelper(codeEditor, true));
    }

    @Action
    public void close() {
        if (isActive()) {
            layoutPane.getDockingManager().removeFrame(getName());
        }
    }

    /**
     * Closes without keeping the text; a script is also dropped from its layout.
     */
    @Action
    public void closeAndDrop() {
        if (node instanceof SqlScriptNode) {
            ((SqlScriptNode) node).getLayout().sqlEditors.remove(node);
        }
        layoutPane.getDockingManager().removeFrame(getName());
    }

    /**
     * Formats the selected text, or the whole text, with line breaks and indentation.
     */
    @Action
    public void indent() {
        String selected = codeEditor.getSelectedText();
        if (TextUtils.isNotBlank(selected)) {
            codeEditor.replaceSelection(SqlFormatter.format(getDialect(), selected));
        } else {
            codeEditor.setText(SqlFormatter.format(getDialect(), codeEditor.getText()));
        }
    }

    private String lastSearch;

    /**
     * Selects the next occurrence of the text, ignoring case, wrapping to the start.
     */
    @Action
    public void find() {
        String search = JOptionPane.showInputDialog(this, "Find", lastSearch);
        if (TextUtils.isNotBlank(search)) {
            lastSearch = search;
            String text = codeEditor.getText().toLowerCase(Locale.ROOT);
            String target = search.toLowerCase(Locale.ROOT);
            int pos = text.indexOf(target, codeEditor.getCaretPosition());
            if (pos < 0) {
                pos = text.indexOf(target);
            }
            if (pos < 0) {
                showMessage("'" + search + "' not found");
            } else {
                codeEditor.select(pos, pos + search.length());
            }
        }
    }

    /**
     * Replaces every occurrence of a text, ignoring case.
     */
    @Action
    public void replace() {
        JTextField findField = new JTextField(lastSearch, 20);
        JTextField replaceField = new JTextField(20);
        JPanel panel = new JPanel(new java.awt.GridLayout(4, 1));
        panel.add(new JLabel("Find"));
        panel.add(findField);
        panel.add(new JLabel("Replace with"));
        panel.add(replaceField);
        if (JOptionPane.showConfirmDialog(this, panel, "Replace", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
                && TextUtils.isNotBlank(findField.getText())) {
            lastSearch = findField.getText();
            String text = codeEditor.getText();
            String replaced = text.replaceAll("(?i)" + java.util.regex.Pattern.quote(lastSearch), java.util.regex.Matcher.quoteReplacement(replaceField.getText()));
            if (!replaced.equals(text)) {
                codeEditor.setText(replaced);
            }
        }
    }

    @Action
    public void copy() {
        codeEditor.copy();
    }

    @Action
    public void cut() {
        codeEditor.cut();
    }

    @Action
    public void paste() {
        codeEditor.paste();
    }

    @Action
    public void undo() {
        codeEditor.undo();
    }

    @Action
    public void redo() {
        codeEditor.redo();
    }

    @Action
    public void help() {
        HelpTopic.sql.show(getWorkspace().getFrame());
    }

    @Action
    public void shortcuts() {
        shortcuts.showEditor(this);
    }

    // Editor life cycle

    /**
     * Keeps the text in the node, so it is saved with the project.
     */
    @Override
    public void saveState() {
        node.setLabel(codeEditor.getText());
    }

    /**
     * Asks whether to keep changed text before the editor closes; returns false when closing is
     * cancelled.
     */
    @Override
    public boolean isActive() {
        String text = codeEditor.getText();
        if (TextUtils.equalsNullSafe(text, node.getLabel() != null ? node.getLabel() : loadedText) || (TextUtils.isBlank(text) && node.getLabel() == null)) {
            return true;
        }
        String[] options = {"Save", "Don't save", "Cancel"};
        int answer = JOptionPane.showOptionDialog(this, "Keep the changes of '" + getName() + "' ?", "Save message",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        switch (answer) {
            case 0:
                saveState();
                if (node.getFile() != null) {
                    writeFile(node.getFile());
                }
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Despite the name, this keeps the text in the node and always returns true; callers use it as
     * the save step before closing.
     */
    @Override
    public boolean isExpanded() {
        saveState();
        return true;
    }

    /**
     * Called when the editor frame is removed: the session is closed.
     */
    @Override
    public void start() {
        closeSession();
        toolBar.setBlinking(false);
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public boolean hasFocus() {
        return codeEditor.hasFocus();
    }

    @Override
    public void requestFocus() {
        codeEditor.requestFocus();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void saveLayoutData() {
        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().saveLayoutData();
    }

    @Override
    public void clearFocus() {
        codeEditor.requestFocus();
    }

    /**
     * Form: "<layout profile key>/Sql:<node name>".
     */
    public String getProfileKey() {
        return layoutPane.buildProfileKey() + "/" + "Sql" + ":" + getName();
    }
}
