/*
 * Prints the shell session's current project as its schemas, each followed by its tables, or
 * prints an error line when no project is set.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;

public class ListSchemasCommand implements Command {

    @Override
    public void execute(ShellSession c, String[] args) {
        if (c.getProject() == null) {
            c.printLine("Error : no project is defined.");
        } else {
            // Each schema prints with its tables indented beneath it, followed by one blank line.
            for (Schema s : c.getProject().schemes) {
                c.printLine("\tSchema " + s);
                for (TableLayout t : s.tables) {
                    c.printLine("\t\tTable " + t);
                }
            }
            // This blank line prints once, after the last schema rather than after each one. With
            // no schemas it is the only output.
            c.printLine("");
        }
    }


}
