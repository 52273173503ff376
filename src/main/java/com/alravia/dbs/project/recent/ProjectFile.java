package com.alravia.dbs.project.recent;

import java.io.File;

/**
 * An entry of the reopen list: a project name and the file it was saved to. Two entries are equal
 * when they point at the same file, so reopening a project moves its entry instead of adding a
 * second one.
 */
public class ProjectFile {

    public final String name;
    public final File file;

    public ProjectFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectFile && file.getAbsoluteFile().equals(((ProjectFile) o).file.getAbsoluteFile());
    }

    @Override
    public int hashCode() {
        return file.getAbsoluteFile().hashCode();
    }

    @Override
    public String toString() {
        return name + " [ " + file.getPath() + " ]";
    }
}
