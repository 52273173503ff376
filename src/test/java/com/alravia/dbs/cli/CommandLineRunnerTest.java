package com.alravia.dbs.cli;

import com.alravia.dbs.Dbs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The command-line mode as a user starts it, in a process of its own: Dbs -x with a script file or
 * with the commands on standard input, and the install4j launcher of README's start command. Each
 * script line is echoed, followed by what its command prints; the process ends with the script or
 * the input, also after a query that took a while.
 */
class CommandLineRunnerTest {

    @TempDir
    Path dir;

    @Test
    void scriptFileRunsEveryCommand() throws Exception {
        writeProjects();
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/nested.txt"), "query select count(*) from t1\n");
        Path script = Files.writeString(dir.resolve("script.txt"), String.join("\n",
                "# a comment",
                "open a.dbs",
                "connect H2 jdbc:h2:" + dir.resolve("db") + " sa",
                "query create table t1(id int)",
                "query select count(*) from system_range(1,4000) a, system_range(1,4000) b where a.x+b.x = 17",
                "list schemas",
                "sync b.dbs",
                "script sub/nested.txt",
                "disconnect", ""));

        String out = run(null, "-x", script.toString());

        assertLine(out, "open a.dbs", "Project A... Ok");
        assertLine(out, "connect H2", "Connected to jdbc:h2:" + dir.resolve("db") + "... Ok");
        assertLine(out, "query create table", "... Ok");
        assertLine(out, "query select count(*) from system_range", "... Ok");
        assertLine(out, "list schemas", "\tSchema S1");
        assertTrue(out.contains("\n\t\tTable T1\n"), out);
        assertTrue(out.contains("Column S1.T1.note exists only in B\n1 differences found"), out);
        assertTrue(out.contains("Script file 'sub/nested.txt'"), out);
        assertLine(out, "query select count(*) from t1", "... Ok");
        assertLine(out, "disconnect", "... Ok");
    }

    @Test
    void commandsTypedOnStandardInput() throws Exception {
        writeProjects();
        String commands = String.join("\n",
                "open " + dir.resolve("a.dbs"),
                "connect H2 jdbc:h2:" + dir.resolve("db") + " sa",
                "query select 1",
                "list schemas",
                "disconnect", "");

        String out = run(commands, "-x");

        assertTrue(out.startsWith("Project A... Ok\nConnected to jdbc:h2:"), out);
        assertTrue(out.contains("\n... Ok\n\tSchema S1\n\t\tTable T1\n"), out);
        assertTrue(out.endsWith("\n... Ok\n"), out);
    }

    /**
     * Each checked error prints its message and the next lines still run, with file names still
     * relative to the script's folder; a failed connect reports the database's error.
     */
    @Test
    void checkedErrorsPrintTheirMessageAndTheRunGoesOn() throws Exception {
        writeProjects();
        Path script = Files.writeString(dir.resolve("errors.txt"), String.join("\n",
                "query select 1",
                "list schemas",
                "script missing/none.txt",
                "open a.dbs",
                "list schemas",
                "connect H2 jdbc:h2:" + dir.resolve("db") + " sa",
                "connect H2 jdbc:h2:" + dir.resolve("db") + " sa wrong",
                "connect Oracle jdbc:oracle:thin:@localhost:1521:orcl scott tiger",
                "frobnicate", ""));

        String out = run(null, "-x", script.toString());

        assertLine(out, "query select 1", "Error : no available connection.");
        assertLine(out, "list schemas", "Error : no project is defined.");
        assertLine(out, "script missing/none.txt", "File does not exists: missing/none.txt");
        assertLine(out, "open a.dbs", "Project A... Ok");
        assertTrue(out.contains("\tSchema S1\n\t\tTable T1\n"), out);
        assertLine(out, "connect H2 jdbc:h2:" + dir.resolve("db") + " sa wrong", "Error : Wrong user name or password");
        assertLine(out, "connect Oracle", "Error : Missing database driver");
        assertLine(out, "frobnicate", "Error : unknown command.");
    }

    /**
     * README's start command: java -cp ... install4j.com.alravia.dbs.DbSchemaCLI script.txt.
     */
    @Test
    void launcherRunsTheScriptOfReadmesStartCommand() throws Exception {
        Path script = Files.writeString(dir.resolve("script.txt"), String.join("\n",
                "connect Sqlite jdbc:sqlite:" + dir.resolve("lite.db"),
                "query create table t2(id integer)",
                "query select count(*) from t2", ""));

        String out = run(null, script.toString());

        assertLine(out, "connect Sqlite", "Connected to jdbc:sqlite:" + dir.resolve("lite.db") + "... Ok");
        assertLine(out, "query select count(*) from t2", "... Ok");
    }

    private void writeProjects() throws IOException {
        Files.writeString(dir.resolve("a.dbs"), project("A", ""));
        Files.writeString(dir.resolve("b.dbs"), project("B", "<column name=\"note\" type=\"VARCHAR\" jt=\"12\" length=\"20\"/>"));
    }

    private static String project(String name, String extraColumn) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<project name=\"" + name + "\" database=\"H2\">\n"
                + "<schema name=\"S1\" schemaname=\"S1\">\n<table name=\"T1\">\n"
                + "<column name=\"id\" type=\"INTEGER\" jt=\"4\" mandatory=\"y\"/>\n" + extraColumn
                + "</table>\n</schema>\n</project>\n";
    }

    /**
     * Runs the program in a process of its own, as a user starts it: Dbs -x when "-x" is the first
     * argument, else the launcher, with the input on its standard input; returns what it printed
     * once the process has ended.
     */
    private String run(String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), "-cp", System.getProperty("java.class.path"),
                "-x".equals(args[0]) ? Dbs.class.getName() : install4j.com.alravia.dbs.DbSchemaCLI.class.getName()));
        command.addAll(List.of(args));
        Path out = dir.resolve("out.txt");
        Process program = new ProcessBuilder(command).redirectOutput(out.toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
        try {
            try (OutputStream in = program.getOutputStream()) {
                if (input != null) {
                    in.write(input.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertTrue(program.waitFor(2, TimeUnit.MINUTES), "The run did not end:\n" + Files.readString(out));
            return Files.readString(out, StandardCharsets.UTF_8);
        } finally {
            program.destroyForcibly();
        }
    }

    /**
     * The echoed script line that starts with the command is followed on the same line by the
     * expected output.
     */
    private static void assertLine(String out, String command, String expected) {
        for (String line : out.split("\n")) {
            if (line.startsWith(command)) {
                assertTrue(line.substring(120).startsWith(expected), line);
                return;
            }
        }
        throw new AssertionError("No line " + command + " in\n" + out);
    }
}
