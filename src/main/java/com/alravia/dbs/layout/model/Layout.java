/*
 * Models a diagram layout of a project. It holds a DiagramModel with the nodes, groups and
 * callouts drawn on it, three child cells for SQL editors, data browses and query builders, and a
 * list of forms. The new* methods create children in their cell and pick a name when none is
 * given. addGraphAt places a given table on the diagram at most once, and refresh and reset tidy
 * or empty all of these parts together.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.NamedContainer;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.sql.statement.SqlScriptNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public class Layout extends Diagram implements NamedContainer {

    public static final ImageIcon icon = SwingUtils.loadIcon("diagram.png");

    public static final ImageIcon ICON = icon;

    public final Project project;

    public final Cell<SqlScriptNode> sqlEditors = new Cell<>("Sql Editors", "Sql Editor", this, SqlScriptNode.class);

    public final Cell<BrowseItem> dataBrowses = new Cell<>("Relational Data Browse", "Data Browse", this, BrowseItem.class);

    public final Cell<QueryEditorModel> queryBuilders = new Cell<>("Query Builders", "Query Builder", this, QueryEditorModel.class);

    /**
     * Child cells in the order that getChildNodes reports them.
     */
    private final Cell[] groups = {sqlEditors, dataBrowses, queryBuilders};

    public final DiagramModel diagram = new DiagramModel();

    /**
     * The forms of the layout, in the order they were made; the project file keeps them with the
     * layout.
     */
    public final List<Form> forms = new ArrayList<>();

    public Layout(Project project, String name) {
        super(name);
        // A project is required because getParentNode reads its layouts cell.
        if (project == null) throw new NullPointerException();
        this.project = project;
    }

    @Override
    public Cell[] getChildNodes() {
        return groups;
    }

    /**
     * Layouts have no owning table, so getTable always returns null.
     */
    public DiagramTable getOwnerTable() {
        return null;
    }

    @Override
    public List getItems() {
        // Returns the diagram's live node list, not a copy, so changes made through it change the
        // layout.
        return diagram.nodes;
    }

    public List<DiagramNode> getNodes() {
        return diagram.nodes;
    }

    /**
     * The tables placed on this layout, in node order.
     */
    public List<Table> getTables() {
        // Builds a fresh list with one table per node, so editing that list leaves the diagram
        // alone.
        List<Table> tables = new ArrayList<>();
        for (DiagramNode node : diagram.nodes) {
            tables.add(node.getTable());
        }
        return tables;
    }

    @Override
    public String getTypeName() {
        return "Layout";
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return project.layouts;
    }


    public SqlScriptNode newSqlEditor(String name) {
        // A null name is replaced by a unique name that the cell gives for the Sql_ prefix;
        // browses and query builders below follow the same pattern with their own prefixes.
        SqlScriptNode node = new SqlScriptNode(this, name != null ? name : sqlEditors.uniqueName("Sql_"));
        sqlEditors.addChild(node);
        return node;
    }

    public BrowseItem newDataBrowse(String name) {
        BrowseItem node = new BrowseItem(this, name != null ? name : dataBrowses.uniqueName("Browse_"));
        dataBrowses.addChild(node);
        return node;
    }

    public QueryEditorModel newQueryBuilder(String name) {
        QueryEditorModel node = new QueryEditorModel(this, name != null ? name : queryBuilders.uniqueName("Query_"));
        queryBuilders.addChild(node);
        return node;
    }

    @Override
    public void refresh() {
        // Bounds are recomputed from the current nodes before each child cell drops its deleted
        // entries.
        diagram.updateBounds();
        dataBrowses.removeDeleted();
        sqlEditors.removeDeleted();
        queryBuilders.removeDeleted();
    }

    /**
     * Empties the layout and takes back its deletion mark, for a project that must keep one
     * layout.
     */
    public void reset() {
        diagram.nodes.clear();
        diagram.groups.clear();
        diagram.callouts.clear();
        sqlEditors.clear();
        dataBrowses.clear();
        queryBuilders.clear();
        // The deletion mark is cleared after the contents are emptied, and bounds are recomputed
        // last so they reflect the empty diagram.
        clearModified();
        diagram.updateBounds();
    }

    public final DiagramNode addGraphAt(DiagramTable table, Point location) {
        DiagramNode node = diagram.findNode(table);
        // If a node already exists for the table, it is returned unchanged and location is
        // ignored; otherwise a new node starts at the given point with zero width and height.
        if (node == null) {
            node = new DiagramNode(diagram, table);
            node.setBounds(new Rectangle(location.x, location.y, 0, 0));
            diagram.addNode(node);
        }
        return node;
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public Table getTable() {
        return getOwnerTable();
    }

}
