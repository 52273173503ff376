/*
 * Routes a model object to the editor that edits it, or a new-child placeholder cell to the editor
 * that creates that kind of child. For existing items, most types open a dialog built in the
 * constructor call, and the method returns null. Only table nodes and SQL object nodes return an
 * editor view hosted in a layout pane. For new children, the cell's node class picks the editor,
 * and the cell's owner is cast to the parent type that editor needs. Editors that are editable
 * views are then added to the layout pane, made visible and unfocused. The two-argument overloads
 * enable diff by default.
 */
package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.browse.ui.BrowseEditor;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.EditableView;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.model.TableNode;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.ColumnNode;
import com.alravia.dbs.query.join.Filter;
import com.alravia.dbs.query.join.Query;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.query.ui.AliasDialog;
import com.alravia.dbs.query.ui.FilterClauseDialog;
import com.alravia.dbs.query.ui.QueryEditor;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.ui.ConnectorEditor;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.SqlScriptNode;
import com.alravia.dbs.sql.statement.Trigger;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.awt.Component;

import javax.swing.tree.TreeNode;

public class EditorFactory {


    public static EditorDialog createEditor(Workspace workspace, ColumnProvider item) {
        // Defaults diffEnabled to true.
        return createEditor(workspace, item, true);
    }

    public static EditorDialog createEditor(Workspace workspace, ColumnProvider item, boolean diffEnabled) {

        if (item == null) {
            return null;
        }

        // A table node's layout is opened first, even before logging; the same node is handled
        // again near the end, where its editor is opened in that layout.
        if (item instanceof TableNode) {
            Layout layout = ((TableNode) item).getLayout();
            if (layout != null) {
                workspace.getFrame().openLayout(layout);
            }
        }

        // The type checks below run in this order and the first match wins, so an item that is an
        // instance of several of these types gets the earliest editor listed.
        Logger.logInfo("# Edit " + item.getName());

        // dialog editors show themselves on construction, only in-pane editors are returned
        if (item instanceof Project) {
            new ProjectEditor(workspace, (Project) item);
            return null;
        }
        if (item instanceof Layout) {
            new LayoutEditor(workspace, (Layout) item);
            return null;
        }
        if (item instanceof Schema) {
            new SchemaEditor(workspace, (Schema) item);
            return null;
        }
        if (item instanceof TableGroup) {
            new GroupEditor(workspace, (TableGroup) item);
            return null;
        }
        if (item instanceof TableLayout) {
            // diffEnabled reaches only the table, column, index, foreign key and constraint
            // editors.
            new TableEditor(workspace, (TableLayout) item, diffEnabled);
            return null;
        }
        if (item instanceof ViewLayout) {
            new ViewEditor(workspace, (ViewLayout) item);
            return null;
        }
        if (item instanceof Query) {
            new AliasDialog(workspace, (Query) item);
            return null;
        }
        if (item instanceof ColumnNode) {
            new FilterClauseDialog(workspace, (ColumnNode) item);
            return null;
        }
        if (item instanceof Filter) {
            new FilterClauseDialog(workspace, (Filter) item);
            return null;
        }
        if (item instanceof Column) {
            Column col = (Column) item;
            // Columns that belong to a view get no editor at all; only table columns open
            // ColumnEditor.
            if (col.getTable() instanceof ViewLayout) {
                return null;
            } else {
                new ColumnEditor(workspace, col, diffEnabled);
                return null;
            }
        }
        if (item instanceof Index) {
            new IndexEditor(workspace, (Index) item, diffEnabled);
            return null;
        }
        if (item instanceof ForeignKey) {
            new ForeignKeyEditor(workspace, (ForeignKey) item, diffEnabled);
            return null;
        }
        if (item instanceof Constraint) {
            new ConstraintEditor(workspace, (Constraint) item, diffEnabled);
            return null;
        }
        if (item instanceof Routine) {
            new SequenceDialog(workspace, (Routine) item);
            return null;
        }
        if (item instanceof Callout) {
            new CalloutEditDialog(workspace, item);
            return null;
        }
        if (item instanceof DatabaseConnection) {
            ConnectorEditor editor = new ConnectorEditor(workspace, (DatabaseConnection) item);
            // The edited connection is applied to the workspace only when the editor reports it
            // was confirmed.
            if (editor.isConfirmed()) {
                workspace.setConnection(editor.getConnector());
            }
            return null;
        }
        if (item instanceof TableNode) {
            TableNode tableNode = (TableNode) item;
            // Opens or returns to the node's layout and returns the editor that layout's pane
            // opens for the node.
            return workspace.getFrame().openLayout(tableNode.getLayout()).openEditor(tableNode);
        } else {
            if (item instanceof DbObjectNode) {
                // Reuses an editor already open in the pane for this item, so opening the same
                // object twice does not add a second SqlEditor.
                LayoutPane pane = workspace.ensureLayoutPane();
                EditableView view = pane.findEditor(item);
                if (view == null) {
                    view = new SqlEditor(pane, (DbObjectNode) item);
                    pane.addEditor(view);
                }
                return view;
            }
        }
        // Any other item type has no editor and yields null.
        return null;
    }

    public static EditorDialog createEditor(Workspace workspace, Cell node) {
        // Defaults diffEnabled to true.
        return createEditor(workspace, node, true);
    }

    public static EditorDialog createEditor(Workspace workspace, Cell node, boolean diffEnabled) {
        EditorDialog dialog = null;
        // The node class decides which editor is built, and the owner is the object the new child
        // is created under.
        Class type = node.getNodeClass();
        Diagram parent = node.getOwner();
        TreeNode ancestor = node;
        // Starts from the workspace's current pane. The walk below opens every Layout ancestor up
        // to the root, and the pane of the topmost Layout found becomes the target.
        LayoutPane pane = workspace.getLayoutPane();
        while (ancestor != null && ancestor.getParent() != null) {
            ancestor = ancestor.getParent();
            if (ancestor instanceof Layout) {
                pane = workspace.getFrame().openLayout((Layout) ancestor);
            }
        }
        Logger.logInfo("# Add " + node.getDisplayName());
        // Without registration, a project that already has more than three layouts cannot get
        // another. With 4 layouts the warning shows and null is returned; with 3, a fourth may
        // still be added.
        if (type == Layout.class && !SwingUtils.isRegistered() && workspace.hasProject() && workspace.getProject().layouts.size() > 3) {
            workspace.showProjectLimitWarning();
            return null;
        }
        // Each branch casts the owner to the parent type its editor needs, so the cell's owner
        // must match; for example, a Column cell must be owned by a TableLayout, or the cast
        // throws ClassCastException.
        if (type == Column.class) {
            dialog = new ColumnEditor(workspace, (TableLayout) parent, diffEnabled);
        } else if (type == DatabaseConnection.class) {
            ConnectorEditor connectorEditor = new ConnectorEditor(workspace, (Project) parent);
            dialog = connectorEditor;
            if (connectorEditor.isConfirmed()) {
                workspace.setConnection(connectorEditor.getConnector());
            }
        } else if (type == Constraint.class) {
            dialog = new ConstraintEditor(workspace, (TableLayout) parent, diffEnabled);
        } else if (type == Schema.class) {
            dialog = new SchemaEditor(workspace, (Project) parent);
        } else if (type == ViewLayout.class) {
            dialog = new ViewEditor(workspace, (Schema) parent);
        } else if (type == TableLayout.class) {
            dialog = new TableEditor(workspace, (Schema) parent, diffEnabled);
        } else if (type == DiagramTable.class && parent instanceof Layout) {
            dialog = new TableEditor(workspace, ((Layout) parent).project, diffEnabled);
        } else if (type == Index.class) {
            dialog = new IndexEditor(workspace, (TableLayout) parent, diffEnabled);
        } else if (type == ProcedureNode.class) {
            // Procedure, function and trigger cells first create an empty object in the schema,
            // then open the SQL editor on its node in the workspace's layout pane rather than in
            // the pane found above.
            dialog = new SqlEditor(workspace.getLayoutPane(), ((Schema) parent).newProcedure(null).getSqlNode());
        } else if (type == FunctionNode.class) {
            dialog = new SqlEditor(workspace.getLayoutPane(), ((Schema) parent).newFunction(null).getSqlNode());
        } else if (type == Trigger.class) {
            dialog = new SqlEditor(workspace.getLayoutPane(), ((Schema) parent).newTrigger(null).getSqlNode());
        } else if (type == SqlScriptNode.class) {
            dialog = new SqlEditor(workspace.getLayoutPane(), ((Layout) parent).newSqlEditor(null));
        } else if (type == ForeignKey.class) {
            dialog = new ForeignKeyEditor(workspace, (TableLayout) parent, diffEnabled);
        } else if (type == Routine.class) {
            dialog = new SequenceDialog(workspace, (Schema) parent);
        } else if (type == Layout.class) {
            dialog = new LayoutEditor(workspace, (Project) parent);
        } else if (type == BrowseItem.class) {
            // Data browse and query builder models are created in the pane found by the ancestor
            // walk.
            dialog = new BrowseEditor(workspace.getLayoutPane(), pane.layoutModel.newDataBrowse(null));
        } else if (type == QueryEditorModel.class) {
            dialog = new QueryEditor(workspace.getLayoutPane(), pane.layoutModel.newQueryBuilder(null));
        } else if (type == FilterStore.class) {
            // Filter stores have no creation editor, so null is returned.
            dialog = null;
        }
        // Only editable views are hosted here: added to the pane, made visible and unfocused.
        // Other dialogs are returned as built.
        if (dialog != null && dialog instanceof EditableView) {
            EditableView view = (EditableView) dialog;
            pane.addEditor(view);
            ((Component) view).setVisible(true);
            view.clearFocus();
        }
        // Null for a blocked layout, a filter store or an unhandled node class.
        return dialog;
    }

}
