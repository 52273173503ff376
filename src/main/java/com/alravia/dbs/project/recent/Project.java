/*
 * Holds the project's schemas, layouts and connections in three Cells that the project owns, along
 * with the dialect, the backing file and a modified flag. The add methods create items and put
 * them in the matching Cell, while the find methods look items up by name or, for schemas, by
 * catalog and schema name. refresh drops the items flagged as modified and refreshes the rest.
 * makeUniqueName renames a node until nothing in any schema shares its name, and save hands the
 * project and a UTF-8 writer on its file to TreeXmlWriter.
 */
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

    /**
     * Loaded once with the class and returned by every getIcon call.
     */
    public static final ImageIcon ICON = SwingUtils.loadIcon("project.png");

    /**
     * Each Cell gets the project as its owner and a type used when items are added or looked up.
     */
    public final Cell<Schema> schemes = new Cell<>("Schemes", "Schema", this,  Schema.class);
    public final Cell<Layout> layouts = new Cell<>("Layouts", "Layout", this, Layout.class);
    public final Cell<DatabaseConnection> connections = new Cell<>("Db Connections", "Connections", this, DatabaseConnection.class, true);

    /**
     * Returned by getChildNodes, in the order schemes, layouts, connections.
     */
    private final Cell[] allNodes = {
            schemes, layouts, connections
    };
    /**
     * Returned by getExtraNodes; it holds only the schemas Cell.
     */
    private final Cell[] schemeNodes = {
            schemes
    };

    /**
     * A raw list; notifyChange casts each element to Visitable, so only Visitable objects may be
     * added, which addChild ensures.
     */
    private final List children = new ArrayList();

    /**
     * The same field is returned by both getDbType and getDialect.
     */
    protected DatabaseDialect dbType;
    /**
     * Cleared by save only after the write succeeded.
     */
    public boolean modified = false;
    /**
     * Null until setFile; save opens this file, so a file must be set before saving.
     */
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
        // The schema is put in the Cell before its kind is set.
        schemes.add(schema);
        // The schema kind is taken from the project's dialect at creation time and is not updated
        // by a later setDbType.
        schema.setSchemaKind(dbType.getSchemaKind());
        return schema;
    }

    /**
     * First pass wants both catalog and schema to match, with null and "" treated as equal.
     */
    public Schema findScheme(String catalog, String schemaName) {

        for (Schema schema : schemes) {
            // Example: findScheme(null, "sales") matches a schema with catalog "" and schema name
            // "sales" in this pass.
            if (((catalog!=null && catalog.equals(schema.getCatalog())) ||
                    (catalog==null && schema.getCatalog()==null) ||
                    (catalog==null && "".equals(schema.getCatalog())) ||
                    ("".equals(catalog) && schema.getCatalog()==null))
                    &&
                    ((schemaName!=null && schemaName.equals(schema.getSchemaName())) ||
                            (schemaName==null && schema.getSchemaName()==null) ||
                            (schemaName==null && "".equals(schema.getSchemaName())) ||
                            ("".equals(schemaName) && schema.getSchemaName()==null)
                    ))
            {
                return schema;
            }
        }
        // Second pass returns the first schema matching either catalog or schema alone, so a
        // partial match beats none.
        for (Schema schema : schemes) {
            if ( (catalog!=null && catalog.equals(schema.getCatalog()))||
                    (schemaName!=null && schemaName.equals(schema.getSchemaName())))
            {
                return schema;
            }
        }

        // Reached when neither pass matches, and at once when the project has no schemas.
        return null;
    }

    /**
     * Adds a layout showing every table and view of the project, for a project that has none.
     */
    public Layout createDefaultLayout() {
        // A non-null name is used as is, so a second call adds a second layout named Default.
        Layout layout = addLayout("Default");
        for (DiagramTable table : getTables()) {
            // Every table and view is placed at the origin, so they start stacked on one point.
            layout.addGraphAt(table, new Point(0, 0));
        }
        return layout;
    }

    public Layout addLayout( String name) {
        // A null name is replaced by the Cell's next numbered name with the prefix Layout_.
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
            // The copy's name comes from the layouts Cell's uniqueName, starting from the old
            // layout's display name.
            Layout copy=addLayout(layouts.uniqueName(oldLayout.getDisplayName()));
            for( DiagramNode oldNode: oldLayout.getNodes()){
                // A new Point is built from the coordinates, so the copied node does not share the
                // Point object returned by getLocation.
                copy.addGraphAt((DiagramTable) oldNode.getTable(), new Point(oldNode.getLocation().x, oldNode.getLocation().y));
            }
            for(Callout oldCallout: oldLayout.diagram.callouts){
                Callout callout=null;
                // Callouts tied to an owner are re-anchored to that owner; free callouts are
                // recreated with their text.
                if(oldCallout.source!=null){
                    callout=copy.diagram.addCalloutFor(oldCallout.source, new Point(oldCallout.getLocation().x, oldCallout.getLocation().y));
                }else{
                    callout=copy.diagram.addCallout(oldCallout.getDescription(), new Point(oldCallout.getLocation().x, oldCallout.getLocation().y));
                }
                // The description is set after creation in both branches, so callouts tied to an
                // owner also keep their text.
                callout.setDescription(oldCallout.getDescription());
            }
            for(TableGroup oldGroup: oldLayout.diagram.groups){
                // Each group is recreated with the old group's name, comment and colour.
                TableGroup group =copy.diagram.createGroup(oldGroup.getName());
                group.setDescription(oldGroup.getComment());
                group.setColor(oldGroup.getColor());
            }
            return copy;
        }
        return null;
    }


    public DatabaseConnection addEmptyConnection() {
        // The connection is created with only the project and is added to the Cell before any
        // field is set.
        DatabaseConnection dConn= new DatabaseConnection(this);
        connections.add( dConn );
        return dConn;
    }

    public DatabaseConnection addConnection(String key, String typeName, String host, int port, String user, String password, String options ) {
        // Display name is built as key + " @ " + host, e.g. "sales @ db1"; no URL and no SSH.
        DatabaseConnection dConn=addConnectionDetailed(key +" @ " + host, key, typeName, null, host, port, user, password, false);
        // Options are set after the connection is already in the Cell.
        dConn.setOptions(options);
        return dConn;
    }



    public DatabaseConnection addConnectionDetailed(String name, String dbName,String dbType, String url, String host, int port, String user, String password, boolean isSSH ) {
        // The driver is chosen from the database name, type and URL; addConnection always passes a
        // null URL.
        JdbcDriver driver = DriverRegistry.find(dbName, dbType, url);
        final DatabaseConnection dConn= new DatabaseConnection(this, name, dbName, driver, host, port, user, password, isSSH);
        connections.add( dConn );
        return dConn;
    }

    public TableLayout findTable(String schemaName, String tableName) {
        // The schema is matched by the Cell's name lookup, not by catalog and schema name as in
        // findScheme.
        Schema schema = schemes.getByName(schemaName);
        if (schema == null) {
            return null;
        }
        return schema.tables.getByName(tableName);
    }

    public ViewLayout findView(String schemaName, String viewName) {
        Schema schema = schemes.getByName(schemaName);
        if (schema == null) {
            return null;
        }
        return schema.views.getByName(viewName);
    }

    public Layout findLayout(String layoutName) {
        return layouts.getByName(layoutName);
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
        for (Schema schema : schemes) {
            if (schema.isModified()) {
                schemes.remove(schema);
            } else {
                schema.refresh();
            }
        }

        for (Layout layout : layouts) {
            if (layout.isModified()) {
                // The last layout is never removed; a deleted sole layout is reset instead.
                if(layouts.size()>1) {
                    layouts.remove(layout);
                } else {
                    layout.reset();
                }
            } else {
                layout.refresh();
            }
        }

        for (DatabaseConnection connection : connections) {
            if (connection.isModified()) {
                connections.remove(connection);
            } else {
                connection.refresh();
            }
        }

    }

    public String getFileLabel() {
        // Example: a project named Shop with a file at data/shop gives "Shop [ data/shop ]";
        // without a file only the display name is returned.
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
        // The format pads the suffix to three digits, so 7 becomes "007".
        DecimalFormat fmt = new DecimalFormat("000");
        // Every pass rescans all schemas with the latest candidate; the loop ends only when a
        // whole pass finds no clash.
        do {
            conflictExists = false;
            for (Schema schema : schemes) {
                for (TableLayout table : schema.tables) {
                    if (source != table && name.equalsIgnoreCase(table.getDisplayName())) {
                        conflictExists = true;
                    }
                    for (DiagramRelation foreignKey : table.getForeignKeys()) {
                        if (source != foreignKey && name.equalsIgnoreCase(foreignKey.getDisplayName())) {
                            conflictExists = true;
                        }
                    }
                    for (Index index : table.getIndexes()) {
                        if (source != index && name.equalsIgnoreCase(index.getDisplayName())) {
                            conflictExists = true;
                        }
                    }
                    for (Constraint constraint : table.constraints) {
                        if (source != constraint && name.equalsIgnoreCase(constraint.getDisplayName())) {
                            conflictExists = true;
                        }
                    }
                }
                for (ViewLayout view : schema.views) {
                    if (source != view && name.equalsIgnoreCase(view.getDisplayName())) {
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
        // Counts are summed over every layout, while the layout count is the Cell's size.
        int browseCount = 0, sqlCount = 0;

        for (Layout layout : layouts) {
            browseCount += layout.dataBrowses.size();
            sqlCount += layout.sqlEditors.size();
        }
        StringBuilder sb= new StringBuilder();
        sb.append("project '").append(getDisplayName()).append("' ").append(layouts.size()).append(" layouts( ").append(browseCount).append(" browse, ").append(sqlCount).append(" sqls )");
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
        // Going through addScheme adds the new schema to this project and takes its schema kind
        // from this project's dialect.
        Schema n1 = addScheme(oldScheme.getDisplayName(), oldScheme.getCatalog(), oldScheme.getSchemaName());
        return n1;

    }

    @Override
    public void notifyChange(ChangeEvent e) {
        // Each registered child gets the event through accept, in the order the children were
        // added.
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Visitable p = (Visitable) i.next();
            p.accept(e);
        }
    }

    public void addChild(Visitable child) {
        children.add(child);
    }

    public void removeChild(Visitable child) {
        // Removes the first registered entry that equals the child.
        children.remove(child);
    }

    public DiagramTable getDiagramTable() {
        // The project stands for no table, so getTable returns null through this method.
        return null;
    }

    @Override
    public ModelTreeNode getParentNode() {
        // The project is the root of the tree, so it has no parent; getParent returns the same
        // null.
        return null;
    }

    public final TableCollection getAllDiagrams() {
        // A new collection is built on each call, and each iterator call creates a new
        // ProjectDiagramIterator, so every loop starts from the beginning.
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
        // A new list on each call, filled schema by schema from getItems.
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
        // Try-with-resources closes the writer even when writing fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new TreeXmlWriter(this, writer);
        } catch (IOException e) {
            // The IOException is wrapped, so callers do not need to declare it; modified stays
            // true in that case.
            throw new UncheckedIOException(e);
        }
        modified = false;
    }

    public int countItems() {
        // Counts only the tables and views Cells of each schema.
        int nItems = 0;
        for (Schema schema : this.schemes) {
            nItems += schema.tables.size();
            nItems += schema.views.size();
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
            // Nodes whose schema cannot be found are skipped, as are nodes whose schema has no
            // same-named counterpart.
            Schema sourceSchema = SyncTreeHelper.findSchemaOfItem(someNode);
            if (sourceSchema != null) {
                // Nodes whose schema has no counterpart here are skipped.
                Schema schema = schemes.getByName(sourceSchema.getDisplayName());
                if (schema == null) {
                    continue;
                }
                // An item is looked up by its display name in the Cell of this schema that matches
                // its type.
                if (someNode instanceof Schema) {
                    newLayoutNodes.add(schema);
                } else if (someNode instanceof TableLayout) {
                    newLayoutNodes.add(schema.tables.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof ViewLayout) {
                    newLayoutNodes.add(schema.views.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof Trigger) {
                    newLayoutNodes.add(schema.triggers.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof ProcedureNode) {
                    newLayoutNodes.add(schema.procedures.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof FunctionNode) {
                    newLayoutNodes.add(schema.functions.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof Routine) {
                    // A Routine that matched none of the earlier checks is looked up among the
                    // schema's sequences.
                    newLayoutNodes.add(schema.sequences.getByName(someNode.getDisplayName()));
                } else if (someNode instanceof Cell) {
                    // A Cell node is mapped by its element type to the whole matching Cell of this
                    // schema; a Cell of any other type adds nothing.
                    Cell ci = (Cell) someNode;
                    if (ci.type == TableLayout.class) {
                        newLayoutNodes.add(schema.tables);
                    } else if (ci.type == ViewLayout.class) {
                        newLayoutNodes.add(schema.views);
                    } else if (ci.type == Trigger.class) {
                        newLayoutNodes.add(schema.triggers);
                    } else if (ci.type == ProcedureNode.class) {
                        newLayoutNodes.add(schema.procedures);
                    } else if (ci.type == FunctionNode.class) {
                        newLayoutNodes.add(schema.functions);
                    } else if (ci.type == Routine.class) {
                        newLayoutNodes.add(schema.sequences);
                    }
                }
            }
        }
        return newLayoutNodes;
    }


    @Override
    public TreeNode getParent() {
        // Delegates to getParentNode, so this also returns null.
        return getParentNode();
    }

    @Override
    public Table getTable() {
        // Delegates to getDiagramTable, which returns null for a project.
        return getDiagramTable();
    }
}
