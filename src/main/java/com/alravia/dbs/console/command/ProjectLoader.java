package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.xml.SaxProjectLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Opens project files for the shell commands.
 */
public class ProjectLoader {

    /**
     * Reads the project file of the given name, relative to the session's base directory. Returns
     * null after printing why when the file is missing or cannot be read.
     */
    public static Project loadProject(ShellSession c, String name) {
        if (name == null || name.length() == 0) {
            c.printLine("Error : no project file is given.");
            return null;
        }
        File file = c.resolveFile(name);
        if (!file.exists()) {
            c.printLine("Error : file does not exist: " + file);
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // There is no workspace on the command line.
            Project project = new SaxProjectLoader(null, in).getProject();
            project.setFile(file);
            return project;
        } catch (Exception e) {
            c.printLine("Error : cannot read project " + file + " : " + e);
            return null;
        }
    }
}
