package com.alravia.dbs.project.fx;

import com.alravia.dbs.schema.Project;
import com.alravia.dbs.sys.Rx;

/**
 * The workspace of the project window: the project, its tree, and the actions, messages and
 * tasks of the window.
 */
public class Workspace extends com.alravia.dbs.project.fx.frame.Workspace {

    private final Rx rx = new Rx(Workspace.class, this);
    private ProjectPane projectPane;

    public Workspace(Project project) {
        super(project);
    }

    public Rx rx() {
        return rx;
    }

    public ProjectPane projectPane() {
        if (projectPane == null) {
            projectPane = new ProjectPane(project);
        }
        return projectPane;
    }
}
