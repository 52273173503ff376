package com.alravia.dbs.dialogs.system;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A file or folder of the code samples; a folder's children are read once, folders first, by name.
 */
public class SampleNode {

    public final File file;
    public final List<SampleNode> children = new ArrayList<>();

    public SampleNode(File file) {
        this.file = file;
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
            for (File f : files) {
                children.add(new SampleNode(f));
            }
        }
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
