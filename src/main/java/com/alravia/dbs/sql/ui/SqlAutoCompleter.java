/*
 * Supplies SQL auto-complete hints. updateHints reads the statement block around the caret and the
 * possibly qualified name being typed, gathers matching tables, columns of tables the block
 * references and database keywords, then orders them for the hint list. The typed name is kept in
 * the prefix field so that acceptHint can replace exactly that many characters before the caret
 * with the chosen hint, so acceptHint depends on a preceding updateHints.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.editor.ListDataCodeEditorIntelliHints;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.TableCollection;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.sql.statement.StatementRange;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;

public class SqlAutoCompleter extends ListDataCodeEditorIntelliHints {

    /**
     * Shared starting list handed to the base class; the real entries are supplied on each call
     * through setListData.
     */
    private static List keywords = new ArrayList();

    private final TableCollection tables;
    private final SqlCodeEditor editor;
    private String prefix;

    public SqlAutoCompleter(SqlCodeEditor editor, TableCollection tables) {
        super(editor, keywords);
        this.tables = tables;
        this.editor = editor;
    }


    @Override
    public JComponent createHintsComponent() {
        JComponent c = super.createHintsComponent();
        // The renderer is set after the base class builds the component, when its list exists.
        getList().setCellRenderer(new HintCellRenderer());
        return c;
    }

    public boolean updateHints(Object obj) {
        int caretInSql = editor.getCaretPosition();
        StatementRange block = new StatementRange(editor);
        block.selectBlock(caretInSql);
        String allBlock = block.getName().toLowerCase();
        String blockBeforeCaret = allBlock;
        // Offsets outside the block, such as a caret at its very end, keep the whole block as the
        // text before the caret.
        int caretInBlock = caretInSql - block.start;
        if (caretInBlock > -1 && caretInBlock < allBlock.length())
            blockBeforeCaret = allBlock.substring(0, caretInBlock);

        StatementRange nameAtCaret = new StatementRange(editor);
        nameAtCaret.selectNameAtCaret();

        String qualifierName = nameAtCaret.getQualifier();
        prefix = nameAtCaret.getName().toLowerCase();

        if (prefix == null || allBlock == null) {
            return false;
        }

        List<DiagramTable> tables = new UniqueArrayList();
        List<Column> columns = new UniqueArrayList();

        // Identifiers
        // Match table names
        for (DiagramTable table : (Iterable<DiagramTable>) this.tables) {
            // An empty prefix lists every table and ignores any qualifier; otherwise a qualifier
            // must equal the table's schema name, ignoring case.
            if (prefix.length() > 0) {
                if (qualifierName != null && !qualifierName.equalsIgnoreCase(table.getSchema().getName())) {
                    continue;
                }
                if (table.getName().toLowerCase().startsWith(prefix)) {
                    tables.add(table);
                }
            } else {
                tables.add(table);
            }
        }

        // Match column names of tables used in statement block.
        for (DiagramTable table : (Iterable<DiagramTable>) this.tables) {
            String referencedName = editor.findReferencedName(table.getName(), allBlock);
            // Only tables for which findReferencedName finds a reference in the block contribute
            // columns, and a qualifier must match that returned name, ignoring case.
            if (referencedName != null && (qualifierName == null || qualifierName.equalsIgnoreCase(referencedName))) {
                for (Column col : (List<Column>) table.getColumns()) {
                    if (col.getName().toLowerCase().startsWith(prefix) || prefix.length() == 0) {
                        columns.add(col);
                    }
                }
            }
        }

        // Database keywords
        List<String> keywords = new UniqueArrayList();
        for (String word : editor.database.getKeywords()) {
            // Keywords are matched against the lowercased word at the caret, unless it is qualified.
            if (qualifierName == null && prefix.length() > 0 && word.toLowerCase().startsWith(prefix)) {
                keywords.add(word);
            }
        }

        // Whichever keyword group appears last before the caret decides the order: in "select a
        // from t where " the where comes after from, so columns are listed before tables. Equal
        // positions also favour columns.
        int posWhere = TextUtils.lastIndexOfAny(blockBeforeCaret, new String[]{"select ", "where ", "order ", "group "});
        int posFrom = TextUtils.lastIndexOfAny(blockBeforeCaret, new String[]{"from ", "into ", "delete ", "join"});
        boolean useColumns = posWhere >= posFrom;

        List allObjects = new ArrayList(); // Ensure correct order
        allObjects.addAll(keywords);

        if (useColumns) {
            allObjects.addAll(columns);
            allObjects.addAll(tables);
        } else {
            allObjects.addAll(tables);
            allObjects.addAll(columns);
        }

        if (allObjects.isEmpty())
            return false;
        setListData(allObjects.toArray());
        return true;
    }

    public void acceptHint(Object result) {
        if (result == null) {
            return;
        }

        int pos = editor.getCaretPosition();
        String identifier = String.valueOf(result);

        try {
            // Example: with the caret at 20 and prefix "cu", offsets 18 to 20 are removed and the
            // hint is inserted at 18.
            int length = prefix.length();
            editor.getDocument().remove(pos - length, length);
            editor.getDocument().insertString(pos - length, identifier, null);
        } catch (BadLocationException ex) {
            Logger.logErrorWithThrowable("Error in Sql Editor by auto-complete", ex);
        }

    }


}
