/*
 * Lays out child actors in a grid held by a TableLayout, where each child's position stores a
 * row1..row2 by col1..col2 span. Row and column inserts and deletes change the layout and then
 * shift every child span so the two stay in step. The headerRows and footerRows counts split the
 * layout's rows into header, body and footer sections, which the section queries read and
 * deleteRow adjusts. Factory methods build children by ActorType and add them to the children
 * folder, and cloneFrom rebuilds that folder by copying each source child into a new actor of a
 * matching class. The preview methods evaluate text against a fresh Record filled by
 * populateUpwardsWithDbVariablesSampleValues.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.Folder;
import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.forms.fx.TableLayout;
import com.alravia.dbs.forms.fx.TableLayoutConstraints;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.data.Section;
import com.alravia.dbs.forms.model.variables.FormVariable;
import com.alravia.dbs.forms.play.html.data.HtmlPanel;
import com.alravia.dbs.forms.template.FormTemplatesManager;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.schema.DataTypeUtil;
import com.alravia.dbs.sys.DoNotObfuscate;
import com.alravia.dbs.sys.fx.glyph.Glyph;
import com.alravia.dbs.sys.fx.glyph.Materialized;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@DoNotObfuscate
public class PanelActor extends DataActor {


    /**
     * Shared counter: each new panel takes the current value as its id and then increments it, so
     * ids run 0, 1, 2 and so on in construction order.
     */
    private static int nextId = 0;
    public int id = nextId++;

    public final TableLayout tableLayout;
    public final PageActor pageActor;
    /**
     * Every grid mutator below walks this folder so that child spans stay consistent with
     * tableLayout.
     */
    public final Folder<Actor> children = new Folder<>("Children", "Children", this, Actor.class, true);

    /**
     * Count of leading rows that form the header section; the constructor sets it to 1 for tables
     * and 0 for other types.
     */
    private int headerRows;
    /**
     * Count of trailing rows that form the footer section, measured back from tableLayout's
     * current row count.
     */
    private int footerRows = 0;
    private boolean asHtml = false;
    private int autoRefreshInterval = -1;
    private boolean useScroll = false;

    public PanelActor(PageActor pageActor, Actor panelActor, ActorType type, String name, TableLayout tableLayout) {
        super(panelActor, name, type);
        this.pageActor = pageActor;
        // Without a caller layout, one with two tracks in each dimension is built, all sized with
        // the same value that appendRow and appendColumn use. A caller-supplied layout is kept by
        // reference, so the gap settings below change that caller's object too.
        this.tableLayout = tableLayout != null ? tableLayout : new TableLayout(new int[][]{{-2, -2}, {-2, -2}});
        this.tableLayout.setHGap(0);
        this.tableLayout.setVGap(0);
        headerRows = type == ActorType.table ? 1 : 0;

        if (useScroll) {
            setPreferredSize(300, 200);
        }
    }

    @Override
    public boolean isSizable() {
        return true;
    }

    /**
     * Row and column indexes are zero-based, so a track is appended while the count is still at or
     * below the largest row2 or col2. For example, a child ending at col2 = 3 in a 2-column layout
     * causes two appends (counts 3, then 4). With no children, both maxima stay 0, which still
     * guarantees one row and one column.
     */
    public void ensureTableLayoutCoversActors() {

        int maxRows = 0;
        int maxCols = 0;
        for (Actor cell : children) {
            maxRows = Math.max(maxRows, cell.position.row2);
            maxCols = Math.max(maxCols, cell.position.col2);
        }
        while (tableLayout.getColumnCount() <= maxCols) {
            appendColumn();
        }
        while (tableLayout.getRowCount() <= maxRows) {
            appendRow();
        }
    }

    /**
     * Adds the column at the end, so no child span needs shifting.
     */
    private int appendColumn() {
        int column = tableLayout.getColumnCount();
        tableLayout.insertColumn(column, -2);
        return column;
    }

    /**
     * Any span edge at or after posIndex moves right by one, so a span that straddles the insert
     * point widens. Cols 1..3 with an insert at 2 become 1..4, while cols 2..2 become 3..3.
     */
    public int addColumn(int posIndex) {
        tableLayout.insertColumn(posIndex, -2);
        for (Actor cell : children) {
            if (cell.position.col1 >= posIndex) {
                cell.position.col1++;
            }
            if (cell.position.col2 >= posIndex) {
                cell.position.col2++;
            }
        }
        return posIndex;
    }

    /**
     * Sets the last column's size to -1 and does nothing when the layout has no columns.
     */
    public void ensureLastColumnIsFill() {
        if (tableLayout.getColumnCount() > 0) {
            tableLayout.setColumn(tableLayout.getColumnCount() - 1, -1);
        }
    }

    /**
     * Returns the index of the new last row, which equals the old row count; children are not
     * touched.
     */
    public int appendRow() {
        int row = tableLayout.getRowCount();
        tableLayout.insertRow(row, -2);
        return row;
    }

    /**
     * Shifts row edges the same way addColumn shifts columns. headerRows and footerRows are left
     * unchanged, so the new row joins whichever section those fixed counts assign to its index.
     */
    public int addRow(int posIndex) {
        tableLayout.insertRow(posIndex, -2);
        for (Actor cell : children) {
            if (cell.position.row1 >= posIndex) cell.position.row1++;
            if (cell.position.row2 >= posIndex) cell.position.row2++;
        }
        return posIndex;
    }

    /**
     * The section is read before tableLayout.deleteRow(pos) removes the row, because getRowSection
     * measures the footer from the current row count. Reversing the order would classify the row
     * against the shrunk layout.
     */
    public void deleteRow(int pos) {
        switch (getRowSection(pos)) {
            case header:
                headerRows--;
                break;
            case body:
                break;
            case footer:
                footerRows--;
                break;
        }
        tableLayout.deleteRow(pos);
        // Removal is deferred until after the loop so that children is not modified while it is
        // being iterated.
        List<Actor> removedCells = new ArrayList<>();
        for (Actor cell : children) {
            if (cell.position.row1 == pos && cell.position.row2 == pos) {
                removedCells.add(cell);
                continue;
            }
            // Only cells that lie entirely in the deleted row are removed; spanning cells shrink
            // instead. Rows 2..4 with row 3 deleted become 2..3, and rows 3..5 with row 3 deleted
            // become 3..4, because row1 equal to pos stays put while row2 drops.
            if (cell.position.row1 > pos) cell.position.row1--;
            if (cell.position.row2 >= pos) cell.position.row2--;
        }
        for (Actor cell : removedCells) {
            children.remove(cell);
        }
    }

    /**
     * Same shifting as deleteRow, applied to columns; there are no section counts to adjust.
     */
    public void deleteColumn(int pos) {
        tableLayout.deleteColumn(pos);
        List<Actor> removedCells = new ArrayList<>();
        for (Actor cell : children) {
            if (cell.position.col1 == pos && cell.position.col2 == pos) {
                removedCells.add(cell);
                continue;
            }
            if (cell.position.col1 > pos) cell.position.col1--;
            if (cell.position.col2 >= pos) cell.position.col2--;
        }
        for (Actor cell : removedCells) {
            children.remove(cell);
        }
    }

    @Override
    public void refresh() {
        // Refreshes this actor's own state first, then the children and scripts folders.
        super.refresh();
        children.refresh();
        scripts.refresh();
    }

    @Override
    public TreeUnit getParent() {
        return this.parent instanceof PageActor ? (PageActor) this.parent : this.parent;
    }

   /**
    * This array holds the children and scripts folders that exist at construction, and
    * getChildrenUnits returns this same array on every call.
    */
   private final Folder[] childrenUnits = new Folder[]{children, scripts};



    @Override
    public Folder[] getChildrenUnits() {
        return childrenUnits;
    }

    @Override
    public String getSymbolicIcon() {
        // The tree icon shows whether scrolling is enabled.
        return useScroll ? "forms/panel_scrolled_small.png" : "forms/panel_small.png";
    }

    @Override
    public Glyph getSymbolicGlyph() {
        return Materialized.BORDER_NONE;
    }

    /**
     * The nested panel shares this panel's pageActor, which may be null. Its position is set
     * before it joins children.
     */
    public PanelActor createPanelActor(String name, ActorType type, TableLayout tableLayout, TableLayoutConstraints position) {
        PanelActor p = new PanelActor(pageActor, this, type, name, tableLayout);
        p.setPosition(position);
        children.add(p);
        return p;
    }

    /**
     * The tabbed pane is given one tab named Default before it is positioned and added.
     */
    public TabbedPaneActor createTabbedPanelCell(String name, TableLayoutConstraints position) {
        TabbedPaneActor tp = new TabbedPaneActor(this, name);
        tp.createTab("Default", null);
        tp.setPosition(position);
        children.add(tp);
        return tp;
    }

    /**
     * A null name maps to a fixed default chosen by type, and any type without a case falls back
     * to Cell. A non-null name goes to children.proposeName instead.
     */
    private String defaultCellName(String name, ActorType type) {
        if (name == null) {
            switch (type) {
                case panel:
                    return "Cell";
                case table:
                    return "Table";
                case menu:
                    return "Menu";
                case label:
                    return "";
                case href:
                    return "Hyperlink";
                case combo_box:
                    return "ComboBox";
                case chart:
                    return "Chart";
                case button:
                    return "Button";
                case radio:
                    return "Radio";
                case checkbox:
                    return "CheckBox";
                case text_field:
                    return "TextField";
                case text_area:
                    return "TextArea";
                case image:
                    return "Image";
                case db_image:
                    return "DbImage";
                case upload_file:
                    return "UploadFile";
                case debugger:
                    return "Debug";
                default:
                    return "Cell";
            }
        }
        return children.proposeName(name);
    }

    public LabelActor createLabelCell(String labelName) {
        LabelActor cell = new LabelActor(this, labelName);
        children.add(cell);
        return cell;
    }

    public ImageActor createImageCell(String linkName) {
        ImageActor cell = new ImageActor(this, linkName);
        children.add(cell);
        return cell;
    }

    public ButtonActor createHyperlinkCell(String linkName, String glyphName) {
        ButtonActor cell = new ButtonActor(this, linkName, ActorType.href);
        cell.setGlyphName(glyphName);
        children.add(cell);
        return cell;
    }


    /**
     * Text fields and text areas are built here rather than through createCell so their input type
     * can follow the SQL data type: numeric types become number, date types become date, and any
     * other type keeps the default.
     */
    public Actor createCellForVariable(ActorType type, String name, int dataType) {
        switch (type) {
            case text_field:
            case text_area: {
                TextFieldActor cell = new TextFieldActor(this, name, type);
                if (DataTypeUtil.isNumeric(dataType)) {
                    cell.setDataType(TextFieldActor.DataType.number);
                } else if (DataTypeUtil.isDate(dataType)) {
                    cell.setDataType(TextFieldActor.DataType.date);
                }
                children.add(cell);
                return cell;
            }
            case label:
                // A label receives the text ${name} rather than the bare name, so its text refers
                // to the variable.
                return createCell(type, "${" + name + "}");
            default:
                return createCell(type, name);
        }
    }

    /**
     * Each case creates one actor, adds it to children and returns it. A type with no case adds
     * nothing and returns null. Buttons get the css class btn, while panels, tables and tabbed
     * panes get the template default class.
     */
    public Actor createCell(ActorType type, String name) {
        if (name == null) {
            name = defaultCellName(name, type);
        }
        switch (type) {
            case menu: {
                MenuActor cell = new MenuActor(this, name);
                children.add(cell);
                return cell;
            }
            case chart: {
                ChartActor cell = new ChartActor(this, name, type);
                children.add(cell);
                return cell;
            }
            case href: {
                ButtonActor cell = new ButtonActor(this, name, type);
                children.add(cell);
                return cell;
            }
            case button: {
                ButtonActor cell = new ButtonActor(this, name, type);
                cell.setCssClass("btn");
                children.add(cell);
                return cell;
            }
            case panel:
            case table: {
                // Passing a null pageActor makes the child's getPageActor resolve through this
                // panel.
                PanelActor cell = new PanelActor(null, this, type, name, null);
                FormTemplatesManager.applyDefaultCssClass(cell);
                children.add(cell);
                return cell;
            }
            case image: {
                ImageActor cell = new ImageActor(this, name);
                children.add(cell);
                return cell;
            }
            case db_image: {
                DbImageActor cell = new DbImageActor(this, name);
                children.add(cell);
                return cell;
            }
            case upload_file: {
                UploadFileActor cell = new UploadFileActor(this, name);
                children.add(cell);
                return cell;
            }
            case label: {
                LabelActor cell = new LabelActor(this, name);
                children.add(cell);
                return cell;
            }
            case text_field:
            case text_area: {
                TextFieldActor cell = new TextFieldActor(this, name, type);
                children.add(cell);
                return cell;
            }
            case list:
            case combo_box: {
                ListActor cell = new ListActor(this, name, type);
                children.add(cell);
                return cell;
            }
            case radio:
            case checkbox: {
                RadioActor cell = new RadioActor(this, name, type);
                children.add(cell);
                return cell;
            }
            case tabbed_pane: {
                TabbedPaneActor cell = new TabbedPaneActor(this, name);
                cell.createTab("Default", null);
                FormTemplatesManager.applyDefaultCssClass(cell);
                children.add(cell);
                return cell;
            }
            case debugger: {
                DebuggerActor cell = new DebuggerActor(this, name);
                children.add(cell);
                return cell;
            }
        }
        return null;
    }

    /**
     * The body exists when some rows remain after removing header and footer rows. With 5 rows, 1
     * header and 1 footer, 3 rows remain, so the result is true.
     */
    public boolean hasSection(Section section) {
        switch (section) {
            case header:
                return headerRows > 0;
            case body:
                return tableLayout.getRowCount() - headerRows - footerRows > 0;
            case footer:
                return footerRows > 0;
        }
        return false;
    }

    /**
     * Together with getSectionLastRow, this gives half-open ranges. With 5 rows, 1 header and 1
     * footer: header is [0,1), body is [1,4) and footer is [4,5).
     */
    public int getSectionFirstRow(Section section) {
        switch (section) {
            case header:
                return 0;
            case body:
                return headerRows;
            case footer:
                return tableLayout.getRowCount() - footerRows;
        }
        return -1;
    }

    /**
     * The value returned is one past the section's final row, not the final row itself.
     */
    public int getSectionLastRow(Section section) {
        switch (section) {
            case header:
                return headerRows;
            case body:
                return tableLayout.getRowCount() - footerRows;
            case footer:
                return tableLayout.getRowCount();
        }
        return -1;
    }

    /**
     * The header test runs first. With footerRows = 0 the footer test needs row >= row count, so
     * every valid row falls into the body. With 5 rows and 1 footer row, row 4 is in the footer.
     */
    public Section getRowSection(int row) {
        if (headerRows > 0 && row < headerRows) {
            return Section.header;
        } else if (row >= tableLayout.getRowCount() - footerRows) {
            return Section.footer;
        }
        return Section.body;
    }

    @Override
    public PageActor getPageActor() {
        // Panels created with a null pageActor ask the enclosing actor held in panelActor, so the
        // lookup climbs the chain until some actor supplies a page.
        return pageActor != null ? pageActor : panelActor.getPageActor();
    }


    /**
     * tableLayout is final, so the new layout is copied into the existing object instead of
     * replacing the reference.
     */
    public void setLayout(TableLayout layout) {
        this.tableLayout.copyFrom(layout);
    }


    @Override
    public PanelActor cloneFrom(FormUnit source) {
        // Children are cleared first so that the rebuilt list does not pile up on top of earlier
        // content.
        children.clear();
        super.cloneFrom(source);
        PanelActor sourcePanel = (PanelActor) source;

        // These setters clamp against the row count from before the copy. The direct assignments
        // below then restore the source's exact counts once the layout matches the source.
        setHeaderRows(sourcePanel.getHeaderRows());
        setFooterRows(sourcePanel.getFooterRows());
        setLayout(sourcePanel.tableLayout);
        this.headerRows = sourcePanel.headerRows;
        this.footerRows = sourcePanel.footerRows;
        this.asHtml = sourcePanel.asHtml;
        this.useScroll = sourcePanel.useScroll;
        this.autoRefreshInterval = sourcePanel.autoRefreshInterval;

        // Branches are tested in order and the first instanceof match decides the copy's class; a
        // child matching none is copied as a LabelActor. Nested panel copies get a null pageActor
        // and resolve their page through this panel.
        for (Actor child : sourcePanel.children) {
            if (child instanceof ListActor) this.children.add(new ListActor(this, child.getName(), child.type).cloneFrom(child));
            else if (child instanceof TextFieldActor)
                this.children.add(new TextFieldActor(this, child.getName(), child.type).cloneFrom(child));
            else if (child instanceof RadioActor)
                this.children.add(new RadioActor(this, child.getName(), child.type).cloneFrom(child));
            else if (child instanceof ButtonActor)
                this.children.add(new ButtonActor(this, child.getName(), child.type).cloneFrom(child));
            else if (child instanceof ChartActor)
                this.children.add(new ChartActor(this, child.getName(), child.type).cloneFrom(child));
            else if (child instanceof MenuActor) this.children.add(new MenuActor(this, child.getName()).cloneFrom(child));
            else if (child instanceof DbImageActor) this.children.add(new DbImageActor(this, child.getName()).cloneFrom(child));
            else if (child instanceof ImageActor) this.children.add(new ImageActor(this, child.getName()).cloneFrom(child));
            else if (child instanceof PanelActor)
                this.children.add(new PanelActor(null, this, child.type, child.getName(), null).cloneFrom(child));
            else this.children.add(new LabelActor(this, child.getName()).cloneFrom(child));
        }

        this.setPosition(sourcePanel.position);
        return this;
    }

    /**
     * Compares by identity with the page's active table cell.
     */
    public boolean isActive() {
        return getPageActor().getActiveTableCell() == this;
    }

    @Override
    public int getOrder() {
        return 10;
    }

    @Override
    public FormScriptType[] getSupportedScriptTypes() {
        // Only tables also offer the AfterEachRow script type.
        if (type == ActorType.table) {
            return new FormScriptType[]{FormScriptType.DataSource, FormScriptType.Initialization, FormScriptType.AfterEachRow};
        } else {
            return new FormScriptType[]{FormScriptType.Initialization, FormScriptType.DataSource};
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    public int getHeaderRows() {
        return headerRows;
    }

    public int getFooterRows() {
        return footerRows;
    }

    public void setHeaderRows(int rows) {
        // Keeps at least one row outside the header; there is no lower bound. With 3 rows, a
        // request for 5 gives 2.
        headerRows = Math.min(rows, tableLayout.getRowCount() - 1);
    }

    public void setFooterRows(int rows) {
        // Clamped to between 0 and the rows left after the header. With 5 rows and 1 header row, a
        // request for 10 gives 3. Because the bound depends on headerRows, set the header count
        // first.
        footerRows = Math.max(0, Math.min(rows, tableLayout.getRowCount() - 1 - headerRows));
    }

    public boolean isAsHtmlInJavaFx() {
        return asHtml;
    }

    public void setAsHtmlInJavaFx(boolean asHtml) {
        this.asHtml = asHtml;
    }

    @Override
    public int getDefaultHAlignment() {
        return 2;
    }

    @Override
    public int getDefaultVAlignment() {
        return 2;
    }

    public void setUseScroll(boolean useScroll) {
        this.useScroll = useScroll;
    }

    @Override
    public boolean isUseScroll() {
        return useScroll;
    }

    /**
     * Returns one past the largest row2 among children, or 0 when there are none; the layout's own
     * row count is ignored.
     */
    public int getFirstEmptyRow() {
        int row = 0;
        for (Actor cell : children) {
            row = Math.max(row, cell.position.row2 + 1);
        }
        return row;
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        // The indent and outdent calls wrap construction of HtmlPanel, which receives the writer,
        // so anything it writes sits one level deeper.
        content.indent();
        new HtmlPanel(record, this, lang, template, content, envoy);
        content.outdent();
    }

    public void setAutoRefreshInterval(int millis) {
        autoRefreshInterval = millis;
    }

    public int getAutoRefreshInterval() {
        return autoRefreshInterval;
    }

    /**
     * The loop starts at index 1, so column 0's size never affects the result. A layout with zero
     * or one column returns true, and any negative size among the other columns returns false.
     */
    public boolean isFixedSizeColumns() {
        for (int i = 1; i < tableLayout.getColumnCount(); i++) {
            if (tableLayout.getColumnSize(i) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * String.valueOf turns a null default value into the text null before it is evaluated.
     */
    public String previewVariable(FormVariable variable) {
        StringBuilder sb = new StringBuilder();
        Record validationRecord = new Record();
        populateUpwardsWithDbVariablesSampleValues(validationRecord);
        sb.append(variable.getName()).append(" = ").append(validationRecord.evaluateTemplate(String.valueOf(variable.getDefaultValue())));
        return sb.toString();
    }

    /**
     * When StringUtil.isFilled rejects the query, the text Empty field is returned and no Record
     * is built.
     */
    public String previewScript(String query) {
        StringBuilder sb = new StringBuilder();
        if (StringUtil.isFilled(query)) {
            Record validationRecord = new Record();
            populateUpwardsWithDbVariablesSampleValues(validationRecord);
            sb.append(query).append("\nevaluated to\n").append(validationRecord.evaluateTemplate(query));
        } else {
            sb.append("Empty field");
        }
        return sb.toString();
    }

    @Override
    public void populateUpwardsWithDbVariablesSampleValues(Record validationRecord) {
        super.populateUpwardsWithDbVariablesSampleValues(validationRecord);

        for (Actor child : children) {
            if (child instanceof PanelActor && ((PanelActor) child).hasDataSource()) {
                validationRecord.put(child.getName() + "HasNextPage", true);
            }
        }
    }

    /**
     * Matches only a span's top-left corner, so a point covered by a span that starts elsewhere
     * returns null. If more than one child starts at the same point, the first in folder order
     * wins.
     */
    public Actor getCellAt(int col, int row) {
        for (Actor actor : children) {
            if (row == actor.position.row1 && col == actor.position.col1) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Sorts a copy, so the children folder's own order is untouched. Panels come before all other
     * actors, and ties are broken by Actor.compareTo.
     */
    public List<Actor> getCellsOrderedPanelsFirst() {
        List<Actor> result = new ArrayList<>(children);
        result.sort((Comparator<Actor>) (o1, o2) -> {
            if (o1 instanceof PanelActor && !(o2 instanceof PanelActor)) {
                return -1;
            } else if (o2 instanceof PanelActor && !(o1 instanceof PanelActor)) {
                return 1;
            }
            return o1.compareTo(o2);
        });
        return result;
    }

    @Override
    public int getLevel() {
        Actor parent = panelActor;
        int levels = 0;
        while (parent instanceof PanelActor) {
            parent = parent.parent;
            levels++;
        }
        return levels;
    }
}
