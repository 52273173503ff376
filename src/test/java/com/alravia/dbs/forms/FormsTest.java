/*
 * These tests drive the JavaFX forms of an example application that FormsExample builds anew for
 * each test. Every call on the FX toolkit goes through fx(), which queues the code on the FX
 * thread and blocks the test thread for its result. Anything that finishes later on a worker
 * thread is polled with waitFor(). Searches of the scene graph go through all() and texts(). The
 * server tests either take a free port or hold one open to force a port-in-use error, and they
 * read pages with get(), which puts the status before the body.
 */
package com.alravia.dbs.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.common.logging.LoggingSupport;
import com.alravia.dbs.config.system.Sys;
import com.alravia.dbs.diagram.fx.FxLayoutPane;
import com.alravia.dbs.forms.fx.designer.FxFormApplicationTool;
import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.forms.fx.designer.FormCell;
import com.alravia.dbs.forms.fx.designer.FxWebViewToolEditor;
import com.alravia.dbs.forms.fx.editors.MenuActorEditorPane;
import com.alravia.dbs.forms.fx.editors.PanelActorEditor;
import com.alravia.dbs.forms.model.actors.ChartActor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.play.FormPlayerMode;
import com.alravia.dbs.forms.play.FxApplicationLoaderTask;
import com.alravia.dbs.forms.play.html.servlets.FxApplicationJettyServerTask;
import com.alravia.dbs.forms.play.html.servlets.FxJettyServerTask;
import com.alravia.dbs.forms.play.javaFx.FormFxPlayTask;
import com.alravia.dbs.project.fx.frame.FxFrame;
import com.alravia.dbs.project.fx.frame.FxWebView;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.schema.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.PieChart;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JavaFX forms, played in a window, served on the web and edited in the designer, over the
 * application of FormsExample and a fresh H2 database.
 */
class FormsTest {

    @TempDir
    static Path logs;
    /**
     * A new folder for each test, so each test builds its own application.
     */
    @TempDir
    Path folder;
    Project project;
    Workspace workspace;

    /**
     * Starts the FX toolkit, installs logging and keeps the toolkit alive across tests.
     */
    @BeforeAll
    static void startFx() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running in
            // this JVM, and that case is ignored here.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Logging is installed once per JVM; a later class finds it already installed and skips
        // this.
        if (!LoggingSupport.INSTANCE.isInstalled()) LoggingSupport.INSTANCE.install(logs);
        // Without this, closing the last window of one test would end the FX runtime, and later
        // fx() calls would never run.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void makeApplication() throws Exception {
        // Rebuilt before each test so that edits made by one test, such as a broken data source,
        // never reach another.
        project = FormsExample.createApplication(folder.resolve("shop"));
        workspace = new Workspace(project);
    }

    @Test
    void theLoaderPlaysTheMainFormFilledFromTheDatabaseAndALinkOpensItsTarget() throws Exception {
        FxFrame frame = load(FormPlayerMode.JavaFx);
        // load() returns before the loader thread is done, so the test waits until a pie chart
        // shows in the layout pane.
        waitFor(() -> fx(() -> !all(frame.getLayoutPane(), PieChart.class).isEmpty()));
        FxFormApplicationTool player = fx(() -> frame.getLayoutPane().getApplicationTool("Shop"));
        assertEquals(4, fx(() -> all(player, TableView.class).get(0).getItems().size()));
        assertEquals(4, fx(() -> all(player, PieChart.class).get(0).getData().size()));

        // Fired on the FX thread; the lambda returns null only because fx() takes a Callable.
        fx(() -> { all(player, Hyperlink.class).get(0).fire(); return null; });
        // The linked form opens asynchronously, so the test waits for its list to appear before
        // reading it.
        waitFor(() -> fx(() -> !all(player, ListView.class).isEmpty()));
        assertEquals("[Customer 1]", fx(() -> all(player, ListView.class).get(0).getItems().toString()));
        assertTrue(fx(() -> texts(player).contains("Customers of North")));
    }

    @Test
    void aDataSourceWithBadSqlShowsItsErrorInThePlayerAndOnTheWeb() throws Exception {
        // Takes the first ChartActor among the body's children; get() fails the test if the form
        // has none.
        ChartActor chart = (ChartActor) project.getMainForm().pageActor.body.children.stream().filter(a -> a instanceof ChartActor).findFirst().get();
        // Points the chart's data source at a table that does not exist, so loading the data
        // fails.
        chart.setScript(FormScriptType.DataSource, "SELECT region FROM nowhere");
        FormFxPlayTask task = show(project.getMainForm());
        waitFor(task::isDone);
        // The failure shows as a label whose text starts with "Internal error" and mentions the
        // missing table.
        assertTrue(fx(() -> texts(task.container).stream().anyMatch(t -> t.startsWith("Internal error") && t.contains("nowhere"))));

        int port = freePort();
        startServer(port);
        String page = get("http://127.0.0.1:" + port + "/Shop/Sales");
        // Any status of 400 or more makes get() read the error stream, so a 500 page arrives as
        // "500 " followed by the text holding the failing SQL.
        assertTrue(page.startsWith("500 ") && page.contains("SELECT region FROM nowhere"), page);
    }

    @Test
    void theLoaderServesTheFormOnTheWebAndOpensItInTheBrowser() throws Exception {
        int port = freePort();
        // Set before load() so that the server the Web mode starts binds to this port.
        Sys.config.formsJettyPort.setValue(port);
        FxFrame frame = load(FormPlayerMode.Web);
        // The second tab holds the browser read below, so the test waits until both tabs exist.
        waitFor(() -> fx(() -> all(frame.getLayoutPane(), TabPane.class).get(0).getTabs().size() == 2));
        String page = get("http://127.0.0.1:" + port + "/");
        assertTrue(page.startsWith("200 ") && page.contains("<h1>Sales by region</h1>") && page.contains("<span>North</span>")
                && page.contains("<a href=\"/Shop/Customers?region=North\">"), page);
        assertTrue(get("http://127.0.0.1:" + port + "/Shop/Customers?region=South").contains("Customer 2</option>"));
        FxWebView browser = fx(() -> (FxWebView) all(frame.getLayoutPane(), TabPane.class).get(0).getTabs().get(1).getContent());
        // executeScript runs only after the page has loaded, so the test waits for the load worker
        // to succeed first.
        waitFor(() -> fx(() -> browser.webView.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED));
        assertTrue(fx(() -> (String) browser.webView.getEngine().executeScript("document.body.innerText")).contains("Sales by region"));
    }

    @Test
    void aPortInUseGivesTheServerTasksTheirErrorInADialog() throws Exception {
        // Port 0 picks a free port on the loopback address, and it stays bound until the end of
        // the try block, so the server task cannot bind it.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Sys.config.formsJettyPort.setValue(taken.getLocalPort());
            FxLayoutPane pane = fx(() -> new FxLayoutPane(workspace, project.getMainForm().layout));
            // Built on the FX thread but run on a plain thread; the bind failure ends the task and
            // shows its exception in a dialog.
            new Thread(fx(() -> new FxApplicationJettyServerTask(pane, project, "/"))).start();
            // If the dialog were not closed, the wait for the second task's dialog could find this
            // one instead.
            closeExceptionDialog();
            assertTrue(fx(() -> workspace.getMessagesPane().getItems().get(0)).contains("running on port " + taken.getLocalPort()));

            // Repeats the check for the server task started from a form editor rather than from a
            // layout pane.
            new Thread(fx(() -> new FxJettyServerTask(new FxFormEditor(workspace, project.getMainForm()), project, "/"))).start();
            closeExceptionDialog();
        }
    }

    /** README's forms command on a port that another program holds: the example says so on its console. */
    @Test
    void theExampleReportsAPortInUseOnItsConsole() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A child JVM with the same java, class path and user.home runs the example on the
            // held port; stderr is discarded, so only the first line of stdout is checked.
            Process example = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
                    FormsExample.class.getName(), String.valueOf(taken.getLocalPort())).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try {
                // readLine blocks until output arrives, so it runs asynchronously and the
                // 60-second get() fails the test with a TimeoutException instead of hanging.
                String line = CompletableFuture.supplyAsync(() -> {
                    try {
                        return example.inputReader().readLine();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }).get(60, TimeUnit.SECONDS);
                // The line is null if the child exits without printing anything.
                assertTrue(line != null && line.startsWith("Forms not served on port " + taken.getLocalPort()), line);
            } finally {
                // In finally so that the child JVM never outlives the test, whether the assertion
                // passes or not.
                example.destroyForcibly();
            }
        }
    }

    @Test
    void theDesignerLaysOutThePanelsAndTheEditorsApplyTheirSettings() throws Exception {
        Form form = project.getMainForm();
        FxFormEditor editor = fx(() -> new FxFormEditor(workspace, form));
        List<FormCell> cells = fx(() -> all(editor.designer.grid, FormCell.class));
        // Checks that the cell of the chart named "Sales by region" spans two grid columns.
        assertTrue(cells.stream().anyMatch(c -> c.getActor() != null && "Sales by region".equals(c.getActor().getName()) && javafx.scene.layout.GridPane.getColumnSpan(c) == 2));
        PanelActor table = (PanelActor) cells.stream().filter(c -> c.getActor() instanceof PanelActor).findFirst().get().getActor();

        // The editor is built, edited and applied on the FX thread; the value returned by apply()
        // is only there to satisfy fx().
        fx(() -> {
            PanelActorEditor panelEditor = new PanelActorEditor(editor, table);
            // Editing the first text field of the content pane is what renames the panel when
            // apply() runs.
            all((Parent) panelEditor.createContentPane(), TextField.class).get(0).setText("Orders");
            return panelEditor.apply();
        });
        assertEquals("Orders", table.getName());

        fx(() -> {
            MenuActorEditorPane menuPane = new MenuActorEditorPane(editor, form.pageActor.menuActor);
            all(menuPane, TextField.class).get(0).setText("Main menu");
            return menuPane.apply();
        });
        assertEquals("Main menu", form.pageActor.menuActor.getName());

        int port = freePort();
        startServer(port);
        // A web view tool in the designer loads the served Sales page, checking the designer's
        // browser against the running server.
        FxWebViewToolEditor web = fx(() -> new FxWebViewToolEditor(new FxLayoutPane(workspace, form.layout), "web"));
        fx(() -> { web.load("http://127.0.0.1:" + port + "/Shop/Sales"); return null; });
        waitFor(() -> fx(() -> web.webView.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED));
        assertTrue(fx(() -> (String) web.webView.getEngine().executeScript("document.body.innerText")).contains("North"));
    }

    /**
     * Saves the project to a file and runs the application loader on it in a frame over the
     * workspace.
     */
    private FxFrame load(FormPlayerMode mode) throws Exception {
        // The loader reads the application from a file, so the project is saved there first.
        File file = folder.resolve("shop.dbs").toFile();
        project.model.setFile(file);
        project.model.save();
        FxFrame frame = fx(() -> {
            FxFrame f = new FxFrame(workspace);
            f.showLayout(project.getMainForm().layout);
            f.show();
            return f;
        });
        // Created on the FX thread and run on its own thread; load() returns without waiting, so
        // callers poll for the result.
        Task<?> task = fx(() -> new FxApplicationLoaderTask(frame, "Shop", file, mode));
        new Thread(task).start();
        return frame;
    }

    /**
     * Plays the form in its own 800 by 600 stage; the task is handed to the container's resources
     * to run, and callers wait on isDone().
     */
    private FormFxPlayTask show(Form form) throws Exception {
        return fx(() -> {
            FormFxPlayTask task = new FormFxPlayTask(workspace, form);
            Stage stage = new Stage();
            stage.setScene(new Scene(task.container, 800, 600));
            stage.show();
            task.container.resources.runTask(task);
            return task;
        });
    }

    /** Runs the server task on the settings' port, in a layout pane, until it has started. */
    private FxLayoutPane startServer(int port) throws Exception {
        // Set before the task is created, so the task serves on this port.
        Sys.config.formsJettyPort.setValue(port);
        FxLayoutPane pane = fx(() -> new FxLayoutPane(workspace, project.getMainForm().layout));
        Task<?> task = fx(() -> new FxApplicationJettyServerTask(pane, project, "/Shop/Sales"));
        new Thread(task).start();
        // If the task fails instead of succeeding, this wait runs out after 30 seconds and fails
        // the test.
        waitFor(() -> fx(task::getState) == Worker.State.SUCCEEDED);
        return pane;
    }

    /** Waits for the dialog of a failed task's exception, and closes it. */
    private static void closeExceptionDialog() throws Exception {
        waitFor(() -> fx(() -> {
            // Copied because hiding a window changes the live window list while the loop is still
            // going.
            for (Window window : List.copyOf(Window.getWindows())) {
                // A dialog pane with expandable content is the one that carries the exception
                // details; only the first such window is hidden on each poll.
                if (window.isShowing() && window.getScene().getRoot().lookup(".dialog-pane") instanceof DialogPane pane && pane.getExpandableContent() != null) {
                    window.hide();
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * Binds port 0 to learn a free port, then closes the socket so that the caller can bind the
     * port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The status and the text of the page. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The status is read first because, for 400 and above, getInputStream throws and the body
        // must come from the error stream, giving results such as "500 Internal...".
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Must not be called from the FX thread itself: the queued task could not run until get()
     * returned, so the call would block for 30 seconds and then fail.
     */
    private static <T> T fx(Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(code);
        Platform.runLater(task);
        // Waits up to 30 seconds; an exception thrown by the code comes back wrapped in an
        // ExecutionException.
        return task.get(30, TimeUnit.SECONDS);
    }

    /**
     * Like BooleanSupplier, but allowed to throw, so conditions can call fx().
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Checks the condition every 50 ms; the deadline is only tested after a failed check, so a
        // condition that already holds returns at once.
        while (!condition.holds()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Collects depth-first with the node itself first, so get(0) is the first match in tree order.
     */
    private static <T> List<T> all(Node node, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(node)) found.add(type.cast(node));
        // A ScrollPane's content is searched in addition to its children.
        if (node instanceof ScrollPane && ((ScrollPane) node).getContent() != null) found.addAll(all(((ScrollPane) node).getContent(), type));
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) found.addAll(all(child, type));
        }
        return found;
    }

    /**
     * Only Label nodes count, so the text of a Hyperlink, which is not a Label, is not included.
     */
    private static List<String> texts(Node node) {
        List<String> texts = new ArrayList<>();
        for (Label label : all(node, Label.class)) texts.add(label.getText());
        return texts;
    }
}
