/*
 * Shows the code samples folder as a tree beside a tab pane, opening a sample file in a tab on
 * double-click. Building the root SampleTreeItem recursively creates items for every nested node
 * and records in selectedItem the one whose name matches the requested file name. The constructor
 * then selects and opens that item. Opening a file that already has a tab only selects that tab.
 */
package com.alravia.dbs.dialogs.system;

import com.alravia.dbs.config.system.Sys;
import com.alravia.dbs.dialogs.layout.WorkspaceWindow;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.ButtonDialog$;
import com.alravia.dbs.sys.fx.Dialog$;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

public class FxCodeSamplesDialog extends ButtonDialog$ {

    private final TreeView tree;
    private final TabPane tabPane;

    public FxCodeSamplesDialog(WorkspaceWindow owner) {
        // With a null name, equalsIgnoreCase never matches, so nothing is preselected.
        this(owner, null);
    }

    public FxCodeSamplesDialog(WorkspaceWindow owner, String selectedFileName) {
        super(owner);
        tree = new TreeView();
        tabPane = new TabPane();
        SampleTreeItem root = new SampleTreeItem(new SampleNode(new File(Sys.codeSamplesFolder)), selectedFileName);
        root.setExpanded(true);
        tree.setRoot(root);
        // The folder root itself is hidden; its children appear as top-level entries.
        tree.setShowRoot(false);
        // Double click opens the selected sample in a tab
        tree.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                if (tree.getSelectionModel().getSelectedItem() != null) {
                    openSample((SampleNode) ((TreeItem) tree.getSelectionModel().getSelectedItem()).getValue());
                }
            }
        });
        // selectedItem was set while the tree was built above, during the SampleTreeItem
        // constructors.
        if (selectedItem != null) {
            tree.getSelectionModel().select(selectedItem);
            openSample(((SampleNode) selectedItem.getValue()));
        }
    }


    private void openSample(SampleNode node) {
        // Folders and null are ignored; only files open tabs.
        if ( node != null && !node.isFolder() ) {
            for (Tab tab : tabPane.getTabs()) {
                // Tabs are matched by file, so a second open of the same sample reuses its tab.
                if (tab instanceof SampleTab && ((SampleTab) tab).node.file.equals(node.file)) {
                    tabPane.getSelectionModel().select(tab);
                    return;
                }
            }
            SampleTab t = new SampleTab(node);
            tabPane.getTabs().add(t);
            tabPane.getSelectionModel().select(t);
        }
    }

    @Override
    public Node createContentPane() {
        final SplitPane splitPane = new SplitPane();
        splitPane.getItems().addAll(tree, tabPane);
        // The tree takes the left 15% of the split.
        splitPane.setDividerPositions(0.15);
        Dialog$.setRegionPrefSize(splitPane, 1250, 650);
        return splitPane;
    }

    @Override
    public void createButtons() {
        createCloseButton();
        createHelpButton("javadoc/index.html").setText("DbSchema API");
    }

    @Override
    public boolean apply() {
        // There is no input to check; applying always succeeds.
        return true;
    }

    TreeItem selectedItem;

    public class SampleTreeItem extends TreeItem {
        public SampleTreeItem(SampleNode node, String selectedName) {
            super(node);
            setGraphic(new ImageView(Rx.getImage(node.isFolder() ? "folder.png" : "new.png")));
            // Children are built before this item's own name check, so a matching parent
            // overwrites a match found among its descendants; the last assignment wins.
            for (SampleNode nestedNode : node.children) {
                getChildren().add(new SampleTreeItem(nestedNode, selectedName));
            }
            if (node.toString().equalsIgnoreCase(selectedName)) {
                selectedItem = this;
            }
        }
    }
}
