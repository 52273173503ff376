package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.DesktopDriver;
import com.alravia.dbs.project.ui.frame.ProjectFrame;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.ui.structure.StructurePanel;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;


/**
 * The running desktop program for the tests of the editors and dialogs: the workspace with a
 * project open, the workspace's actions run as a user runs them, the windows they open, and H2
 * file databases reached through the program's own connections.
 */
public final class EditorDesk {

    private static final long TIMEOUT_MS = 20000;
    /**
     * The steps started with later(); a wait ends at once when one of them failed.
     */
    private static final List<CompletableFuture<Void>> running = new java.util.concurrent.CopyOnWriteArrayList<>();

    private EditorDesk() {
    }

    public interface Step {
        void run() throws Exception;
    }

    /**
     * The workspace with the project open; the program is started on the first call.
     */
    public static Workspace open(Project project) throws Exception {
        edt(() -> {
            Workspace ws = running();
            if (ws != null) {
                closeWindows();
                if (ws.getProject() != null) {
                    ws.getProject().modified = false;
                }
            }
            Workspace.launchProject(project);
        });
        waitFor(() -> running() != null && running().getProject() == project && running().getFrame().isShowing(), "the project to open");
        return running();
    }

    /**
     * The workspace of the program's frame, found by the frame: other tests may run other
     * applications of the framework in the same JVM.
     */
    private static Workspace running() {
        for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
            if (frame instanceof ProjectFrame && frame.isDisplayable()) {
                return ((ProjectFrame) frame).workspace;
            }
        }
        return null;
    }

    /**
     * A project of the given database type with one schema.
     */
    public static Project project(String name, String rdbms) {
        Project project = new Project(name, DatabaseNames.getTemplate(rdbms));
        project.addScheme("APP", null, "APP");
        return project;
    }

    public static void edt(Step step) throws Exception {
        edt(() -> {
            step.run();
            return null;
        });
    }

    public static <T> T edt(Callable<T> call) throws Exception {
        return SwingUtilities.isEventDispatchThread() ? call.call() : DesktopDriver.edt(call);
    }

    /**
     * Runs a step that opens a modal window on the event thread, without waiting for it; the
     * future ends when the step returns, once its windows are closed.
     */
    public static CompletableFuture<Void> later(Step step) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        running.add(done);
        SwingUtilities.invokeLater(() -> {
            try {
                step.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done;
    }

    /**
     * Runs the workspace's action by its name, as the menu item does, without waiting for it.
     */
    public static CompletableFuture<Void> action(Workspace ws, String name) {
        return later(() -> ws.getAction(name).actionPerformed(new ActionEvent(ws.getFrame(), ActionEvent.ACTION_PERFORMED, name)));
    }

    public static void waitFor(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            CompletableFuture<Boolean> ok = new CompletableFuture<>();
            SwingUtilities.invokeLater(() -> {
                try {
                    ok.complete(condition.getAsBoolean());
                } catch (Throwable t) {
                    ok.complete(false);
                }
            });
            if (ok.get(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return;
            }
            for (CompletableFuture<Void> step : running) {
                if (step.isCompletedExceptionally()) {
                    running.remove(step);
                    step.get();
                } else if (step.isDone()) {
                    running.remove(step);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; windows: " + describeWindows());
            }
            Thread.sleep(20);
        }
    }

    public static void await(CompletableFuture<?> future) throws Exception {
        future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * The showing window of the given type, once it shows.
     */
    public static <W extends Window> W window(Class<W> type) throws Exception {
        List<W> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.add(type.cast(w));
                }
            }
            return !found.isEmpty();
        }, type.getSimpleName());
        return found.get(found.size() - 1);
    }

    /**
     * Waits for a message box, answers it with the option at the given index (0: OK or Yes, 1:
     * No) and returns its message.
     */
    public static String answer(int option) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> (pane[0] = findOptionPane()) != null, "a message box");
        return edt(() -> {
            Object message = pane[0].getMessage();
            Object[] options = pane[0].getOptions();
            if (options != null) {
                pane[0].setValue(options[option]);
            } else {
                pane[0].setValue(option);
            }
            return String.valueOf(message);
        });
    }

    /**
     * Waits for an input box, picks the value that shows as the given text and confirms it;
     * returns the box's message.
     */
    public static String choose(String text) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> (pane[0] = findOptionPane()) != null && pane[0].getWantsInput(), "an input box");
        return edt(() -> {
            Object value = text;
            if (pane[0].getSelectionValues() != null) {
                for (Object candidate : pane[0].getSelectionValues()) {
                    if (String.valueOf(candidate).equals(text)) {
                        value = candidate;
                    }
                }
            }
            pane[0].setInputValue(value);
            pane[0].setValue(JOptionPane.OK_OPTION);
            return String.valueOf(pane[0].getMessage());
        });
    }

    /**
     * Waits for a file chooser and approves the file in it.
     */
    public static void pickFile(java.io.File file) throws Exception {
        javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (chooser[0] = find(w, javax.swing.JFileChooser.class, c -> true)) != null) {
                    return true;
                }
            }
            return false;
        }, "a file chooser");
        edt(() -> {
            chooser[0].setSelectedFile(file);
            if (chooser[0].isMultiSelectionEnabled()) {
                chooser[0].setSelectedFiles(new java.io.File[]{file});
            }
            chooser[0].approveSelection();
        });
    }

    private static JOptionPane findOptionPane() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane pane = find(w, JOptionPane.class, p -> true);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    public static <C extends Component> C find(Component root, Class<C> type, Predicate<C> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                C found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when the structure tree shows the object in a row under its parent, once the parent is
     * expanded.
     */
    public static boolean inStructure(Workspace ws, Object parent, Object child) {
        StructurePanel panel = find(ws.getFrame(), StructurePanel.class, p -> p.project == ws.getProject());
        JTree tree = panel != null ? find(panel, JTree.class, t -> true) : null;
        if (tree == null) {
            return false;
        }
        tree.expandPath(Diagram.getTreePath((TreeNode) parent));
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.getPathForRow(row).getLastPathComponent() == child) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pane of the layout, opened when it is not.
     */
    public static LayoutPane pane(Workspace ws, Layout layout) throws Exception {
        return edt(() -> ws.getFrame().openLayout(layout));
    }

    /**
     * Disposes the dialogs a failed test left open; modal loops then return.
     */
    public static void closeWindows() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                w.dispose();
            }
        }
    }

    private static String describeWindows() {
        StringBuilder sb = new StringBuilder();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                sb.append(w.getClass().getName()).append(' ');
                JOptionPane pane = find(w, JOptionPane.class, p -> true);
                if (pane != null) {
                    sb.append("[").append(pane.getMessage()).append("] ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * A fresh H2 file database in a new folder at each call (a rerun starts clean), reached through
     * a connection of the project with user sa and the given password.
     */
    public static DatabaseConnection h2(Project project, String name, String password) throws Exception {
        Path folder = Files.createTempDirectory("editor-desk");
        JdbcDriver driver = (JdbcDriver) DriverRegistry.getDrivers("H2").get(0);
        DatabaseConnection dbc = new DatabaseConnection(project, name, "H2", driver, null, 0, "sa", password, false);
        dbc.setDatabase(folder.resolve(name).toAbsolutePath().toString());
        return dbc;
    }

    /**
     * Runs the statements through a session of the connection.
     */
    public static void sql(DatabaseConnection dbc, String... statements) {
        ConnectionSession session = dbc.openSession("test");
        try {
            for (String statement : statements) {
                session.execute(statement);
            }
        } finally {
            session.release();
        }
    }
}
