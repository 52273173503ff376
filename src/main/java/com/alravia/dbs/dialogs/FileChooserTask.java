/*
 * Shows a file chooser for one or more file types and hands the chosen file to a subclass through
 * onFileChosen, or calls onCancelled. prepareChooser creates the chooser, including reading the
 * start folder, and showChooser displays it. They share the chooser field, so prepareChooser must
 * run first. In background mode the constructor starts the SwingWorker: prepareChooser runs on a
 * worker thread, then done() on the event thread shows the chooser. Otherwise both run in turn on
 * the calling thread. Each approved choice saves its parent folder as the next start folder.
 */
package com.alravia.dbs.dialogs;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileView;

public abstract class FileChooserTask extends SwingWorker {
    /**
     * Preference key for the folder the chooser opens in; it is read in prepareChooser and
     * rewritten after each approved choice.
     */
    private static final String WORKDIR_KEY = "FILECHOOSER:workdir";
    private final PleaseWaitDialog progressDialog;
    private final Component parent;
    private final String title;
    private final FileType[] fileTypes;
    private final FileDialogMode mode;
    /**
     * Stays null until prepareChooser has run.
     */
    private JFileChooser chooser;

    public FileChooserTask(Component parent, String title, FileType fileType, FileDialogMode mode) {
        this(parent, title, new FileType[]{fileType}, mode, true);
    }

    public FileChooserTask(Component parent, String title, FileType fileType, FileDialogMode mode, boolean runInBackground) {
        this(parent, title, new FileType[]{fileType}, mode, runInBackground);
    }

    public FileChooserTask(Component parent, String title, FileType[] fileTypes, FileDialogMode mode) {
        this(parent, title, fileTypes, mode, true);
    }

    /**
     * With runInBackground false, everything runs synchronously on the calling thread. fileTypes
     * must not be empty, because index 0 becomes the default filter and supplies the save
     * extension.
     */
    public FileChooserTask(Component parent, String title, FileType[] fileTypes, FileDialogMode mode, boolean runInBackground) {
        this.parent = parent;
        this.title = title;
        this.fileTypes = fileTypes;
        this.mode = mode;
        this.progressDialog = PleaseWaitDialog.createFor(parent, "reading folder");
        Logger.logDebug("Open file chooser");
        // execute() schedules doInBackground on a worker thread and returns at once, so the
        // constructor finishes before the chooser appears.
        if (runInBackground) {
            this.execute();
        } else {
            prepareChooser();
            showChooser();
        }
    }

    protected Void runInBackground() {
        Thread.currentThread().setName("DbSchema: file chooser thread");
        prepareChooser();
        return null;
    }

    /**
     * SwingWorker calls done() on the event thread after doInBackground ends. get() rethrows a
     * failure from prepareChooser as ExecutionException; in that case the chooser is not shown,
     * and the cause is logged and shown to the user. An interruption only closes the progress
     * dialog.
     */
    public void done() {
        Throwable e = null;
        try {
            get();
            showChooser();
        } catch (InterruptedException ignore) {
            progressDialog.dispose();
        } catch (ExecutionException ex) {
            progressDialog.dispose();
            e = ex.getCause();
        }
        if (e != null) {
            Logger.logFailure(e);
            JOptionPane.showMessageDialog(parent, e.toString());
        }
    }

    private void prepareChooser() {
        // Falls back to Logger.appDir until a folder has been stored under WORKDIR_KEY.
        String workdir = UsageLimiter.longPrefs.get(WORKDIR_KEY, Logger.appDir.toString());
        chooser = new JFileChooser(workdir);
        for (FileType type : fileTypes) {
            chooser.addChoosableFileFilter(type.filter);
        }
        // The first type's filter is the one selected initially; any others are only added to the
        // filter list.
        chooser.setFileFilter(fileTypes[0].filter);
        // Gives .dbs, .sql, .svg and .xhtml files their own descriptions, and .dbs and .sql files
        // their own icons. getExtension lower-cases the extension, so "Model.DBS" shows as
        // "DbSchema design file"; other files use the default view.
        chooser.setFileView(new FileView() {
            public String getTypeDescription(File f) {
                String extension = FileType.getExtension(f);
                if ("dbs".equalsIgnoreCase(extension)) {
                    return "DbSchema design file";
                }
                if ("sql".equalsIgnoreCase(extension)) {
                    return "SQL file";
                }
                if ("svg".equalsIgnoreCase(extension)) {
                    return "Vector image";
                }
                if ("xhtml".equalsIgnoreCase(extension)) {
                    return "XHTML vector image";
                }
                return super.getTypeDescription(f);
            }

            public Icon getIcon(File f) {
                String extension = FileType.getExtension(f);
                if ("dbs".equalsIgnoreCase(extension)) {
                    return SwingUtils.loadIcon("icon.png");
                }
                if ("sql".equalsIgnoreCase(extension)) {
                    return SwingUtils.loadIcon("sql.png");
                }
                return super.getIcon(f);
            }
        });
        chooser.setDialogTitle(title);
    }

    private void showChooser() {
        // The progress dialog is closed before the modal chooser opens.
        progressDialog.dispose();
        // Any mode other than open shows a save dialog.
        int chooserResult = mode == FileDialogMode.open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
        switch (chooserResult) {
            case JFileChooser.APPROVE_OPTION: {
                File file = chooser.getSelectedFile();
                if (file != null) {
                    if (mode == FileDialogMode.save) {
                        // Only names with no dot at all get the first type's first extension. For
                        // SQL, "orders" becomes "orders.sql", while "orders.v2" is left as it is.
                        if (!FileType.hasExtension(file)) {
                            String extension = fileTypes[0].extensions[0];
                            file = new File(file.getAbsoluteFile() + "." + extension);
                        }
                        // Existence is checked after the extension is appended, so the prompt is
                        // about the name that will actually be used.
                        if (file.exists()) {
                            String yes = "Yes", no = "No";
                            Object[] options = {yes, no};
                            int ret = JOptionPane.showOptionDialog(parent, "Selected file already exists. Overwrite it?", "Save as text file", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, yes);
                            // Any answer other than Yes, including closing the prompt, returns
                            // without calling onFileChosen or onCancelled.
                            if (ret != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }
                    }
                    // A failure to save the folder is only logged and does not stop onFileChosen.
                    try {
                        UsageLimiter.longPrefs.put(WORKDIR_KEY, String.valueOf(file.getParent()));
                    } catch (Exception e) {
                        Logger.logErrorThrowable(e);
                    }
                    onFileChosen(file);
                }
                break;
            }
            // Error and cancel both go to onCancelled; no other chooser result leads to a
            // callback.
            case JFileChooser.ERROR_OPTION:
            case JFileChooser.CANCEL_OPTION: {
                onCancelled();
                break;
            }
        }
    }

    /**
     * Runs on the event thread in background mode and on the constructor's thread otherwise.
     */
    protected abstract void onFileChosen(File file);

    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground() {
        return runInBackground();
    }
}
