/*
 * Builds the dockable project structure view: a filterable, searchable tree over the project's
 * model nodes, with mouse, keyboard, clipboard and drag handling. Change events reach the panel
 * through accept, which forwards node events to onTreeChange to fire the matching DefaultTreeModel
 * notifications, while the tree itself displays the filter field's display model layered on that
 * model. Selection helpers turn the tree's selection into model nodes for the clipboard handler,
 * the Enter action and popup menus.
 */
package com.alravia.dbs.project.ui.structure;

import com.jidesoft.navigation.NavigationTree;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;
import com.jidesoft.tooltip.ExpandedTipUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.diagram.model.ChangeEvent;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.NodeChangeEvent;
import com.alravia.dbs.diagram.model.ObjectGroupNode;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.recent.Visitable;
import com.alravia.dbs.project.ui.frame.DockableContent;
import com.alravia.dbs.project.ui.frame.PopupMenus;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class StructurePanel extends JPanel implements DockableContent, Visitable {

    public static final String TITLE = "Structure";

    protected final Workspace workspace;

    public final Project project;

    /**
     * Created by the field initializer, before the constructor body runs, so it exists when
     * listeners, actions and the ClipboardHandler are attached; it keeps a back reference to this
     * panel.
     */
    protected final NavigationTree tree = new StructureTree(this);
    /**
     * Unfiltered model rooted at the project; change notifications are fired on it, while the tree
     * shows the filter field's display model built from it.
     */
    public final DefaultTreeModel treeModel;

    public StructurePanel(final Workspace workspace, final Project project) {
        super(new BorderLayout(0, 2));
        // Checked only when assertions are enabled.
        assert project != null;
        this.project = project;
        this.workspace = workspace;
        // The project passes on the changes of its nodes, which the tree follows in onTreeChange.
        project.addChild(this);

        // With asksAllowsChildren set, DefaultTreeModel decides leaf status from each node's
        // getAllowsChildren rather than its child count.
        treeModel = new DefaultTreeModel(project, true);
        QuickTreeFilterField filterField = new QuickTreeFilterField(treeModel);
        filterField.setHintText("Type here to filter");
        filterField.setMatchesLeafNodeOnly(false);
        filterField.setHideEmptyParentNode(true);
        filterField.setKeepAllChildren(true);
        filterField.setTree(tree);
        tree.setModel(filterField.getDisplayTreeModel());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new StructureCellRenderer());
        tree.setFadeIcon(false);
        ExpandedTipUtils.install(tree);
        // With one scheme, that scheme's tables node is expanded; with two or more, the schemes
        // node is.
        expandTo(project.schemes.size() == 1 ? project.schemes.get(0).tables : project.schemes);
        tree.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseReleased(final MouseEvent e) {
                        // Nothing happens on release until some node is selected.
                        final ModelTreeNode node = (ModelTreeNode) tree.getLastSelectedPathComponent();
                        if (node != null) {
                            // Right-button release over a row: a plain click replaces the
                            // selection with that row unless it is already selected, so a
                            // multi-selection containing it survives for the popup; Ctrl or Shift
                            // adds the row instead.
                            if (!MouseUtils.isNotRightButton(e)) {
                                final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                                if (path != null) {
                                    if (!e.isControlDown() && !e.isShiftDown()) {
                                        boolean clear = true;
                                        final TreePath[] selectedPaths = tree.getSelectionPaths();
                                        // Not null here, because node came from a non-empty
                                        // selection.
                                        for (TreePath selectedPath : selectedPaths) {
                                            // Compares TreePaths with equals, so an equal path
                                            // held in another instance keeps the selection.
                                            if (path.equals(selectedPath)) {
                                                clear = false;
                                            }
                                        }

                                        if (clear) {
                                            tree.clearSelection();
                                        }
                                    }
                                    tree.addSelectionPath(path);
                                }
                            } else if (e.getClickCount() == 2) {
                                if (node instanceof Layout) {
                                    workspace.getFrame().openLayout((Layout) node);
                                } else {
                                    if (node instanceof ObjectGroupNode) {
                                        workspace.selectItem((Diagram) node);
                                    } else if (node instanceof Diagram && node.isLeaf()) {
                                        EditorFactory.createEditor(workspace, (Diagram) node);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void mouseClicked(final MouseEvent e) {
                        final ModelTreeNode item = (ModelTreeNode) tree.getLastSelectedPathComponent();
                        // item may be null when nothing is selected; instanceof rejects it, and a
                        // right click then builds the popup for an empty selection.
                        if (e.getClickCount() == 2 && item instanceof BrowseItem) {
                            EditorFactory.createEditor(workspace, (Diagram) item);
                        } else {
                            if (MouseUtils.isRightButton(e)) {
                                // The popup opens 5 pixels right of and below the click, on the
                                // component that fired the event.
                                PopupMenus.createPopup(workspace, null, getSelectedItems())
                                        .show((Component) e.getSource(), e.getX() + 5, e.getY() + 5);
                            }
                        }
                    }
                });
        final InputMap inputMap = tree.getInputMap();
        final ActionMap actionMap = tree.getActionMap();

        final String ENTER_ACTION_KEY = "Show";
        final KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap.put(enterKeyStroke, ENTER_ACTION_KEY);
        // Enter toggles a branch or opens a leaf diagram, using the panel's current selection.
        final AbstractAction colapseExpandAction = new ExpandCollapseAction(this);
        actionMap.put(ENTER_ACTION_KEY, colapseExpandAction);

        final String DELETE_KEY = "Delete";
        final KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        inputMap.put(deleteKeyStroke, DELETE_KEY);
        actionMap.put(DELETE_KEY, this.workspace.getAction("deleteUnit"));

        final TreeSearchable searchable = SearchableUtils.installSearchable(tree);
        // Type-ahead search also reaches collapsed nodes and ignores case;
        // StructureTree.getNextMatch returns null, so JTree's own prefix matching does not compete
        // with it.
        searchable.setRecursive(true);
        searchable.setCaseSensitive(false);

        final JScrollPane sp = new JScrollPane(tree);
        // A row height below 5, such as 0 for variable-height rows, falls back to the font size,
        // so a 12-point tree font scrolls 12 pixels per unit.
        sp.getVerticalScrollBar().setUnitIncrement(tree.getRowHeight() < 5 ? tree.getFont().getSize() : tree.getRowHeight());
        add(filterField, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);

        // The handler installs itself on the tree in its constructor, so no reference needs to be
        // kept.
        new ClipboardHandler(this, tree);
        tree.setDragEnabled(true);
        setMinimumSize(new Dimension(0, 0));
    }

    /**
     * Replaces the whole selection with this path and scrolls its row into view.
     */
    public void selectPath(final TreePath path) {
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    public void onTreeChange(final NodeChangeEvent event) {
        switch (event.type) {
            case insert:
                // An insert is reported only when its index lies within the node's current
                // children, e.g. index 2 for a node with 3 children; -1 or an index past the end
                // is dropped.
                if (event.index > -1 && event.index < event.node.getChildCount()) {
                    treeModel.nodesWereInserted(event.node, new int[]{event.index});
                }
                break;
            case removed:
                // event.data is passed as the removed child, since it is no longer reachable from
                // the node.
                treeModel.nodesWereRemoved(event.node, new int[]{event.index}, new Object[]{event.data});
                break;
            case changed:
                treeModel.nodeChanged(event.node);
                break;
            case structureChanged:
                treeModel.nodeStructureChanged(event.node);
        }
    }

    @Override
    public void accept(final ChangeEvent event) {
        // Other kinds of change events are ignored.
        if (event instanceof NodeChangeEvent) {
            onTreeChange((NodeChangeEvent) event);
        }
    }

    public void expandTo(final ModelTreeNode someNode) {
        if (someNode != null) {
            // JTree.expandPath also makes the path viewable by expanding its ancestors; for a leaf
            // it does nothing.
            final TreePath path = Diagram.getTreePath(someNode);
            tree.expandPath(path);
        }
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public ModelTreeNode getSelectedNode() {
        // Returns the first selected node, or null when nothing is selected.
        if (tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() != null) {
            return (ModelTreeNode) tree.getSelectionPath().getLastPathComponent();
        } else {
            return null;
        }
    }

    public List getSelectedItems() {
        // Every selected node must be a ColumnProvider, or the cast fails; the list is empty when
        // nothing is selected.
        final List result = new CopyOnWriteArrayList();
        final TreePath[] selectionPaths = tree.getSelectionPaths();
        if (selectionPaths != null) {
            for (TreePath selectedNode : selectionPaths) {
                result.add((ColumnProvider) selectedNode.getLastPathComponent());
            }
        }
        return result;
    }

    public List getSelectedObjects() {
        // Keeps only tables, in selection order; a selection without tables gives an empty list,
        // which ClipboardHandler still wraps.
        final List result = new ArrayList();
        final TreePath[] selectionPaths = tree.getSelectionPaths();
        if (selectionPaths != null) {
            for (TreePath selectedNode : selectionPaths) {
                final ModelTreeNode diagramNode = (ModelTreeNode) selectedNode.getLastPathComponent();
                if (diagramNode instanceof DiagramTable) {
                    result.add((DiagramTable) diagramNode);
                }
            }
        }
        return result;
    }

    public void updateUI() {
        super.updateUI();
        // JPanel's constructor calls updateUI before this class's field initializers run, so tree
        // is still null on that first call.
        if (tree != null) {
            // A new renderer reads the new look and feel's colors in its constructor.
            tree.setCellRenderer(new StructureCellRenderer());
        }
    }

    @Override
    public String getKey() {
        // The same key for every structure panel, while the title names the project.
        return TITLE;
    }

    @Override
    public String getTitle() {
        return "Project " + project.getName();
    }

    @Override
    public void refresh() {
    }
}
