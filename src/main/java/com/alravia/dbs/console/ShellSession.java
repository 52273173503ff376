package com.alravia.dbs.console;

import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The state of a command-line run: the open project, the database connection, and the base
 * directory that relative file names resolve against. Commands print through it; the first line
 * a command prints follows the echoed script line, the next ones start lines of their own.
 */
public class ShellSession {

    private final LineTracker tracker;

    private final PrintStream out;

    private Project project;

    private DatabaseConnection connection;

    private ConnectionSession connector;

    private String baseDirectory;

    /**
     * The base directories set before the current one, restored as scripts end.
     */
    private final Deque<String> outerDirectories = new ArrayDeque<>();

    private boolean outputOnLine = false;

    public ShellSession(OutputStream output) {
        tracker = new LineTracker(output);
        out = new PrintStream(tracker, true);
    }

    public PrintStream getOut() {
        return out;
    }

    /**
     * Prints a line of command output. The first line follows whatever stands on the current line;
     * each further one starts on a new line, and the caller ends the last one.
     */
    public void printLine(String line) {
        if (outputOnLine) {
            out.println();
        }
        out.print(line);
        out.flush();
        outputOnLine = true;
    }

    /**
     * Ends the current line when it holds anything.
     */
    public void endLine() {
        if (!tracker.atLineStart) {
            out.println();
        }
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Makes the given connection the current one after checking that it connects; the previous
     * one is disconnected first. Null only disconnects.
     */
    public void connect(DatabaseConnection connection) throws SQLException {
        if (this.connection != null) {
            releaseConnector();
            this.connection.disconnect();
            this.connection = null;
        }
        if (connection != null) {
            ConnectionSession test = connection.openSession("Command line connect");
            try {
                test.getNativeConnection();
            } finally {
                test.release();
            }
            this.connection = connection;
        }
    }

    public DatabaseConnection getConnection() {
        return connection;
    }

    /**
     * The session that runs the commands' statements, or null when not connected. A released
     * session is replaced by a new one.
     */
    public ConnectionSession getConnector() {
        if (connection == null) {
            return null;
        }
        if (connector == null || connector.isClosed()) {
            connector = connection.openSession("Command line");
        }
        return connector;
    }

    private void releaseConnector() {
        if (connector != null && !connector.isClosed()) {
            connector.release();
        }
        connector = null;
    }

    public boolean hasBaseDirectory() {
        return baseDirectory != null;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * Sets the directory relative file names resolve against; endScript restores the one before.
     */
    public void setBaseDirectory(String baseDirectory) {
        outerDirectories.push(this.baseDirectory != null ? this.baseDirectory : "");
        this.baseDirectory = baseDirectory;
    }

    /**
     * Called when a script file is done: file names resolve again against the directory they
     * resolved against before the script set its own.
     */
    public void endScript() {
        if (!outerDirectories.isEmpty()) {
            String outer = outerDirectories.pop();
            baseDirectory = outer.isEmpty() ? null : outer;
        }
    }

    /**
     * Resolves a file name against the base directory, unless it is absolute.
     */
    public File resolveFile(String name) {
        File file = new File(name);
        return hasBaseDirectory() && !file.isAbsolute() ? new File(baseDirectory, name) : file;
    }

    /**
     * Knows whether the last character written was a line end, and clears the session's output
     * mark at every line end.
     */
    private class LineTracker extends FilterOutputStream {

        private boolean atLineStart = true;

        LineTracker(OutputStream output) {
            super(output);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            atLineStart = b == '\n';
            if (atLineStart) {
                outputOnLine = false;
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            for (int i = off; i < off + len; i++) {
                atLineStart = b[i] == '\n';
                if (atLineStart) {
                    outputOnLine = false;
                }
            }
        }
    }
}
