/*
 * Models a database schema, or a catalog, of a project as six child cells: tables, views,
 * sequences, procedures, functions and triggers. The new* methods add objects to their cell, and
 * findTable and findView look objects up by name. refresh passes a deletion mark down to the
 * children and clears column flags before removing deleted objects. uniqueName walks the whole
 * subtree for a name that no object of the given kinds uses, and getObjects iterates tables and
 * then views through SchemaObjectIterator.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.TableCollection;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DbMarker;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public final class Schema extends Diagram implements DbMarker {

    public final Project project;

    public static final ImageIcon icon = SwingUtils.loadIcon("schema.png");

    public static final ImageIcon ICON = icon;

    public final Cell<TableLayout> tables = new Cell<>("Tables", "Table", this, TableLayout.class);
    public final Cell<ViewLayout> views = new Cell<>("Views", "View", this, ViewLayout.class);
    public final Cell<Routine> sequences = new Cell<>("Sequences", "Sequence", this, Routine.class);
    public final Cell<ProcedureNode> procedures = new Cell<>("Procedures", "Procedure", this, ProcedureNode.class);
    public final Cell<FunctionNode> functions = new Cell<>("Functions", "Function", this, FunctionNode.class);
    public final Cell<Trigger> triggers = new Cell<>("Triggers", "Trigger", this, Trigger.class);

    /**
     * Tables-first order, returned by getChildNodes.
     */
    public final Cell objectGroups[] = new Cell[]{
            tables,
            views,
            sequences,
            procedures,
            functions,
            triggers
    };

    /**
     * The same six cells with sequences first, returned by getExtraNodes.
     */
    public final Cell sequenceFirstGroups[] = new Cell[]{
            sequences,
            tables,
            views,
            procedures,
            functions,
            triggers
    };

    /**
     * Set in the constructor and changed by rename; for a schema with a catalog but no schema
     * name, rename changes catalog instead.
     */
    private String schemaName;

    private String catalog;

    /**
     * What the database calls this kind of container, such as Schema or Database.
     */
    private String schemaKind = "Schema";

    /**
     * Changed by setVisible; isSelected reports it, and isUserNamed requires it.
     */
    protected boolean visible = true;

    private TableLayout lastTable;

    /**
     * Splits a trailing underscore-and-digits run from a name: Order_12 gives the base Order and
     * the number 12.
     */
    private static final Pattern NUMBERED_NAME = Pattern.compile("(.*)_(\\d+)", Pattern.CASE_INSENSITIVE);

    public Schema(Project project, String name, String catalog, String schemaName) {
        super(name);
        // A project is required because getSchemes, copy and uniqueName all read it.
        if (project == null) throw new NullPointerException();
        this.schemaName = schemaName;
        this.catalog = catalog;
        this.project = project;
    }

    @Override
    public Cell[] getChildNodes() {
        return objectGroups;
    }

    @Override
    public Cell[] getExtraNodes() {
        return sequenceFirstGroups;
    }

    public boolean isUserNamed() {
        // True only for a visible schema whose display name is neither empty nor exactly Default.
        return visible && getDisplayName().length() > 0 && !"Default".equals(getDisplayName());
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * A visible schema is one chosen for import and display.
     */
    public boolean isSelected() {
        return visible;
    }

    public DiagramTable getOwnerTable() {
        return null;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchemaKind() {
        return schemaKind;
    }

    public void setSchemaKind(String schemaKind) {
        this.schemaKind = schemaKind;
    }

    // The schema and catalog names under the names the dialects use in their queries.

    public String getCatalogName() {
        return catalog;
    }

    public TableLayout findTable(String name) {
        if (lastTable != null && tables.contains(lastTable)) {
            if (lastTable.getDisplayName().equalsIgnoreCase(name))
                return lastTable;
        }
        return tables.getByName(name);
    }

    public ViewLayout findView(String name) {
        return views.getByName(name);
    }

    public TableLayout getOrCreateTable(String name) {
        TableLayout table = findTable(name);
        // Looks the table up first so an existing one is reused; only a null result calls
        // newTable(name).
        return table != null ? table : newTable(name);
    }

    public ViewLayout getOrCreateView(String name) {
        ViewLayout view = findView(name);
        return view != null ? view : newView(name);
    }

    public Cell<TableLayout> getTables() {
        return tables;
    }

    /**
     * The tables followed by the views.
     */
    public List<DiagramTable> getItems() {
        // The ArrayList copy makes a new list on each call, so adding or removing through it
        // leaves the cells unchanged.
        List<DiagramTable> items = new ArrayList<>(tables);
        items.addAll(views);
        return items;
    }

    /**
     * A deleted (modified) schema first marks every table, view, procedure, function and trigger
     * deleted; sequences are left alone. Column flags on all tables and views are then cleared before the
     * cells refresh, so flags added during refresh start from none.
     */
    @Override
    public void refresh() {

        if (isModified()) {
            // These marks are set before the removeDeleted calls at the end, which then act on
            // them in the same pass.
            for (TableLayout t : this.tables) {
                t.markModified();
            }
            for (ViewLayout v : this.views) {
                v.markModified();
            }
            for (ProcedureNode p : this.procedures) {
                p.markModified();
            }
            for (FunctionNode f : this.functions) {
                f.markModified();
            }
            for (Trigger t : this.triggers) {
                t.markModified();
            }
        }

        for (TableLayout t : this.tables) {
            for (Column col : t.getColumns()) {
                col.clearFlags();
            }
        }
        for (ViewLayout v : this.views) {
            for (Column col : v.getColumns()) {
                col.clearFlags();
            }
        }
        lastTable = null;
        tables.removeDeleted();
        views.removeDeleted();
        sequences.removeDeleted();
        procedures.removeDeleted();
        functions.removeDeleted();
        triggers.removeDeleted();
    }

    @Override
    public String getTypeName() {
        return "Schema";
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

    public Cell getSchemes() {
        return project.schemes;
    }

    public TableLayout newTable(String name) {
        // A null name is replaced by a unique name that the tables cell gives for the Table_
        // prefix; the other new* methods do the same with their own cell and prefix.
        TableLayout table = new TableLayout(this, name != null ? name : tables.uniqueName("Table_"));
        tables.addChild(table);
        return table;
    }

    public ViewLayout newView(String name) {
        ViewLayout view = new ViewLayout(this, name != null ? name : views.uniqueName("View_"));
        views.addChild(view);
        return view;
    }

    public Routine newSequence(String name) {
        Routine seq = new Routine(this, name != null ? name : sequences.uniqueName("Seq_"));
        sequences.addChild(seq);
        return seq;
    }

    public ProcedureNode newProcedure(String name) {
        ProcedureNode node = new ProcedureNode(this, name != null ? name : procedures.uniqueName("Proc_"));
        procedures.addChild(node);
        return node;
    }

    public FunctionNode newFunction(String name) {
        FunctionNode node = new FunctionNode(this, name != null ? name : functions.uniqueName("Func_"));
        functions.addChild(node);
        return node;
    }

    public Trigger newTrigger(String name) {
        Trigger trigger = new Trigger(this, name != null ? name : triggers.uniqueName("Trig_"));
        triggers.addChild(trigger);
        return trigger;
    }

    public Trigger newTriggerOn(String name, TableLayout table) {
        // Works like newTrigger but also passes the table the trigger belongs to.
        Trigger trigger = new Trigger(this, name != null ? name : triggers.uniqueName("Trig_"), table);
        triggers.addChild(trigger);
        return trigger;
    }

    @Override
    public boolean rename(String name) {
        // A schema with a catalog but no schema name stands for a catalog, so the catalog is
        // renamed; otherwise the schema name is renamed.
        if (catalog != null && schemaName == null) {
            catalog = name;
        } else {
            schemaName = name;
        }
        return super.rename(name);
    }

    public Schema copy() {
        // Calls project.copy() and adds a schema there with this schema's display name, catalog
        // and schema name.
        return project.copy().addScheme(this.getDisplayName(), catalog, schemaName);
    }

    public String uniqueRelationName(String name) {
        // Each unique*Name method passes the kinds of object whose names must not clash; for a
        // relation these are tables and views.
        return uniqueName(name, new Class[]{TableLayout.class, ViewLayout.class});
    }

    public String uniqueIndexName(String name) {
        return uniqueName(name, new Class[]{Index.class, Constraint.class});
    }

    public String uniqueSequenceName(String name) {
        return uniqueName(name, new Class[]{Routine.class, ForeignKey.class, Constraint.class});
    }

    public String uniqueTriggerName(String name) {
        return uniqueName(name, new Class[]{Trigger.class, ForeignKey.class, Index.class, Constraint.class});
    }

    public String uniqueName(String namePrefix, Class[] types) {
        // The prefix is first put into the database type's identifier case, so both the search and
        // the result use that case.
        namePrefix = project.getDbType().toIdentifierCase(namePrefix);
        int number = -1;
        Matcher m = NUMBERED_NAME.matcher(namePrefix);
        if (m.matches()) {
            String base = m.group(1);
            // A digit run too long for an int makes Integer.valueOf throw NumberFormatException.
            number = Integer.valueOf(m.group(2));
            namePrefix = base;
        }
        String append = "_";
        // A prefix ending in an underscore gets numbers appended directly, starting from 0: Table_
        // gives Table_0, then Table_1.
        if (namePrefix.endsWith("_")) {
            append = "";
            number = 0;
        }

        String uniqueName;
        do {
            // Trace for Orders: number starts at -1, so the first try is Orders, followed by
            // Orders_0, Orders_1 and so on. For Orders_3 the first try is Orders_3 itself, then
            // Orders_4.
            uniqueName = namePrefix + (number > -1 ? append + number : "");
            number++;
        } while (containsNamed(this, uniqueName, types));
        return uniqueName;
    }

    protected static boolean containsNamed(ModelTreeNode parent, String name, Class[] types) {
        // A node clashes when its display name equals name, ignoring case, and isAssignableFrom
        // finds its class to be one of the listed types or a supertype of one. The schema node
        // itself is checked too.
        if (name.equalsIgnoreCase(parent.getDisplayName())) {
            for (Class type : types) {
                if (parent.getClass().isAssignableFrom(type)) return true;
            }
        }
        // Recurses depth-first through every child reachable by getChildAt and stops at the first
        // clash.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (containsNamed((ModelTreeNode) parent.getChildAt(i), name, types)) return true;
        }
        return false;
    }

    public final TableCollection getObjects() {
        // Each call gives a new collection, and each iterator call gives a new
        // SchemaObjectIterator, so separate iterations do not share a position.
        return new TableCollection() {
            public SchemaObjectIterator objectIterator() {
                return new SchemaObjectIterator(Schema.this);
            }

            @Override
            public Iterator iterator() {
                return objectIterator();
            }
        };
    }

    public boolean hasTablesOrViews() {
        return tables.size() + views.size() > 0;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return getSchemes();
    }

    @Override
    public TreeNode getParent() {
        // getParent and getParentNode both return the project's schemes cell.
        return getSchemes();
    }

    @Override
    public Table getTable() {
        return getOwnerTable();
    }

}
