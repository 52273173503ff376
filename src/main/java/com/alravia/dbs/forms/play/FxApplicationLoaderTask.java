/*
 * Finishes loading a project for form playback and launches its main form, either in a JavaFX tool
 * or through an embedded Jetty web server, and also lists project files on disk. The superclass
 * task does the loading. succeeded then swaps the frame's current connector into the loaded
 * project and picks a player by mode. The static helpers scan two folders for files ending in
 * .dbs.
 */
package com.alravia.dbs.forms.play;

import com.alravia.dbs.config.system.Sys;
import com.alravia.dbs.diagram.fx.FxProjectLoaderTask;
import com.alravia.dbs.forms.fx.designer.FxFormApplicationTool;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.play.html.servlets.FxApplicationJettyServerTask;
import com.alravia.dbs.forms.play.javaFx.FormFxPlayTask;
import com.alravia.dbs.forms.template.FormTemplatesManager;
import com.alravia.dbs.project.fx.frame.FxFrame;
import com.alravia.dbs.schema.Connector;
import com.alravia.dbs.schema.Project;
import com.alravia.dbs.sys.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

public class FxApplicationLoaderTask extends FxProjectLoaderTask {
    private final FormPlayerMode mode;
    private final String toolId;

    public FxApplicationLoaderTask(FxFrame fxFrame, String toolId, File file, FormPlayerMode mode) {
        super(fxFrame, file);
        this.mode = mode;
        this.toolId = toolId;
    }

    @Override
    protected void succeeded() {
        Log.info("Application project successfully loaded");
        // getValue is the Project produced by the superclass task; succeeded runs on the FX thread
        // only after that work finished without an exception.
        final Project project = getValue();

        Connector connector = frame.getConnector();
        // Without a connector on the frame, nothing is launched and no error is shown.
        if( connector != null ) {
            // Every connector already in the project is marked for deletion, and after the refresh
            // the frame's connector is duplicated into the project.
            for (Connector conn : project.connectors) {
                conn.markForDeletion();
            }
            project.refresh();
            project.duplicateConnector(connector);

            final Form form = project.getMainForm();

            if( form == null ){
                frame.rx.showError(frame, "Project contains no forms. Failed to execute.");
            } else {
                // Templates are reloaded and record caches cleared before playing, so the run
                // starts from fresh templates and empty caches.
                FormTemplatesManager.reload();
                Record.clearCaches();

                if ( mode == FormPlayerMode.JavaFx) {
                    FxFormApplicationTool dialog = frame.getLayoutPane().getApplicationTool(toolId);
                    dialog.rx.runTask(new FormFxPlayTask(dialog, form));
                } else {
                    // Any mode other than JavaFx serves the form over HTTP, and the server task is
                    // queued on the FX application thread through Platform.runLater.
                    Platform.runLater(() -> {
                        // The path suffix is a slash, the project URL, a slash and the form URL;
                        // project "p" and form "f" give "/p/f".
                        frame.rx.runTask(new FxApplicationJettyServerTask(frame.getLayoutPane(), form.layout.project, "/" + form.layout.project.getURL() + "/" + form.getURL()));
                    });
                }

            }
        }
    }

    /**
     * Returns the .dbs files directly inside the home folder, followed by those inside the folder
     * resolved against it. No subfolders are searched and no duplicates are removed, so if both
     * paths name one directory its files appear twice.
     */
    public static List listProjectFiles(String parentPathRelative) {
        ArrayList<File> dbsFiles = new ArrayList<>();
        collectProjectFiles(Sys.homeFolder.toUri(), dbsFiles);
        collectProjectFiles(Sys.homeFolder.resolve(parentPathRelative).toUri(), dbsFiles);
        return dbsFiles;
    }

    private static void collectProjectFiles(URI parentPath, List dbsFiles){
        java.io.File parent = new java.io.File(parentPath);
        if ( parent.exists() ){
            File[] files = parent.listFiles();
            // listFiles returns null when the path is not a readable directory, so such a folder
            // adds nothing.
            if ( files != null ) {
                for (File file : files) {
                    // The suffix test is case-sensitive and looks at the name only: "a.DBS" is
                    // skipped, while a directory named "x.dbs" is included.
                    if (file.getName().endsWith(".dbs")) {
                        dbsFiles.add(file);
                    }
                }
            }
        }
    }
}
