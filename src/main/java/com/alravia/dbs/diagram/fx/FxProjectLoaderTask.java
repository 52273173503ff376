/*
 * Loads a project file off the JavaFX application thread. When the task runs, call() parses the
 * file with the SAX loader, records the file on the parsed project, and wraps the result in the
 * schema Project that becomes the task's value.
 */
package com.alravia.dbs.diagram.fx;

import com.alravia.dbs.project.fx.frame.FxFrame;
import com.alravia.dbs.project.xml.SaxProjectLoader;
import com.alravia.dbs.schema.Project;
import javafx.concurrent.Task;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a project file (.dbs) for a window, in the background, with the Swing program's loader.
 */
public class FxProjectLoaderTask extends Task<Project> {

    protected final FxFrame frame;
    private final File file;

    public FxProjectLoaderTask(FxFrame frame, File file) {
        this.frame = frame;
        this.file = file;
        // Setting the title here, e.g. "Load shop.dbs", makes it readable from the task before
        // call() starts.
        updateTitle("Load " + file.getName());
    }

    @Override
    protected Project call() throws Exception {
        com.alravia.dbs.project.recent.Project project = new SaxProjectLoader(null, new FileInputStream(file)).getProject();
        project.setFile(file);
        return new Project(project);
    }
}
