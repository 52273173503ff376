package com.alravia.dbs.schema;

import com.alravia.dbs.diagram.model.AbstractUnit;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.sys.icons.Icon;
import com.alravia.dbs.sys.icons.IconFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A project as the JavaFX screens use it. It holds the Swing program's project, so a project read
 * by the Swing loader (a .dbs file) or built by the SQL parser gives its schemas, tables, columns
 * and connections as they are.
 */
public class Project extends AbstractUnit {

    public final com.alravia.dbs.project.recent.Project model;

    /**
     * The connections of the project.
     */
    public final Cell<DatabaseConnection> connectors;

    public final List<Layout> layouts = new ArrayList<>();

    /**
     * An empty project for the database of that id (a dialect name: "MySql", "PostgreSQL"...).
     */
    public Project(String name, String dbId) {
        this(new com.alravia.dbs.project.recent.Project(name, DatabaseNames.getTemplate(dbId)));
    }

    public Project(com.alravia.dbs.project.recent.Project model) {
        super(model.getDisplayName());
        this.model = model;
        this.connectors = model.connections;
        for (com.alravia.dbs.layout.model.Layout layout : model.layouts) {
            layouts.add(new Layout(this, layout));
        }
    }

    @Override
    public String getName() {
        return model.getDisplayName();
    }

    public Cell<Schema> getSchemas() {
        return model.schemes;
    }

    /**
     * The name of the database, as the dialects name it.
     */
    public String getDbId() {
        return model.getDbType().getName();
    }

    /**
     * Adds a new empty diagram to the project.
     */
    public Layout createDiagram(String name) {
        Layout layout = new Layout(this, model.addLayout(name));
        layouts.add(layout);
        return layout;
    }

    /**
     * Adds to this project a connection with the settings of the given one, under a name not yet
     * used here. The copy goes without SSH tunnel, which the model only records.
     */
    public DatabaseConnection duplicateConnector(Connector connector) {
        DatabaseConnection from = (DatabaseConnection) connector;
        DatabaseConnection copy = new DatabaseConnection(model, connectors.uniqueName(from.getDisplayName()), from.getRdbmsName(),
                from.getDriver(), from.getHost(), from.getPort(), from.getUser(), from.getPassword(), false);
        copy.setDatabase(from.getDatabase());
        copy.setCatalog(from.getCatalog());
        copy.setOptions(from.getOptions());
        copy.setUrl(from.getUrl());
        connectors.add(copy);
        return copy;
    }

    /**
     * The project's name as a part of a URL path.
     */
    public String getURL() {
        return URLEncoder.encode(getName(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * The form the application starts with: the first form of the first layout that has one;
     * null when the project has none.
     */
    public Form getMainForm() {
        for (Layout layout : layouts) {
            if (!layout.forms.isEmpty()) {
                return layout.forms.get(0);
            }
        }
        return null;
    }

    /**
     * The link to the form of that URL, with the variables of the query ("id=7&name=x"); null
     * when no form has that URL.
     */
    public FormUrl translateInFormURL(String formUrl, String query) {
        Form form = Form.find(this, formUrl);
        if (form == null) {
            return null;
        }
        FormUrl url = new FormUrl(form.pageActor, formUrl);
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    url.variables.add(new ActionVariable(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
                }
            }
        }
        return url;
    }

    @Override
    public TreeUnit getParent() {
        return null;
    }

    /**
     * The diagrams; the schemas are Swing nodes, reached through getSchemas().
     */
    @Override
    public List<Layout> getChildren() {
        return layouts;
    }

    @Override
    public String getSymbolicName() {
        return "Project";
    }

    @Override
    public Icon getIcon() {
        return IconFactory.create("images/project.png");
    }

    /**
     * Drops what is marked for deletion (connections, schemas, layouts) and the diagrams of
     * layouts that went with it.
     */
    @Override
    public void refresh() {
        model.refresh();
        layouts.removeIf(layout -> !model.layouts.contains(layout.model));
    }
}
