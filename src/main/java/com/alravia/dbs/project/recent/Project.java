package com.alravia.dbs.project.recent;

import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ChangeEvent;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableCollection;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.xml.TreeXmlWriter;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;
import com.alravia.dbs.rdbms.sync.compare.SyncTreeHelper;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Root of the model: groups schemas, layouts and database connections and forwards change events
 * to registered children.
 */
public class Project extends Diagram {

    public static final ImageIcon ICON = SwingUtils.loadIcon("project.png");

    public final Cell<Schema> schemes = new Cell<>("Schemes", "Schema", this,  Schema.class);
    public final Cell<Layout> layouts = new Cell<>("Layouts", "Layout", this, Layout.class);
    public final Cell<DatabaseConnection> connections = new Cell<>("Db Connections", "Connections", this, DatabaseConnection.class, true);

    private final Cell[] allNodes = {
            schemes, layouts, connections
    };
    private final Cell[] schemeNodes = {
            schemes
    };

    private final List children = new ArrayList();

    protected DatabaseDialect dbType;
    public boolean modified = false;
    protected File file;


    /**
     * Projects created with only a name default to the "MySql" dialect.
     */
    public Project(String displayName) {
        this(displayName, DatabaseNames.getTemplate("MySql"));
    }

    public Project(String displayName, DatabaseDialect dbType)
    {
        super(displayName);
        this.dbType = dbType;
    }

    @Override
    public Cell[] getChildNodes() {
        return allNodes;
    }
    @Override
    public Cell[] getExtraNodes() {
        return schemeNodes;
    }

    @Override
    public String getTypeName() {
        return "Project";
    }
    @Override
    public ImageIcon getIcon()   {
        return ICON;
    }


    public Schema addScheme(String displayName, String catalog, String schemaName) {
        Schema schema=new Schema( this, displayName, catalog, schemaName);
        schemes.add(schema);
        // The schema kind is taken from the project's dialect at creation time and is not updated
        // by a later setDbType.
        schema.setSchemaKind(dbType.getSchemaKind());
        return schema;
    }

    /**
     * First pass wants both catalog and schema to match, with null and "" treated as equal.
     */
    public Schema findScheme(String catalog, String schema1) {

        for (Schema scheme1 : (Iterable<Schema>) schemes) {
            if (((catalog!=null && catalog.equals(scheme1.getCatalog())) ||
                    (catalog==null && scheme1.getCatalog()==null) ||
                    (catalog==null && "".equals(scheme1.getCatalog())) ||
                    ("".equals(catalog) && scheme1.getCatalog()==null))
                    &&
                    ((schema1!=null && schema1.equals(scheme1.getSchemaName())) ||
                            (schema1==null && scheme1.getSchemaName()==null) ||
                            (schema1==null && "".equals(scheme1.getSchemaName())) ||
                            ("".equals(schema1) && scheme1.getSchemaName()==null)
                    ))
            {
                return scheme1;
            }
        }
        // Second pass returns the first schema matching either catalog or schema alone, so a
        // partial match beats none.
        for (Schema scheme1 : (Iterable<Schema>) schemes) {
            if ( (catalog!=null && catalog.equals(scheme1.getCatalog()))||
                    (schema1!=null && schema1.equals(scheme1.getSchemaName())))
            {
                return scheme1;
            }
        }

        return null;
    }

    /**
     * Adds a layout showing every table and view of the project, for a project that has none.
     */
    public Layout createDefaultLayout() {
        Layout layout = addLayout("Default");
        for (DiagramTable table : getTables()) {
            layout.addGraphAt(table, new Point(0, 0));
        }
        return layout;
    }

    public Layout addLayout( String name) {
        Layout newLayout = new Layout(this, name !=null ? name : layouts.nextNumberedName("Layout_"));
        layouts.add(newLayout);
        return newLayout;
    }

    /**
     * Copies node positions, callouts and table groups into a new layout with a derived name;
     * returns null if the layout is not in this project.
     */
    public Layout copyLayout(Layout oldLayout){
        if(layouts.contains(oldLayout)){
            Layout l=addLayout(layouts.uniqueName(oldLayout.getDisplayName()));
            for( DiagramNode oldTn: (List<DiagramNode>) oldLayout.getNodes()){
                l.addGraphAt((DiagramTable) oldTn.getTable(), new Point(oldTn.getLocation().x, oldTn.getLocation().y));
            }
            for(Callout oldFree: (List<Callout>)oldLayout.diagram.callouts){
                Callout free=null;
                // Callouts tied to an owner are re-anchored to that owner; free callouts are
                // recreated with their text.
                if(oldFree.source!=null){
                    free=l.diagram.addCalloutFor(oldFree.source, new Point(oldFree.getLocation().x, oldFree.getLocation().y));
                }else{
                    free=l.diagram.addCallout(oldFree.getDescription(), new Point(oldFree.getLocation().x, oldFree.getLocation().y));
                }
                free.setDescription(oldFree.getDescription());
            }
            for(TableGroup oldDs: (List<TableGroup>)oldLayout.diagram.groups){
                TableGroup ds =l.diagram.createGroup(oldDs.getName());
                ds.setDescription(oldDs.getComment());
                ds.setColor(oldDs.getColor());
            }
            return l;
        }
        return null;
    }


    public DatabaseConnection addEmptyConnection() {
        DatabaseConnection dConn= new DatabaseConnection(this);
        connections.add( dConn );
        return dConn;
    }

    public DatabaseConnection addConnection(String key, String typeName, String host, int port, String user, String password, String options ) {
        // Display name is built as key + " @ " + host, e.g. "sales @ db1"; no URL and no SSH.
        DatabaseConnection dConn=addConnectionDetailed(key +" @ " + host, key, typeName, null, host, port, user, password, false);
        dConn.setOptions(options);
        return dConn;
    }



    public DatabaseConnection addConnectionDetailed(String name, String dbName,String dbType, String url, String host, int port, String user, String password, boolean isSSH ) {
        JdbcDriver driver = DriverRegistry.find(dbName, dbType, url);
        final DatabaseConnection dConn= new DatabaseConnection(this, name, dbName, driver, host, port, user, password, isSSH);
        connections.add( dConn );
        return dConn;
    }

    public TableLayout findTable(String schemaName, String tableName) {
        Schema sc = (Schema) schemes.getByName(schemaName);
        if (sc == null) {
            return null;
        }
        return (TableLayout) sc.tables.getByName(tableName);
    }

    public ViewLayout findView(String schemaName, String tableName) {
        Schema sc = (Schema) schemes.getByName(schemaName);
        if (sc == null) {
            return null;
        }
        return (ViewLayout) sc.views.getByName(tableName);
    }

    public Layout findLayout(String layoutName) {
        return  (Layout) layouts.getByName(layoutName);
    }

    public File getFile() {
        return file;
    }

    public boolean hasFile() {
        return file != null;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public DatabaseDialect getDbType() {
        return dbType;
    }

    public DatabaseDialect getDialect() {
        return dbType;
    }

    /**
     * Null is rejected; assigning the same dialect again does nothing.
     */
    public void setDbType(DatabaseDialect newType) {
        if (newType == null) {
            throw new NullPointerException();
        }
        if (newType == dbType) {
            return;
        }
        this.dbType = newType;
    }

    /**
     * Drops deleted schemas and connections and cleans the rest; elements are removed while the
     * groups are being iterated.
     */
    @Override
    public void refresh() {
        for (Schema schema1 : (Iterable<Schema>) schemes) {
            if (schema1.isModified()) {
                schemes.remove(schema1);
            } else {
                schema1.refresh();
            }
        }

        for (Layout l1 : (Iterable<Layout>) layouts) {
            if (l1.isModified()) {
                // The last layout is never removed; a deleted sole layout is reset instead.
                if(layouts.size()>1) {
                    layouts.remove(l1);
                } else {
                    l1.reset();
                }
            } else {
                l1.refresh();
            }
        }

        for (DatabaseConnection l1 : (Iterable<DatabaseConnection>) connections) {
            if (l1.isModified()) {
                connections.remove(l1);
            } else {
                l1.refresh();
            }
        }

    }

    public String getFileLabel() {
        String filename = getDisplayName();
        if (file != null && file.getName() != null) {
            filename += " [ " + file.getPath()+ " ]";
        }
        return filename;
    }

    /**
     * Checks the name without regard to case against tables, foreign keys, indexes, constraints
     * and views in all schemas; the source itself is excluded.
     */
    public void makeUniqueName( Diagram source ) {
        String name = source.getDisplayName();
        boolean conflictExists = false;
        int suffix = 0;
        DecimalFormat fmt = new DecimalFormat("000");
        do {
            conflictExists = false;
            for (Schema schema1 : (Iterable<Schema>) schemes) {
                for (TableLayout table1 : (Iterable<TableLayout>) schema1.tables) {
                    if (source != table1 && name.equalsIgnoreCase(table1.getDisplayName())) {
                        conflictExists = true;
                    }
                    for (DiagramRelation s : (Iterable<ForeignKey>) table1.getForeignKeys()) {
                        if (source != s && name.equalsIgnoreCase(s.getDisplayName())) {
                            conflictExists = true;
                        }
                    }
                    for (Index i : (Iterable<Index>) table1.getIndexes()) {
                        if (source != i && name.equalsIgnoreCase(i.getDisplayName())) {
                            conflictExists = true;
                        }
                    }
                    for (Constraint c : (Iterable<Constraint>) table1.constraints) {
                        if (source != c && name.equalsIgnoreCase(c.getDisplayName())) {
                            conflictExists = true;
                        }
                    }
                }
                for (ViewLayout view1 : (Iterable<ViewLayout>) schema1.views) {
                    if (source != view1 && name.equalsIgnoreCase(view1.getDisplayName())) {
                        conflictExists = true;
                    }
                }
            }
            if (conflictExists) {
                // Suffixes count from 001, e.g. "ORDERS_001", "ORDERS_002", each put in the
                // dialect's letter case.
                name = source.getDisplayName() + "_" + fmt.format(++suffix);
                name = getDbType().toIdentifierCase(name);
            }
        } while (conflictExists);
        // The name is changed only if a conflict was found.
        if (suffix > 0) {
            source.rename(name);
        }

    }

    @Override
    public String toString() {
        return getDisplayName() + " {" + dbType.getName()+ "}";
    }

    /**
     * Totals browse and sql entries over all layouts, e.g. "project 'P' 2 layouts( 3 browse, 5
     * sqls )".
     */
    public String getSummary() {
        int nd = 0, ns = 0;

        for (Layout m1 : (Iterable<Layout>) layouts) {
            nd += m1.dataBrowses.size();
            ns += m1.sqlEditors.size();
        }
        StringBuilder sb= new StringBuilder();
        sb.append("project '").append(getDisplayName()).append("' ").append(layouts.size()).append(" layouts( ").append(nd).append(" browse, ").append(ns).append(" sqls )");
        return sb.toString();
    }

    /**
     * Only the name and dialect are copied; schemas, layouts and connections are not.
     */
    public Project copy() {
        Project p = new Project(this.getDisplayName(), this.getDbType());
        return p;
    }

    public Schema copyScheme(Schema oldScheme) {
        Schema n1 = addScheme(oldScheme.getDisplayName(), oldScheme.getCatalog(), oldScheme.getSchemaName());
        return n1;

    }

    @Override
    public void notifyChange(ChangeEvent e) {
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Visitable p = (Visitable) i.next();
            p.accept(e);
        }
    }

    public void addChild(Visitable child) {
        children.add(child);
    }

    public void removeChild(Visitable child) {
        children.remove(child);
    }

    public DiagramTable getDiagramTable() {
        return null;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return null;
    }

    public final TableCollection getAllDiagrams() {
        return new TableCollection() {
            public ProjectDiagramIterator createIterator() {
                return new ProjectDiagramIterator(Project.this);
            }

            @Override
            public Iterator iterator() {
                return createIterator();
            }
        };
    }

    public int getSchemaCount() {
        return schemes.size();
    }

    /**
     * The tables and views of every schema, schema by schema.
     */
    public List<DiagramTable> getTables() {
        List<DiagramTable> tables = new ArrayList<>();
        for (Schema schema : schemes) {
            tables.addAll(schema.getItems());
        }
        return tables;
    }

    /**
     * Writes the project to its file in the project XML format and clears the modified flag. A
     * write failure goes out unchecked.
     */
    public void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new TreeXmlWriter(this, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        modified = false;
    }

    public int countItems() {
        int nItems = 0;
        for (Schema scheme1 : (Iterable<Schema>) this.schemes) {
            nItems += scheme1.tables.size();
            nItems += scheme1.views.size();
        }
        return nItems;
    }

    /**
     * Maps nodes from another model to the same-named items in this project, matching the schema
     * by display name.
     */
    public List resolveItems(List nodeList) {
        List newLayoutNodes = new UniqueArrayList();
        for (ModelTreeNode diagramNode : (List<ModelTreeNode>) nodeList) {
            ModelTreeNode someNode = diagramNode;
            Schema porpSchemeNode = SyncTreeHelper.findSchemaOfItem(someNode);
            if (porpSchemeNode != null) {
                // Nodes whose schema has no counterpart here are skipped.
                Schema porpSchema = (Schema) schemes.getByName(porpSchemeNode.getDisplayName());
                if (porpSchema == null) {
                    continue;
                }
                if (someNode instanceof Schema) {
                    newLayoutNodes.add(porpSchema);
                } else if (someNode instanceof TableLayout) {
                    newLayoutNodes.add(porpSchema.tables.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof ViewLayout) {
                    newLayoutNodes.add(porpSchema.views.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof Trigger) {
                    newLayoutNodes.add(porpSchema.triggers.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof ProcedureNode) {
                    newLayoutNodes.add(porpSchema.procedures.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof FunctionNode) {
                    newLayoutNodes.add(porpSchema.functions.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof Routine) {
                    newLayoutNodes.add(porpSchema.sequences.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof Cell) {
                    Cell ci = (Cell) someNode;
                    if (ci.type == TableLayout.class) {
                        newLayoutNodes.add(porpSchema.tables);
                    } else if (ci.type == ViewLayout.class) {
                        newLayoutNodes.add(porpSchema.views);
                    } else if (ci.type == Trigger.class) {
                        newLayoutNodes.add(porpSchema.triggers);
                    } else if (ci.type == ProcedureNode.class) {
                        newLayoutNodes.add(porpSchema.procedures);
                    } else if (ci.type == FunctionNode.class) {
                        newLayoutNodes.add(porpSchema.functions);
                    } else if (ci.type == Routine.class) {
                        newLayoutNodes.add(porpSchema.sequences);
                    }
                }
            }
        }
        return newLayoutNodes;
    }


    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public Table getTable() {
        return getDiagramTable();
    }
}
