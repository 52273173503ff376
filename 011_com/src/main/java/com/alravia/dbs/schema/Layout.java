package com.alravia.dbs.schema;

import com.alravia.dbs.diagram.model.Drawing;

/**
 * A layout of a project: a drawing that the layout pane shows with its tools.
 */
public class Layout extends Drawing {

    public Layout(Project project, com.alravia.dbs.layout.model.Layout model) {
        super(project, model);
    }
}
