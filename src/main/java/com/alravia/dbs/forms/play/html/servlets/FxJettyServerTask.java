/*
 * Starts the embedded Jetty server for a project, tied to a form editor rather than a layout pane.
 * call runs startJetty off the FX thread with the port read from configuration when the task was
 * constructed. On success the editor opens the browser. On failure the error goes to the log,
 * standard error and an exception dialog, and no messages pane is touched.
 */
package com.alravia.dbs.forms.play.html.servlets;

import com.alravia.dbs.config.system.Sys;
import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.schema.Project;
import com.alravia.dbs.sys.Log;

import java.net.BindException;

import javafx.concurrent.Task;

import org.controlsfx.dialog.ExceptionDialog;

public class FxJettyServerTask extends  Task {
        private final String pathSuffix;
        private final Project project;
        private final int port = Sys.config.formsJettyPort.getInt();
        private final FxFormEditor editor;

        public FxJettyServerTask( FxFormEditor editor, Project project, String pathSuffix ){
            this.pathSuffix=pathSuffix;
            this.project=project;
            this.editor=editor;
        }

        protected String startJetty(){
            updateMessage("Starting Jetty web server...");
            JettyServer.start(project, port);
            return null;
        }

        @Override
        protected void succeeded(){
            Log.info("Jetty started.");
            editor.openBrowser("http://localhost:" + port + pathSuffix);
        }

        @Override
        protected void failed() {
            StringBuilder error = new StringBuilder();
            error.append("Error starting Jetty Web Server.\n");
            // Only a BindException gets the extra port hint; any other exception contributes just
            // its string form.
            if( getException() instanceof BindException){
                error.append("Another Web server or instance is running on port ").append(port).append(".\n") ;
                error.append("Jetty port is configurable in Edit / Application Configuration.\n") ;
            }
            error.append(getException());
            Log.error(error.toString());
            getException().printStackTrace();
            new ExceptionDialog( getException()).show();
        }
    protected Object call()  {
            return startJetty();
        }
}
