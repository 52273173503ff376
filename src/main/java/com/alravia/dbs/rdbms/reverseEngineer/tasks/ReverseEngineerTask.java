/*
 * Runs a database import in the background. It opens a session, asks the user on the Swing thread
 * which schemas or catalogs to work on, and then reverse engineers that selection into the project
 * while reporting progress. Reversal code reports each finished step through complete(), and
 * setMessage publishes text that process() forwards to the progress dialog together with the step
 * count. On success it may offer foreign key generation, builds one arranged layout per selected
 * schema and opens the project. On failure it releases the session with the error and shows the
 * JDBC URL. The constructor submits the task itself, so creating the object starts the import.
 */
package com.alravia.dbs.rdbms.reverseEngineer.tasks;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ForeignKeyGenerator;
import com.alravia.dbs.rdbms.reverseEngineer.schema.SchemaReverser;
import com.alravia.dbs.rdbms.reverseEngineer.ui.ReverseEngineerDialog;
import com.alravia.dbs.rdbms.reverseEngineer.ui.ReverseEngineerProgressDialog;
import com.alravia.dbs.rdbms.sync.compare.SyncTreeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Task;

/**
 * Task for importing schemas from a database into a project.
 * <p/>
 * It displays a dialog where the user selects the schemes/catalogs to import,
 * then reverse engineers them and opens the resulting project.
 */
public class ReverseEngineerTask extends Task implements ProgressMonitor {

    protected final Workspace workspace;
    protected final DatabaseConnection connectionFactory;
    protected final Project project;
    /**
     * Steps finished so far, raised by complete() and read by process() to move the bar.
     */
    private int progress;
    /**
     * Expected step count from estimateSteps(), used as the bar's maximum; it is zero until the
     * selection is known.
     */
    private int totalSteps;
    /**
     * Stays null until openSession returns, which is why failed() checks it before releasing.
     */
    private ConnectionSession connection;
    private final ReverseEngineerProgressDialog progressDialog;

    public ReverseEngineerTask(Workspace workspace, Project project, DatabaseConnection connectionFactory) {
        super(workspace);
        this.workspace = workspace;
        this.project = project;
        this.connectionFactory = connectionFactory;
        progressDialog = new ReverseEngineerProgressDialog(workspace, this);
        workspace.getContext().getTaskService().execute(this);
    }

    protected Void runImport() throws Exception {
        Thread.currentThread().setName("DbSchema: Import schemes");
        setMessage("connecting...");

        connection = connectionFactory.openSession("Reverse Engineering Task");
        Logger.logInfo("Reverse engineering from database");

        connection.attachProject(project);

        final ReverseEngineerDialog dlg = new ReverseEngineerDialog(workspace, connection, "Database objects", project, findSelectedSchemas(), false, "On which schemes/catalogs would you like to work ? Please select the check boxes.");
        // invokeAndWait shows the dialog on the Swing thread and blocks this background thread
        // until setVisible returns, so the selection is read only afterwards.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { dlg.setVisible(true); }});
        // A dialog still pending counts as canceled; the exception goes to failed(), which
        // releases the session and reports the error.
        if (dlg.isPending()) {
            throw new Exception("Import canceled");
        }
        NodeSet selectionNodes = dlg.getSelectedNodes();

        // The total is computed before reversing starts so complete() calls have a fixed upper
        // bound to measure against.
        totalSteps = estimateSteps(selectionNodes);
        SchemaReverser.reverseSchemas(project, selectionNodes, connection, this);
        SyncTreeHelper.applyFilter(project, selectionNodes);
        // The session is released here only on success; failures release it through failed() with
        // releaseOnError.
        connection.release();
        return null;
    }

    @Override
    public void complete() {
        progress++;
    }

    @Override
    protected void process(List chunks) {
        if (progressDialog != null) {
            for (Object message : chunks) {
                progressDialog.addMessage((String) message);
                // Math.max keeps the maximum at least the current count, so a run that outgrows
                // its estimate still fits: progress 12 against an estimate of 10 shows 12 out of
                // 12.
                progressDialog.setProgress(progress, 0, Math.max(progress, totalSteps));
            }
        }
    }

    @Override
    protected void failed(Throwable cause) {
        Logger.logErrorWithThrowable("Error in reverse engineer schema", cause);
        if (connection != null) {
            connection.releaseOnError(cause);
        }
        if (progressDialog != null) {
            progressDialog.close();
        }
        ErrorDialogs.showError(workspace.getFrame(), "Error when loading the schemes", connectionFactory.describeError(cause) + " \n\nJDBC URL: " + connectionFactory.getUrl());
    }

    protected void finishImport(Void aVoid) {
        if (progressDialog != null) {
            progressDialog.close();
        }

        // Generation is offered only when the dialect allows it and the project has more than one
        // table and no foreign keys at all.
        if (connectionFactory.getDialect().allowsForeignKeyGeneration() && hasNoForeignKeys(project)) {
            if (JOptionPane.showConfirmDialog(workspace.getFrame(), "No Foreign Keys are present in the imported scheme.\nAuto-generate them ? ", "Import", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                ForeignKeyGenerator.generate(project, false);
            }
        }

        Logger.logInfo("Imported " + project.countItems() + " tables");
        // If the workspace rejects the project, no layouts are built and the project is not
        // opened; only a warning is shown.
        if (workspace.isVersionSupported(project)) {
            for (Iterator sn = project.schemes.iterator(); sn.hasNext(); ) {
                Schema schema = (Schema) sn.next();
                if (!schema.isSelected()) {
                    continue;
                }
                // Each selected schema gets one layout with one node for every table in it, the
                // nodes arranged by their relations.
                Layout layout = project.addLayout(schema.getName());
                for (DiagramTable tableModel : (Iterable<DiagramTable>) schema.getObjects()) {
                    DiagramNode node = new DiagramNode(layout.diagram, tableModel);
                    layout.diagram.addNode(node);
                }
                layout.diagram.autoLayout();
                layout.diagram.updateBounds();
            }
            // When no schema was selected and no layout existed, a Default layout ensures the
            // project has at least one.
            if (project.layouts.isEmpty()) {
                project.addLayout("Default");
            }
            project.modified = true;
            Workspace.launchProject(project);
        } else {
            workspace.showProjectLimitWarning();
            Logger.logInfo("License limit exceeded. Project won't be opened ");
        }
    }


    @Override
    public void setMessage(String message) {
        // Publishing as well as setting the message lets process() receive every text in order for
        // the dialog's log, not only the latest value.
        super.publish(message);
        super.setMessage(message);
    }

    private List findSelectedSchemas() {
        List schemesToLoad = new ArrayList();
        // Preselects schemas whose name matches the active catalog or schema, ignoring case; with
        // no active one the list is empty and nothing is preset.
        String activeCatalogOrScheme = connectionFactory.getDialect().getActiveCatalogOrScheme(connectionFactory);
        if (activeCatalogOrScheme != null) {
            for (Object p : project.schemes) {
                Schema schema = (Schema) p;
                if (schema.getName().equalsIgnoreCase(activeCatalogOrScheme))
                    schemesToLoad.add(schema);
            }
        }
        return schemesToLoad;
    }

    // Tables are counted twice; the result is at least 1.
    private int estimateSteps(NodeSet selectionNodes) {
        int steps = 0;
        for (Iterator sn = project.schemes.iterator(); sn.hasNext(); ) {
            Schema schema = (Schema) sn.next();
            if (selectionNodes.isRelated(schema))
                steps += 2 * selectionNodes.countRelatedChildren(schema.tables) + selectionNodes.countRelatedChildren(schema.views) + selectionNodes.countRelatedChildren(schema.procedures) + selectionNodes.countRelatedChildren(schema.sequences) + selectionNodes.countRelatedChildren(schema.functions)+ selectionNodes.countRelatedChildren(schema.triggers);
        }
        return Math.max(steps, 1);
    }

    /**
     * Counts tables and foreign keys across every schema in the project, selected or not; a
     * project with 0 or 1 tables never counts as lacking keys.
     */
    private boolean hasNoForeignKeys(Project project) {
        int tables = 0, keys = 0;
        for (final Object o : project.schemes) {
            final Schema schema = (Schema) o;
            for (final TableLayout table : schema.tables) {
                tables++;
                keys += table.getForeignKeys().size();
            }
        }
        return tables > 1 && keys == 0;
    }

    @Override
    protected void succeeded(Object result) {
        // Runs after doInBackground succeeds and hands its result, which runImport always returns
        // as null, to finishImport.
        finishImport((Void) result);
    }

    @Override
    protected Object doInBackground() throws Exception {
        return runImport();
    }

}
