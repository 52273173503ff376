package com.alravia.dbs.console;

import com.alravia.dbs.console.command.Command;
import com.alravia.dbs.console.command.DisconnectCommand;
import com.alravia.dbs.console.command.ListSchemasCommand;
import com.alravia.dbs.console.command.NewlineCommand;
import com.alravia.dbs.console.command.ProjectLoader;
import com.alravia.dbs.console.command.QueryCommand;
import com.alravia.dbs.console.command.ScriptCommand;
import com.alravia.dbs.console.command.SyncCommand;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The kinds of line a command-line script holds. Each one looks at every line and handles the
 * lines that start with its keyword, ignoring case; the rest of the line is the argument. Comment
 * lines are skipped and any other line is reported as unknown:
 * <pre>
 * # comment, also -- comment
 * open project.dbs                   opens a project file
 * connect name                       connects with the project's connection of that name
 * connect rdbms url [user [password]] connects to a JDBC URL, e.g. connect H2 jdbc:h2:/tmp/db sa
 * query select * from orders         runs a statement
 * list schemas                       lists the project's schemas and tables
 * sync other.dbs                     compares the project with another project file
 * script other.txt                   runs another script file
 * newline                            prints an empty line
 * disconnect                         closes the project and the connection
 * ! ls -l                            runs an operating system command
 * </pre>
 * File names are relative to the folder of the script that names them.
 */
public enum ScriptLineProcessor {

    open("open") {
        @Override
        boolean run(ShellSession c, String args) {
            Project project = ProjectLoader.loadProject(c, args);
            if (project != null) {
                c.setProject(project);
                c.printLine("Project " + project.getDisplayName() + Command.okMessage);
            }
            return false;
        }
    },
    connect("connect") {
        @Override
        boolean run(ShellSession c, String args) {
            String[] words = args.split("\\s+");
            DatabaseConnection connection;
            if (words.length == 1 && words[0].length() > 0) {
                if (c.getProject() == null) {
                    c.printLine("Error : no project is defined.");
                    return false;
                }
                connection = (DatabaseConnection) c.getProject().connections.getByName(words[0]);
                if (connection == null) {
                    c.printLine("Error : the project has no connection " + words[0]);
                    return false;
                }
            } else if (words.length >= 2) {
                Project project = c.getProject() != null ? c.getProject() : new Project("Command line", DatabaseNames.getTemplate(words[0]));
                connection = project.addEmptyConnection();
                connection.setRdbmsName(words[0]);
                connection.setUrl(words[1]);
                connection.setUser(words.length > 2 ? words[2] : null);
                connection.setPassword(words.length > 3 ? words[3] : null);
            } else {
                c.printLine("Error : connect needs a connection name, or a database type and a JDBC URL.");
                return false;
            }
            try {
                c.connect(connection);
                c.printLine("Connected to " + connection.getUrl() + Command.okMessage);
            } catch (Exception e) {
                c.printLine("Error : " + connection.describeError(e));
            }
            return false;
        }
    },
    disconnect("disconnect", new DisconnectCommand()),
    query("query", new QueryCommand()),
    listSchemas("list schemas", new ListSchemasCommand()),
    sync("sync", new SyncCommand()),
    script("script", new ScriptCommand()),
    newline("newline", new NewlineCommand()),
    os("!") {
        @Override
        boolean run(ShellSession c, String args) {
            c.getOut().println();
            try {
                boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
                ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", args) : new ProcessBuilder("sh", "-c", args);
                if (c.hasBaseDirectory()) {
                    builder.directory(new File(c.getBaseDirectory()));
                }
                Process process = builder.redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String outputLine;
                    while ((outputLine = reader.readLine()) != null) {
                        c.getOut().println(outputLine);
                    }
                }
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    c.getOut().println("Exit code " + exitCode);
                }
            } catch (Exception e) {
                c.getOut().println("Error : " + e);
            }
            // The command's output ended its own lines.
            return true;
        }
    },
    unknown(null) {
        @Override
        public boolean process(ShellSession c, String line) {
            String text = line.trim();
            if (text.length() > 0 && !isComment(text)) {
                for (ScriptLineProcessor processor : values()) {
                    if (processor.handles(text)) {
                        return false;
                    }
                }
                c.printLine("Error : unknown command.");
            }
            return false;
        }
    };

    private final String keyword;

    private final Command command;

    ScriptLineProcessor(String keyword) {
        this(keyword, null);
    }

    ScriptLineProcessor(String keyword, Command command) {
        this.keyword = keyword;
        this.command = command;
    }

    /**
     * Handles the line when it starts with this processor's keyword. Returns true when the
     * handling ended its output lines itself.
     */
    public boolean process(ShellSession c, String line) {
        String text = line.trim();
        if (!handles(text)) {
            return false;
        }
        return run(c, text.substring(keyword.length()).trim());
    }

    boolean run(ShellSession c, String args) {
        command.execute(c, new String[]{args});
        return false;
    }

    private boolean handles(String text) {
        if (keyword == null || isComment(text) || !text.regionMatches(true, 0, keyword, 0, keyword.length())) {
            return false;
        }
        // "!" may touch its command; keywords made of letters must end as a word.
        return text.length() == keyword.length() || !Character.isLetter(keyword.charAt(0)) || Character.isWhitespace(text.charAt(keyword.length()));
    }

    private static boolean isComment(String text) {
        return text.startsWith("#") || text.startsWith("--") || text.startsWith("//");
    }
}
