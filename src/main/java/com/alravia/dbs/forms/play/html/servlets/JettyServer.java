/*
 * Serves a project's forms as HTML pages over HTTP on the loopback address, with one embedded
 * Jetty server per port. start creates the server for a port, or, if one already runs there, swaps
 * the project it serves. handle maps the last path segment of each request to a form, redirects an
 * empty segment to the main form and answers unknown names with 404. renderForm fills a record
 * from the query and runs the form's initialization script in a database session before writing
 * the menu and body, which page wraps in a document carrying the template style sheet.
 */
package com.alravia.dbs.forms.play.html.servlets;

import com.alravia.dbs.forms.model.actors.IndentedWriter;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.PageActor;
import com.alravia.dbs.forms.model.data.FormScript;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.forms.play.html.data.HtmlPanel;
import com.alravia.dbs.forms.template.FormTemplatesManager;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.schema.Project;
import com.alravia.dbs.sys.Log;

import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;

/**
 * The web server of the form applications: on a port of this machine it gives the pages of a
 * project's forms, /project/form?variable=value…, filled from the project's first connection;
 * "/" leads to the main form.
 */
public class JettyServer extends Handler.Abstract {

    /**
     * Servers by port, read and written only inside the synchronized start, so the class lock
     * guards them.
     */
    private static final Map<Integer, JettyServer> SERVERS = new HashMap<>();

    /**
     * Volatile so that request threads see a project that start swaps in for a port already
     * running.
     */
    private volatile Project project;

    private JettyServer(Project project) {
        this.project = project;
    }

    /**
     * Serves the project on the port; a server this program runs on the port already serves it
     * from now on. A port in use by another program throws its BindException.
     */
    public static synchronized void start(Project project, int port) {
        JettyServer running = SERVERS.get(port);
        // A second start on a port keeps the listening server and only changes what it serves, so
        // no second bind is tried.
        if (running != null) {
            running.project = project;
            return;
        }
        JettyServer handler = new JettyServer(project);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(handler);
        try {
            server.start();
        } catch (Exception e) {
            // Shuts down the half-started server's connector and threads before the failure is
            // passed on.
            try {
                server.stop();
            } catch (Exception ignored) {
            }
            // A BindException nested anywhere in the cause chain is thrown by itself, as start
            // promises; any other failure is rethrown unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof BindException) JettyServer.<RuntimeException>rethrow(t);
            }
            JettyServer.<RuntimeException>rethrow(e);
        }
        // Registered only after a successful start, so a port that failed can be tried again by a
        // later call.
        SERVERS.put(port, handler);
        Log.info("Forms web server listening on 127.0.0.1:" + port);
    }

    /**
     * Throws any throwable, checked or not, without declaring it: the cast to T is unchecked, and
     * callers fix T as RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) {
        // Read once so that a request renders against one project even if start replaces it
        // meanwhile.
        Project project = this.project;
        String path = request.getHttpURI().getDecodedPath();
        // Only the text after the last slash picks the form, so the project segment is not
        // checked. "/shop/orders" gives "orders", while "/" and "/shop/" give "" and lead to the
        // main form.
        String formUrl = path.substring(path.lastIndexOf('/') + 1);
        Form form = formUrl.isEmpty() ? project.getMainForm() : Form.find(project, formUrl);
        // With no main form, the empty name falls through to the 404 page.
        if (formUrl.isEmpty() && form != null) {
            response.setStatus(302);
            response.getHeaders().put(HttpHeader.LOCATION, "/" + project.getURL() + "/" + form.getURL());
            // No body is written, so the callback is completed here to finish the response.
            callback.succeeded();
            return true;
        }
        int status = 200;
        String html;
        if (form == null) {
            status = 404;
            html = page("Not found", "<p>No form " + IndentedWriter.escape(formUrl) + " in " + IndentedWriter.escape(project.getName()) + ".</p>");
        } else {
            try {
                html = page(form.getName(), renderForm(project, form, request.getHttpURI().getQuery()));
            } catch (RuntimeException e) {
                Log.error("Error in form " + form.getName(), e);
                status = 500;
                html = page(form.getName(), "<p class=\"error\">" + IndentedWriter.escape(e.getMessage()) + "</p>");
            }
        }
        response.setStatus(status);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "text/html; charset=utf-8");
        // Writes the page as the last content; the callback is completed when the write ends or
        // fails.
        Content.Sink.write(response, true, html, callback);
        return true;
    }

    /**
     * The menu and body of the form's page, its variables being those of the query.
     */
    private static String renderForm(Project project, Form form, String query) {
        Record record = new Record();
        // A null result leaves the record empty, so the form gets no input variables from the
        // query.
        FormUrl url = project.translateInFormURL(form.getURL(), query);
        if (url != null) {
            for (ActionVariable variable : url.variables) {
                record.put(variable.getName(), variable.getValue());
            }
        }
        PageActor page = form.pageActor;
        page.verifyAndSetInputVariables(record);
        // Always uses the project's first connector; the finally block releases the session even
        // when the script or the rendering throws.
        Envoy envoy = ((DatabaseConnection) project.connectors.get(0)).openSession("Web form " + form.getName());
        try {
            FormScript init = page.getScript(FormScriptType.Initialization);
            if (init != null) {
                init.execute(record, envoy);
            }
            IndentedWriter writer = new IndentedWriter();
            // The menu goes into the writer before the body, so it comes first on the page.
            page.menuActor.renderHTML(record, FormTemplatesManager.getTemplates(), "", envoy, writer);
            new HtmlPanel(record, page.body, "PATH", FormTemplatesManager.getTemplates(), writer, envoy);
            return writer.toString();
        } finally {
            envoy.release();
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + IndentedWriter.escape(title) + "</title>\n<style>\n"
                + FormTemplatesManager.getTemplates().css + "</style>\n</head>\n<body>\n" + body + "</body>\n</html>\n";
    }
}
