/*
 * Loads a project file as a background task. The constructor creates a wait dialog, clears the
 * saved active project and starts the task. doInBackground parses the file with the SAX loader. On
 * success, the project is attached and recorded in recent projects if its version is supported;
 * otherwise a limit warning is shown. Failures are logged and reported in an error dialog, and the
 * wait dialog is disposed once the task has finished.
 */
package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.recent.RecentProjects;
import com.alravia.dbs.project.xml.SaxProjectLoader;

import java.io.File;
import java.io.FileInputStream;

import org.jdesktop.application.Task;

public class ProjectLoadTask extends Task{
    
    private final Workspace workspace;
    private final PleaseWaitDialog progressDialog;
    private final File projectFile;
    
    public ProjectLoadTask( Workspace workspace, File projectFile ){
        super( workspace );
        this.workspace=workspace;
        this.projectFile=projectFile;
        this.progressDialog=new PleaseWaitDialog(workspace.getFrame(), "Loading project");
        RecentProjects.saveActiveProject( null );
        // The task starts itself, so callers only need to construct it.
        execute();
    }

    protected Project loadProject() throws Exception {
        // Renames the worker thread so the load can be told apart from other threads.
        Thread.currentThread().setName("DbSchema: Open project");
        return new SaxProjectLoader( workspace, new FileInputStream(projectFile) ).getProject();
    }

    protected void openProject( final Project project ){
        // The file is set on the project only once its version is accepted, before attaching it
        // and adding it to recent projects.
        if( workspace.isVersionSupported(project) ) {
            project.setFile( projectFile );
            workspace.attachProject( project );
            RecentProjects.addRecentProject(project);
            Logger.logInfo( "Opened "+project.getSummary() );
        } else {
            workspace.showProjectLimitWarning();
        }

    }

    @Override
    protected void failed(Throwable e) {
        Logger.logFailure(e);
        ErrorDialogs.showError( workspace.getFrame(), "Error", e.toString() );
    }

    @Override
    protected void finished() {
        progressDialog.dispose();
    }

    @Override
    protected void succeeded(Object project) {
        // Runs on the event thread with the value returned by doInBackground, which is always a
        // Project.
        openProject( (Project)project );
    }

    @Override
    protected Object doInBackground() throws Exception {
        return loadProject();
    }
}
