package com.alravia.dbs.cli;

import com.alravia.dbs.console.ScriptLineProcessor;
import com.alravia.dbs.console.ShellSession;
import com.alravia.dbs.console.command.ScriptCommand;
import com.alravia.dbs.deadlock.Logger;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Runs the program without windows: the commands of the given script file, or, without one, the
 * commands typed on standard input until it ends. The connection is closed when the run ends, and
 * the program ends with it.
 */
public class CommandLineRunner {

    public CommandLineRunner(String scriptFileName) {
        ShellSession session = new ShellSession(standardOutput());
        try {
            if (scriptFileName != null) {
                new ScriptCommand().execute(session, new String[]{scriptFileName});
            } else {
                readCommands(session);
            }
        } finally {
            try {
                session.connect(null);
            } catch (Exception e) {
                Logger.logErrorWithThrowable("Error closing the command line connection", e);
            }
            session.getOut().flush();
        }
        // The Swing timers that start with the program's classes would keep it running
        System.exit(0);
    }

    private static void readCommands(ShellSession session) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                boolean isOsExecution = false;
                for (ScriptLineProcessor processor : ScriptLineProcessor.values()) {
                    isOsExecution |= processor.process(session, line);
                }
                if (!isOsExecution) {
                    session.endLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace(session.getOut());
        }
    }

    /**
     * A build that carries a version sends System.out to the log (see Logger); on the command line
     * System.out goes back to the process's standard output, so everything the commands print
     * shows.
     */
    private static OutputStream standardOutput() {
        if (Logger.class.getPackage().getImplementationVersion() != null) {
            System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        }
        return System.out;
    }
}
