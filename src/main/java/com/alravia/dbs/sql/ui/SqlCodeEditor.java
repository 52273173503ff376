/*
 * Provides a SQL editor built on the JIDE CodeEditor, with dialect-aware syntax colouring from
 * SqlDocument, keyword tab-completion, drag scrolling, transfer handling and table/column
 * auto-completion attached in the constructor. Holding Ctrl while moving the mouse calls
 * showHover, which resolves the word under the pointer through findTableAt and underlines it with
 * a tooltip marker. Releasing the mouse with Ctrl held opens or selects the resolved table or
 * column. An error marker is placed by addHighlight and removed by any document insertion or
 * removal. findTableAt matches words against the table collection and relies on findReferencedName
 * to work out table aliases from the surrounding SQL block.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.ListDataCodeEditorIntelliHints;
import com.jidesoft.editor.SyntaxStyle;
import com.jidesoft.marker.Marker;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableCollection;
import com.alravia.dbs.diagram.ui.TooltipText;
import com.alravia.dbs.diagram.util.swing.TipPopup;
import com.alravia.dbs.diagram.util.swing.cursor.Cursors;
import com.alravia.dbs.diagram.util.swing.scroll.DragScroller;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.sql.statement.SqlDocument;
import com.alravia.dbs.sql.statement.StatementRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * The SQL statement editor.
 */
public class SqlCodeEditor extends CodeEditor {

    /**
     * The SqlDocument must exist before setTokenMarker and the keyword hints run, since both read
     * from it; openInLayout decides whether a Ctrl-click opens an editor or only selects the item
     * in the workspace.
     */
    public SqlCodeEditor(final Workspace workspace, TableCollection tables, DatabaseDialect database, boolean openInLayout) {
        this.workspace = workspace;
        this.tables = tables;
        this.database = database;
        sqlTokenMarker = new SqlDocument(database);

        getLineNumberMargin().addRowMarginPainter(new SelectionLineNumberPainter(this));
        getLineNumberMargin().setForeground(Color.LIGHT_GRAY);
        getLineNumberMargin().setBackground(Color.WHITE);
        getLineNumberMargin().setOpaque(true);

        // A stored option of -2 leaves the editor's own line break style in place.
        int lineStyle = ((Integer) AppConfig.lineBreakStyle.getSelectedOption());
        if (lineStyle != -2) {
            setLineBreakStyle(lineStyle);
        }

        SyntaxStyle hoverStyle = new SyntaxStyle();
        hoverStyle.setForeground(Color.blue);
        hoverStyle.setEffect(SyntaxStyle.EFFECT_UNDERLINE);
        hoverStyle.setEffectColor(Color.blue);
        // Style id 128 is the marker type that showHover uses, so the two values must stay equal.
        getStyles().addStyle(128, hoverStyle);
        setShowToolTipOverMarkedText(true);

        SyntaxStyle errorStyle = new SyntaxStyle();
        errorStyle.setForeground(Color.red);
        errorStyle.setEffect(SyntaxStyle.EFFECT_ZIGZAG);
        errorStyle.setEffectColor(Color.red);
        getStyles().addStyle(errorMarkerType, errorStyle);
        setShowToolTipOverMarkedText(true);

        setTokenMarker(sqlTokenMarker);
        setHorizontalScrollBarPolicy(0);
        setVerticalScrollBarPolicy(0);

        // Support for TabCompletion
        Set keywords = sqlTokenMarker.getKeywords().keyWordSet();
        // The hint keywords come from the dialect-specific SqlDocument, so completion follows the
        // dialect passed in; the hints object is not stored.
        new ListDataCodeEditorIntelliHints(this, (String[]) keywords.toArray(new String[keywords.size()]));

        new DragScroller(this);
        new SqlTransferHandler(this, this);

        // This flag is the value that the hasFocus override reports.
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                focused = true;
            }

            public void focusLost(FocusEvent e) {
                focused = false;
            }
        });
        setSelectionColor(SqlColors.selectionColor.getColor());
        setBackground(Color.WHITE);

        getPainter().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // The click has already moved the caret, so the item is looked up at the caret
                // position rather than from the mouse coordinates.
                if (e.isControlDown()) {
                    int pos = getCaretPosition();
                    Diagram item = findTableAt(pos);
                    if (item != null) {
                        // When opening in the layout, change listeners are fired after the editor
                        // is created, each with a null event.
                        if (openInLayout) {
                            EditorFactory.createEditor(workspace, item);
                            fireChangeListeners();
                        } else {
                            workspace.selectItem(item);
                        }
                    }
                } else if (hoverMarker != null) {
                    clearHover();
                }
            }
        });

        getPainter().addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {
                // The plain tooltip is cleared on each move so that only the hover marker's
                // tooltip shows.
                setToolTipText(null);
                if (e.isControlDown()) {
                    int pos = xyToOffset(e.getX(), e.getY());
                    showHover(pos);
                } else if (hoverMarker != null) {
                    clearHover();
                }
            }
        });

        new SqlAutoCompleter(this, tables);

        // Any insertion or removal drops the error highlight, because its offsets would no longer
        // line up with the edited text.
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                clearHighlight();
            }

            public void removeUpdate(DocumentEvent e) {
                clearHighlight();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private final Workspace workspace;
    public final DatabaseDialect database;
    private final List changeListeners = new ArrayList();

    boolean focused = false;

    // CodeEditor marker types
    private final int errorMarkerType = 256;
    private final com.alravia.dbs.diagram.model.TableCollection tables;
    private final SqlDocument sqlTokenMarker;
    /**
     * isLocked reports this flag and unlock resets it.
     */
    private boolean locked = false;
    public Marker highlightMarker;
    public Marker hoverMarker;

    public void showTableTooltip() {
        JPopupMenu popup = new JPopupMenu();
        final JLabel label = new JLabel();
        label.setBackground(new Color(0xf8f9d1));
        Point pos = getCaretLocation();
        // The item under the caret is found, and its owning table is selected in the workspace
        // whether the item is a table or a column.
        Diagram item = findTableAt(getCaretPosition());
        if (item != null) {
            String text = item.getDescription();
            DiagramTable table = null;
            if (item instanceof DiagramTable) {
                table = (DiagramTable) item;
            } else if (item instanceof Column) {
                table = (DiagramTable) item.getTable();
            }
            if (table != null) {
                workspace.selectItem(table);
            }
            // The popup appears only for a non-empty description; the text is wrapped in html so
            // the label renders it as markup, 15 pixels below the caret.
            if (text != null && text.length() > 0) {
                popup.removeAll();
                label.setText("<html>" + text + "</html>");
                popup.add(label);
                popup.show(SqlCodeEditor.this, pos.x, pos.y + 15);
            }
        } else {
            showMessage("Please place the caret over a table name");
        }
    }

    public void showMessage(String text) {
        new TipPopup(getParent(), text);
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * Nothing is removed when the selection is empty (end equals start); a bad location is logged
     * rather than thrown.
     */
    public void deleteSelection() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start > -1 && end > start) {
            try {
                getDocument().remove(start, end - start);
            } catch (BadLocationException ex) {
                Logger.logErrorThrowable(ex);
            }
        }
    }

    /**
     * The start is read before deleting, and the caret is moved back there so the new text goes
     * where the selection began, even with no selection.
     */
    public void replaceSelection(String text) {
        int pos = getSelectionStart();
        deleteSelection();
        moveCaret(pos);
        if (text != null) {
            insertChar(text);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void unlock() {
        this.locked = false;
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    /**
     * Listeners get a null ChangeEvent and must not dereference it.
     */
    final void fireChangeListeners() {
        for (Object changeListener : changeListeners) {
            ((ChangeListener) changeListener).stateChanged(null);
        }
    }

    /**
     * Clamps pos into the document. The upper bound is the document length, so the caret may be
     * placed after the last character. An empty document yields 0.
     */
    public void moveCaret(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        if (pos > getDocument().getLength()) {
            pos = getDocument().getLength();
        }
        setCaretPosition(pos);
    }

    /**
     * pos must lie in [0, length) or nothing is marked. The marker runs from pos to the end of the
     * word there and covers at least one character. For example, with "selct x" and pos 0, the
     * word ends at 5 and 0..5 is marked; on a space, the end becomes pos+1.
     */
    public void addHighlight(int pos, String text) {
        clearHighlight();
        if (pos > -1 && pos < getDocument().getLength()) {
            moveCaret(pos);
            StatementRange range = new StatementRange(this);
            range.selectWordAt(getCaretPosition());
            int end = Math.min(getDocument().getLength(), Math.max(pos + 1, range.end));
            highlightMarker = getMarkerModel().addMarker(pos, end, errorMarkerType, text);
        }
    }

    public void clearHighlight() {
        if (highlightMarker != null) {
            getMarkerModel().removeMarker(highlightMarker);
            highlightMarker = null;
        }
    }

    /**
     * A marker is added only when the word resolves to a table or column and has a non-empty
     * range. Anything that is not a Table is treated as a Column, the only other type findTableAt
     * returns.
     */
    public void showHover(int pos) {
        clearHover();
        Diagram item = findTableAt(pos);
        if (item != null) {
            StatementRange range = new StatementRange(this);
            range.selectWordAt(pos);
            if (range.hasRange()) {
                hoverMarker = getMarkerModel().addMarker(range.start, range.end, 128, item instanceof Table ? TooltipText.tableTooltip((Table) item) : TooltipText.columnTooltip((Column) item));
                Cursors.setCursorIfChanged(this, Cursors.handCursor);
            }
        }
    }

    /**
     * The text cursor is restored only when a hover marker was actually present.
     */
    public void clearHover() {
        if (hoverMarker != null) {
            getMarkerModel().removeMarker(hoverMarker);
            hoverMarker = null;
            Cursors.setCursorIfChanged(this, Cursors.textCursor);
        }
    }

    @Override
    public String toString() {
        return "Sql";
    }

    /**
     * Splits the word at pos into a qualifier and a name, then reads the enclosing SQL block. An
     * unqualified name matching a table returns that table. A qualified name matching schema.table
     * returns the table. Otherwise a column is searched for in tables the statement refers to.
     * Tables are tried in collection order, and the first match wins.
     */
    public Diagram findTableAt(int pos) {
        StatementRange range = new StatementRange(this);
        range.selectWordAt(pos);
        if (!range.hasRange()) {
            return null;
        }

        String qualifier = range.getQualifier();
        String name = range.getName();

        // selectBlock reuses the same range, so the qualifier and name have to be read before this
        // call.
        range.selectBlock(range.start);

        String sql = range.getName();

        if (name == null || sql == null) {
            return null;
        }

        name = name.trim().toLowerCase();
        sql = sql.trim().toLowerCase();

        for (DiagramTable table : (Iterable<DiagramTable>) tables) {
            boolean inSql = false;
            if (qualifier == null) {
                if (name.equalsIgnoreCase(table.getName())) {
                    return table;
                }
                if (findReferencedName(table.getName(), sql) != null) {
                    inSql = true;
                }
            } else {
                if (qualifier.equalsIgnoreCase(table.getSchema().getName()) && name.equalsIgnoreCase(table.getName())) {
                    return table;
                }
                // With "select t.id from orders t", hovering over id gives qualifier "t" and name
                // "id". For orders, findReferencedName returns "t", which equals the qualifier, so
                // the column id is returned.
                if (qualifier.equalsIgnoreCase(table.getName())) {
                    inSql = true;
                } else {
                    String referencedName;
                    if ((referencedName = findReferencedName(table.getName(), sql)) != null && referencedName.equalsIgnoreCase(qualifier)) {
                        inSql = true;
                    }
                }
            }
            // Columns are searched only in tables judged to be part of the statement; names are
            // compared ignoring case.
            if (inSql) {
                for (Column col : (List<Column>) table.getColumns()) {
                    if (col.getName().equalsIgnoreCase(name)) {
                        return col;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A one-pixel stroke with a 1-on, 1-off dash pattern.
     */
    static final BasicStroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{1.0f, 1.0f}, 0.0f);

    /**
     * Looks the action up in the workspace context's action map for this component.
     */
    public Action getAction(String name) {
        return workspace.getContext().getActionMap(this).get(name);
    }


    /**
     * Finds tableName as a standalone word in sql. It returns the alias that follows it, or the
     * table name when nothing usable follows, and null when no occurrence qualifies. The result is
     * in lower case.
     */
    public String findReferencedName(String tableName, String sql) {
        if (tableName == null || sql == null) {
            return null;
        }

        // find sql as schema.table1 table1, table2 t , schema.table3 as t, table4 as q , table5 , table6   , table7
        // find sql as schema.table1 table1 , table2 t , schema.table3 as t, table4 a     , table5 , table6   , table7
        // find sql as schema.table1 table1 union select * from table2 as t1

        sql = sql.toLowerCase();
        tableName = tableName.toLowerCase();
        // The first search starts at -1, which indexOf treats as 0; later searches start one past
        // the last match start.
        int pos = -2;
        String alias = null;
        while ((pos = sql.indexOf(tableName, pos + 1)) > -1) {
            int max = sql.length();
            char previous = ' ';
            if (pos != 0) {
                previous = sql.charAt(pos - 1);
                // A match preceded by any other character is part of a longer word, for example
                // "orders" inside "myorders", and is skipped.
                if (previous != ' ' && previous != ',' && previous != '"' && previous != '\r' && previous != '\n' && previous != '.') {
                    continue;
                }
            }
            pos += tableName.length();
            if (pos > max) {
                continue;
            }
            // A name that ends the text has no alias.
            if (pos == max) {
                return tableName;
            }
            char next = sql.charAt(pos);
            // A closing quote after the name is stepped over, as in "orders" followed by an alias.
            if (next == '"') {
                pos++;
                if (pos == max) {
                    return tableName;
                }
                next = sql.charAt(pos);
            }
            if (next == ' ') {
                while (pos < max && sql.charAt(pos) == ' ') {
                    pos++;
                }

                // check for keyword AS
                if (pos + 3 < max) {
                    String str = sql.substring(pos);
                    if (str.startsWith("as ")) {
                        pos += 3;
                        while (pos < max && sql.charAt(pos) == ' ') {
                            pos++;
                        }
                    }
                }

                // read alias
                int end = pos;
                while (end < max && !IdentifierChars.isDelimiter(sql.charAt(end))) {
                    end++;
                }
                // If the character after the spaces is a delimiter, no alias is read and the table
                // name is returned.
                if (end > pos) {
                    alias = sql.substring(pos, end);
                    // A keyword after the name is not an alias; for "table1 union select" this
                    // returns table1.
                    if (sqlTokenMarker.isKeyword(alias)) {
                        return tableName;
                    } else {
                        return alias;
                    }
                } else {
                    return tableName;
                }
            } else if (next == ',' || next == ';' || next == '\r' || next == '\n') {
                return tableName;
            }
        }
        return null;
    }

}
