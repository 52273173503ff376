/*
 * Compares the session's current project with a project loaded from the first argument. It creates
 * a schema comparator when both are present and prints an error when either one is missing.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.sync.ui.SchemaComparator;

public class SyncCommand implements Command {

    @Override
    public void execute(ShellSession c, final String[] args) {
        if (c.getProject() == null) {
            c.printLine("Error : no project is defined.");
        } else {
            Project targetProject = ProjectLoader.loadProject(c, args[0]);
            if (targetProject!= null) {
                new SchemaComparator(c.getProject(), targetProject, false);
            } else {
                c.printLine("Could not open remote project");
            }
        }
    }


}
