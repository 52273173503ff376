package com.alravia.dbs.diagram.model;

import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.schema.Project;
import com.alravia.dbs.sys.icons.Icon;
import com.alravia.dbs.sys.icons.IconFactory;

import java.util.List;

/**
 * A diagram of a project as the JavaFX screens draw it: the Swing layout it shows, whose nodes
 * place the entities.
 */
public class Drawing extends AbstractUnit {

    public final Project project;
    public final Layout model;
    private boolean showSchemaName = false;

    public Drawing(Project project, Layout model) {
        super(model.getDisplayName());
        this.project = project;
        this.model = model;
    }

    public Project project() {
        return project;
    }

    /**
     * Places the entity on the drawing, at the top left corner; an entity that is already on it
     * keeps its place.
     */
    public void attach(Entity entity) {
        model.addGraphAt((DiagramTable) entity, new java.awt.Point(0, 0));
    }

    public void autoArrange(ArrangerMode mode) {
        model.diagram.autoLayout();
    }

    /**
     * The entities drawn, each with its place (getEntity(), getBounds()).
     */
    public List<DiagramNode> getDepicts() {
        return model.getNodes();
    }

    /**
     * Whether entity names show their schema.
     */
    public boolean isShowSchemaName() {
        return showSchemaName;
    }

    public void setShowSchemaName(boolean showSchemaName) {
        this.showSchemaName = showSchemaName;
    }

    @Override
    public String getName() {
        return model.getDisplayName();
    }

    @Override
    public TreeUnit getParent() {
        return project;
    }

    /**
     * The entities are the Swing tables, which are no tree units.
     */
    @Override
    public List<? extends TreeUnit> getChildren() {
        return List.of();
    }

    @Override
    public String getSymbolicName() {
        return "Diagram";
    }

    @Override
    public Icon getIcon() {
        return IconFactory.create("images/diagram.png");
    }

    @Override
    public void refresh() {
        model.refresh();
    }
}
