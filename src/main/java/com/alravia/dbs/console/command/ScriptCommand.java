/*
 * Runs a script file line by line through the console. The path resolves against the session's
 * base directory when one is set. The base then moves to the script's folder, so relative paths
 * inside the script resolve there. Each line is echoed, padded to a column, and handed to every
 * line processor; the session's endScript runs once the whole file has been read.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ScriptLineProcessor;
import com.alravia.dbs.console.ShellSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class ScriptCommand implements Command {

    @Override
    public void execute(ShellSession c, String[] params) {

        PrintStream out = c.getOut();
        try {
            String fileName = params[0];
            if (fileName == null || fileName.length() == 0) {
                out.println("Please specify the script scriptFile name.");
                out.println("Exit.");
                return;
            } else {
                File scriptFile = c.hasBaseDirectory() ? new File(c.getBaseDirectory(), fileName) : new File(fileName);

                if (!scriptFile.exists()) {
                    out.println("File does not exists: " + fileName);
                    out.println("Exit.");
                    return;
                }
                c.setBaseDirectory(scriptFile.getParent());
                out.println("Script file '" + fileName + "'");
                out.println();
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(scriptFile))) {
                String currentLine;
                while ((currentLine = bufferedReader.readLine()) != null) {
                    // Pad to 120 characters so any output a processor prints lines up after the
                    // echoed line.
                    out.printf("%-120s", currentLine);
                    // Every processor gets the line; end it here unless one of them handled the output
                    boolean outputEnded = false;
                    for (ScriptLineProcessor processor : ScriptLineProcessor.values()) {
                        // The non-short-circuit |= makes every processor see the line, even after
                        // one has returned true.
                        outputEnded |= processor.process(c, currentLine);
                    }
                    if (!outputEnded) out.println();
                }
                }
                c.endScript();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace(out);
        } catch (IOException e) {
            e.printStackTrace(out);
        }
    }


}
