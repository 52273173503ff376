/*
 * File filter backed by one FileType: it accepts directories, so the chooser can still navigate,
 * and files whose extension matches one of the type's extensions, ignoring case.
 */
package com.alravia.dbs.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class FileTypeFilter extends FileFilter {
    final FileType fileType;

    FileTypeFilter(FileType fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String ext = FileType.getExtension(f);
        for (String extension : fileType.extensions) {
            // A file without an extension gives a null ext, which matches only the "*" wildcard.
            if (extension.equals("*") || extension.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return fileType.description;
    }
}
