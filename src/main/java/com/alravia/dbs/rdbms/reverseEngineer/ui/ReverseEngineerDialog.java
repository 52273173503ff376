/*
 * Shows a schema selection tree for reverse engineering and loads each schema's content from the
 * connection only when it is first needed. The constructor wires tree expansion and checkbox
 * selection to loadChildren and optionally adds an Options button. It then calls populateTree to
 * load the schemas of the preselected items. Both loading paths hand schemas to a LoadSchemaTask
 * and record them in loadedNodes, which they share, so a schema already submitted is not queued
 * again.
 */
package com.alravia.dbs.rdbms.reverseEngineer.ui;

import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.dialogs.SchemaSelectionDialog;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.ui.editors.SchemaMappingDialog;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.LoadSchemaTask;
import com.alravia.dbs.rdbms.sync.compare.SyncTreeHelper;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class ReverseEngineerDialog extends SchemaSelectionDialog {

    /**
     * Schemas already passed to a LoadSchemaTask. Entries are added as soon as the task is
     * created, not when it finishes, so expanding the same schema again while it is still loading
     * starts no second load.
     */
    private final List loadedNodes = new ArrayList<>();
    private final ConnectionSession connection;

    final Project project;
    /**
     * Items to preselect; populateTree casts each element to ModelTreeNode.
     */
    final List nodes;

    public ReverseEngineerDialog(final Workspace workspace, final ConnectionSession connection, final String title, final Project project, final List nodes, final boolean showOptions, String banner) {
        super(workspace, title, project, banner);
        this.project = project;
        this.connection = connection;
        this.nodes = nodes;

        // Expanding any node loads the schema on its path; collapsing needs no action.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                ReverseEngineerDialog.this.loadChildren(event.getPath());
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
            }
        });

        // Checking a box also triggers a load, so a schema can be selected without ever being
        // expanded.
        tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent event) {
                ReverseEngineerDialog.this.loadChildren(event.getPath());
            }
        });

        if (showOptions) {
            buttonPanel.addButton(new JButton(new AbstractAction("Options") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new SchemaMappingDialog(workspace, connection.connector.selection);
                }
            }), "ALTERNATIVE");

        }
        // Runs last, after both listeners are registered and the Options button, if any, has been
        // added.
        populateTree();
    }


    /**
     * A path through a Schema queues just that schema, while a path without one, such as the root,
     * queues every project schema. Schemas already in loadedNodes are then dropped, so expanding a
     * table inside schema A after A was submitted creates no task.
     */
    public void loadChildren(TreePath path) {
        List nodesToLoad = new UniqueArrayList();

        Schema scheme = SyncTreeHelper.findSchemaOnPath(path);
        if (scheme != null) {
            nodesToLoad.add(scheme);
        } else {
            nodesToLoad.addAll(project.schemes);
        }
        nodesToLoad.removeAll(loadedNodes);
        if (!nodesToLoad.isEmpty()) {
            new LoadSchemaTask(workspace, connection, nodesToLoad, this);
            loadedNodes.addAll(nodesToLoad);
        }
    }

    public void populateTree() {
        List nodesToLoad = new UniqueArrayList();
        for (ModelTreeNode item : (List<ModelTreeNode>) nodes) {
            final Schema scheme = SyncTreeHelper.findSchemaOfItem(item);
            if (scheme != null) {
                // Looks the schema up in this project by display name, so items from another model
                // are mapped onto the matching project schema; a name with no match adds whatever
                // getByName returns.
                nodesToLoad.add(project.schemes.getByName(scheme.getDisplayName()));
            }
        }
        if (!nodesToLoad.isEmpty()) {
            // The overrides route the untyped succeeded callback through onSucceeded, which runs
            // the base handling first and then enables and selects the nodes.
            new LoadSchemaTask(workspace, connection, nodesToLoad, this) {
                protected void onSucceeded(Void v) {
                    super.succeeded(v);
                    // Once loaded, enable the nodes and select the requested items.
                    setNodesEnabled(true);
                    selectNodes(project.resolveItems(nodes));
                }

                @Override
                protected void succeeded(Object o) {
                    onSucceeded((Void) o);
                }
            };
            loadedNodes.addAll(nodesToLoad);
        }
    }
}
