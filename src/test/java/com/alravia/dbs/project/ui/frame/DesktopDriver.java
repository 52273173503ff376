package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.Dbs;
import com.alravia.dbs.deadlock.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the desktop program for the tests as a user does: starts it through Dbs.main, runs the
 * workspace's actions by name, and answers the windows they open.
 */
public final class DesktopDriver {

    private static final long TIMEOUT_MS = 20000;
    /**
     * A start of the program shows the quick tour when it is ready, while no project is open.
     */
    private static boolean tourPending;

    private DesktopDriver() {
    }

    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs Dbs.main with the arguments on a thread of its own, since it may wait on a message.
     */
    public static CompletableFuture<Void> start(String... args) {
        return start(() -> Dbs.main(args));
    }

    /**
     * Runs a start of the program, such as a launcher's main, on a thread of its own.
     */
    public static CompletableFuture<Void> start(Runnable main) {
        tourPending |= running() == null;
        CompletableFuture<Void> done = new CompletableFuture<>();
        new Thread(() -> {
            try {
                main.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        }, "start of the program").start();
        return done;
    }

    /**
     * The running workspace; the program is started without arguments when none runs yet.
     */
    public static Workspace workspace() throws Exception {
        // a start already on its way shows its frame a moment later
        if (running() == null && !tourPending) {
            start().get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        waitFor(() -> running() != null && running().getFrame().isShowing(), "the frame to show");
        if (tourPending) {
            window("DbSchema");
            tourPending = false;
        }
        closeWindows();
        return running();
    }

    private static Workspace running() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof ProjectFrame && frame.isDisplayable()) {
                return ((ProjectFrame) frame).workspace;
            }
        }
        return null;
    }

    /**
     * A copy of the shipped sample project in the folder.
     */
    public static File sampleCopy(Path folder) throws Exception {
        File copy = folder.resolve("sample.dbs").toFile();
        Files.copy(new File(new File(Logger.samplesDir), "Sample Project.dbs").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /**
     * The workspace with a copy of the shipped sample project open, under the folder.
     */
    public static Workspace sample(Path folder) throws Exception {
        Workspace ws = workspace();
        File copy = sampleCopy(folder);
        edt(() -> {
            if (ws.hasProject()) {
                ws.getProject().modified = false;
            }
            ws.openFile(copy);
        });
        waitFor(() -> ws.hasProject() && copy.equals(ws.getProject().getFile()) && ws.getLayoutPane() != null, "the sample project to open");
        return ws;
    }

    public static <T> T edt(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            StringBuilder trace = new StringBuilder("The event thread is held up:");
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey().getName().startsWith("AWT-EventQueue")) {
                    for (StackTraceElement line : thread.getValue()) {
                        trace.append("\n\tat ").append(line);
                    }
                }
            }
            throw new AssertionError(trace.toString(), e);
        }
    }

    public static void edt(Step step) throws Exception {
        edt(() -> {
            step.run();
            return null;
        });
    }

    /**
     * Runs the action as its menu item does, without waiting: it may open a modal window.
     */
    public static CompletableFuture<Void> action(Workspace ws, String name) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                ws.getAction(name).actionPerformed(new ActionEvent(ws.getFrame(), ActionEvent.ACTION_PERFORMED, name));
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done;
    }

    public static void waitFor(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Waited in vain for " + what + "; windows: " + windows());
            }
            Thread.sleep(20);
        }
    }

    /**
     * The showing window with that title, once it shows; the main frame is left out.
     */
    public static Window window(String title) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !(w instanceof ProjectFrame) && title.equals(titleOf(w))) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        }, "window '" + title + "'");
        return found[0];
    }

    /**
     * Picks the file in the file chooser of the window and approves it.
     */
    public static void choose(Window window, File file) throws Exception {
        edt(() -> {
            JFileChooser chooser = find(window, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Clicks the button without waiting for what it does: it may open a modal window.
     */
    public static void click(Container container, String text) throws Exception {
        AbstractButton found = edt(() -> {
            for (AbstractButton button : find(container, AbstractButton.class)) {
                if (text.equals(button.getText()) && button.isShowing()) {
                    return button;
                }
            }
            throw new AssertionError("No button '" + text + "' in " + texts(container));
        });
        SwingUtilities.invokeLater(found::doClick);
    }

    /**
     * The texts of the labels, buttons and text fields in the container, one a line.
     */
    public static String texts(Container container) {
        StringBuilder out = new StringBuilder();
        for (Component c : find(container, Component.class)) {
            String text = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
            if (text != null && !text.isEmpty()) {
                out.append(text).append('\n');
            }
        }
        return out.toString();
    }

    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                out.add(type.cast(c));
            }
            if (c instanceof Container) {
                out.addAll(find((Container) c, type));
            }
        }
        return out;
    }

    /**
     * Closes every window the program shows but its main frame.
     */
    public static void closeWindows() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !(w instanceof ProjectFrame)) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Runs the main class in a program of its own, for mains that would disturb this one (their
     * own application, shared dialogs, timers that never stop), and returns what it printed by the
     * time a window with that title showed, or everything it printed when none did.
     */
    public static String openedInOwnProgram(Class<?> mainClass, String title) throws Exception {
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        if (DesktopDriver.class.getClassLoader() instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) DesktopDriver.class.getClassLoader()).getURLs()) {
                classPath.append(File.pathSeparator).append(new File(url.toURI()));
            }
        }
        Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + System.getProperty("user.home"), "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot", System.getProperty("user.home")),
                "-cp", classPath.toString(), DesktopDriver.class.getName(), mainClass.getName(), title).redirectErrorStream(true).start();
        try {
            if (!program.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new AssertionError(mainClass.getName() + " showed no window '" + title + "'");
            }
            return new String(program.getInputStream().readAllBytes());
        } finally {
            program.destroyForcibly();
        }
    }

    /**
     * The program of openedInOwnProgram: runs the main class, waits for the window with the title
     * and says so.
     */
    public static void main(String[] args) throws Exception {
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        window(args[1]);
        System.out.println("opened '" + args[1] + "'");
        System.exit(0);
    }

    private static String titleOf(Window w) {
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
    }

    private static String windows() {
        StringBuilder out = new StringBuilder();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                out.append("[").append(w.getClass().getSimpleName()).append(" '").append(titleOf(w)).append("' ").append(w instanceof Container ? texts(w).replace('\n', '|') : "").append("] ");
            }
        }
        return out.toString();
    }
}
