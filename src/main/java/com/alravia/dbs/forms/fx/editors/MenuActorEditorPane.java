/*
 * Edits one menu actor of a form: its name, template and CSS class, and either its own tree of
 * menu items or a reference to another menu in the project. The item tree mirrors
 * menuActor.rootMenuItemActor and is rebuilt from the model after every add, edit, move or drop.
 * Named flags decide which button actions are enabled, and they are re-evaluated when the
 * selection changes or the reference checkbox toggles. Item changes go straight into the model,
 * but the name, template, CSS class and reference are written only when apply runs, which then
 * refreshes the form designer.
 */
package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.forms.fx.FormUtil;
import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.forms.fx.editors.components.TemplatePanel;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.MenuActor;
import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.actors.MenuItemType;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.schema.Layout;
import com.alravia.dbs.sys.Action;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.Dialog$;
import com.alravia.dbs.sys.fx.FlowPane$;
import com.alravia.dbs.sys.fx.GridPane$;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseEvent;

public class MenuActorEditorPane extends GridPane$ {

    private final Rx resources = new Rx(MenuActorEditorPane.class, this);
    private final TextField nameField = resources.createTextField("name");
    private final TemplatePanel templatePanel;
    private final CheckBox referredCheck;
    private final ComboBox referredMenuCombo = new ComboBox();
    private final TreeTableView itemTree = new TreeTableView();
    private final TreeTableColumn itemColumn = new TreeTableColumn("Items");
    private final Label templateLabel, itemsLabel;
    final MenuActor menuActor;
    private final FxFormEditor formEditor;

    public MenuActorEditorPane(FxFormEditor formEditor, MenuActor menuActor) {
        this.formEditor = formEditor;
        this.menuActor = menuActor;
        templateLabel = resources.createLabel("template");
        itemsLabel = resources.createLabel("items");
        templatePanel = new TemplatePanel(menuActor);
        referredCheck = resources.createOptionCheckBox("referredCheckBox", false);


        // The flag names match the @Action(flag = ...) values below. Every predicate starts with
        // the checkbox test, so no item action is enabled while this menu refers to another. The
        // later predicates cast the selected tree value to MenuItemActor, which holds because
        // every TreeItem here is a MenuItemTreeItem.
        resources.setFlag("flagNotReferring", () -> !referredCheck.isSelected());
        resources.setFlag("flagSelectedItem", () -> !referredCheck.isSelected() && itemTree.getSelectionModel().getSelectedItem() != null);
        resources.setFlag("flagSelectedFolder", () -> !referredCheck.isSelected() && itemTree.getSelectionModel().getSelectedItem() != null && ((MenuItemActor) ((TreeItem) itemTree.getSelectionModel().getSelectedItem()).getValue()).itemType == MenuItemType.folder);
        resources.setFlag("flagCanDrop", () -> !referredCheck.isSelected() && itemTree.getSelectionModel().getSelectedItem() != null && !((MenuItemActor) ((TreeItem) itemTree.getSelectionModel().getSelectedItem()).getValue()).hasItems());
        resources.setFlag("flagCanUp", () -> !referredCheck.isSelected() && itemTree.getSelectionModel().getSelectedItem() != null && ((MenuItemActor) ((TreeItem) itemTree.getSelectionModel().getSelectedItem()).getValue()).canUp());
        resources.setFlag("flagCanDown", () -> !referredCheck.isSelected() && itemTree.getSelectionModel().getSelectedItem() != null && ((MenuItemActor) ((TreeItem) itemTree.getSelectionModel().getSelectedItem()).getValue()).canDown());
        // The checkbox enables and disables the two halves of the editor, and the flags depend on
        // it too.
        referredCheck.setOnAction((ActionEvent event) -> {
            updateEnabledState();
        });
        referredMenuCombo.setButtonCell(new MenuActorListCell());
        referredMenuCombo.setCellFactory((Object param) -> new MenuActorListCell());
        // The combo must be filled before the stored reference is selected, so the value matches
        // one of its items.
        fillReferredMenus();
        if (menuActor.getReferredMenu() != null) {
            referredMenuCombo.setValue(menuActor.getReferredMenu());
            // Setting the selection in code does not fire the checkbox's action handler, so
            // updateEnabledState is called explicitly on the next line.
            referredCheck.setSelected(true);
        }
        updateEnabledState();
        nameField.setText(menuActor.getName());
        refreshTree();
        setupTree();
        resources.updateActions();
        // @off
        withSpacing()
            .withColumns(new int[]{-2, -1})
            .withRows(-2,-2, -1,-2,-2, -2)
            .add(resources.createLabel("name"), "0,0,r,c")
            .add(nameField, "1,0,f,c")
            .add(referredCheck, "0,1,r,c")
            .add(referredMenuCombo, "1,1,l,c")
            .add(itemsLabel, "0,2,r,c")
            .add(itemTree, "1,2,f,f")
            .add(new FlowPane$().withGaps()
                .add(resources.createButtons("addItem", "addFolder", "addSeparator", "editItem", "dropItem", "moveUp", "moveDown")),
                "1,3,l,c"
            )
            .add(resources.createSeparator("lookSeparator"), "0,4,1,4,f,c")
            .add(templateLabel, "0,5,r,c")
            .add(templatePanel, "1,5,f,c");
        // @on
    }


    /**
     * The item tree, template panel and their labels are enabled only when not referring, and the
     * combo only when referring. The action flags are then refreshed because they read the same
     * checkbox.
     */
    private void updateEnabledState() {
        itemTree.setDisable(referredCheck.isSelected());
        templatePanel.setDisable(referredCheck.isSelected());
        templateLabel.setDisable(referredCheck.isSelected());
        itemsLabel.setDisable(referredCheck.isSelected());

        referredMenuCombo.setDisable(!referredCheck.isSelected());
        resources.updateActions();
    }

    /**
     * Collects every menu in the project as a possible reference target: each form's page menu
     * when it is not empty, plus every menu actor found in the page body. Only menus other than
     * this one that do not themselves refer elsewhere are offered. For example, if menu B refers
     * to menu A, B is never listed, so references cannot chain.
     */
    private void fillReferredMenus() {
        List<Actor> allMenus = new ArrayList<>();
        for (Layout layout : menuActor.getPageActor().form.layout.project.layouts) {
            for (Form form : layout.forms) {
                if (!form.pageActor.menuActor.isEmpty()) {
                    allMenus.add(form.pageActor.menuActor);
                }
                FormUtil.collectActors(form.pageActor.body, ActorType.menu, null, allMenus);
            }
        }
        for (Actor menu : allMenus) {
            if (menu instanceof MenuActor) {
                MenuActor ma = (MenuActor) menu;
                if (ma != menuActor && ma.getReferredMenu() == null) {
                    referredMenuCombo.getItems().add(ma);
                }
            }
        }
    }

    private void setupTree() {
        // Each row's value is the MenuItemActor held by its TreeItem, which the cell factory then
        // renders.
        itemColumn.setCellValueFactory((Object param) -> {
            return new ReadOnlyObjectWrapper(((TreeItem) ((javafx.scene.control.TreeTableColumn.CellDataFeatures) param).getValue()).getValue());
        });
        itemColumn.setCellFactory((Object param) -> {
            return new TreeTableCell() {
                @Override
                protected void updateItem(Object item, boolean empty) {
                    updateActorItem((MenuItemActor) item, empty);
                }

                protected void updateActorItem(MenuItemActor item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(null);
                    if (item != null) {
                        setText(String.valueOf(item));
                        setStyle(item.itemType == MenuItemType.folder ? "-fx-font-weight:bold" : null);
                    }
                }

            };
        });
        itemColumn.setCellFactory((Object param) -> {
            return new MenuItemTreeTableCell();
        });
        // The root TreeItem wraps rootMenuItemActor itself, so hiding it makes its children the
        // top-level rows.
        itemTree.setShowRoot(false);
        Dialog$.setRegionPrefHeight(itemTree, 220);
        itemTree.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);
        itemTree.getColumns().add(itemColumn);
        // Selection drives most of the flags, so the button states are refreshed on every change.
        itemTree.getSelectionModel().selectedItemProperty().addListener((value, oldItem, newItem) -> {
            resources.updateActions();
        });
        // A double-click on a row opens the same item editor as editItem, then rebuilds the tree
        // from the model.
        itemTree.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();
                if (selectedMenuItem != null) {
                    new MenuItemEditor(formEditor, (MenuItemActor) selectedMenuItem.getValue());
                    refreshTree();
                }
            }
        });
    }

    /**
     * The whole TreeItem hierarchy is recreated from the model each time rather than patched node
     * by node.
     */
    private void refreshTree() {
        itemTree.setRoot(new MenuItemTreeItem(menuActor.rootMenuItemActor));
    }

    @Action(flag = "flagNotReferring")
    public void addItem() {
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();

        MenuItemActor where;
        // The insertion target is chosen in this order. With nothing selected, the item goes into
        // the root. With a folder selected, it goes inside that folder. With a plain item or
        // separator selected, it goes into that entry's parent, so it becomes a sibling. For a
        // top-level item the parent is the hidden root TreeItem, whose value is rootMenuItemActor.
        if (selectedMenuItem == null) {
            where = menuActor.rootMenuItemActor;
        } else if (((MenuItemActor) selectedMenuItem.getValue()).itemType == MenuItemType.folder) {
            where = (MenuItemActor) selectedMenuItem.getValue();
        } else {
            where = (MenuItemActor) selectedMenuItem.getParent().getValue();
        }
        MenuItemActor newMenuItem = where.createMenuItem("New", MenuItemType.item, -1);
        // The new item is created in the model before its editor opens, and the tree is rebuilt
        // afterwards.
        new MenuItemEditor(formEditor, newMenuItem);
        refreshTree();
    }

    @Action(flag = "flagNotReferring")
    public void addSeparator() {
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();

        MenuItemActor where;
        // Uses the same target rule as addItem, but a separator needs no editor.
        if (selectedMenuItem == null) {
            where = menuActor.rootMenuItemActor;
        } else if (((MenuItemActor) selectedMenuItem.getValue()).itemType == MenuItemType.folder) {
            where = (MenuItemActor) selectedMenuItem.getValue();
        } else {
            where = (MenuItemActor) selectedMenuItem.getParent().getValue();
        }
        where.createMenuItem("Separator", MenuItemType.separator, -1);
        refreshTree();
    }

    @Action(flag = "flagNotReferring")
    public void addFolder() {
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();

        MenuItemActor where;
        // Uses the same target rule as addItem, creating a folder entry instead.
        if (selectedMenuItem == null) {
            where = menuActor.rootMenuItemActor;
        } else if (((MenuItemActor) selectedMenuItem.getValue()).itemType == MenuItemType.folder) {
            where = (MenuItemActor) selectedMenuItem.getValue();
        } else {
            where = (MenuItemActor) selectedMenuItem.getParent().getValue();
        }
        MenuItemActor newMenuItem = where.createMenuItem("New", MenuItemType.folder, -1);
        new MenuItemEditor(formEditor, newMenuItem);
        refreshTree();
    }

    @Action(flag = "flagSelectedItem")
    public void editItem() {
        // The flagSelectedItem flag ensures there is a selection here.
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();
        new MenuItemEditor(formEditor, (MenuItemActor) selectedMenuItem.getValue());
        refreshTree();
    }

    @Action(flag = "flagCanUp")
    public void moveUp() {
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();
        ((MenuItemActor) selectedMenuItem.getValue()).moveUp();
        refreshTree();
    }

    @Action(flag = "flagCanDown")
    public void moveDown() {
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();
        ((MenuItemActor) selectedMenuItem.getValue()).moveDown();
        refreshTree();
    }

    /**
     * The flag allows dropping only entries without children, so a folder must be emptied first.
     * The entry is marked in the model, the menu actor is refreshed, and the tree is then rebuilt
     * from the result.
     */
    @Action(flag = "flagCanDrop")
    public void dropItem() {
        TreeItem selectedMenuItem = (TreeItem) itemTree.getSelectionModel().getSelectedItem();
        ((MenuItemActor) selectedMenuItem.getValue()).markForDeletion();
        menuActor.refresh();
        refreshTree();
    }

    @Action
    public boolean apply() {
        // A blank name leaves the existing name in place.
        if (!StringUtil.isEmpty(nameField.getText())) {
            menuActor.rename(nameField.getText());
        }
        menuActor.setTemplateName(templatePanel.templateCombo.getValue());
        menuActor.setCssClass(templatePanel.cssClassCombo.getValue());
        // The reference is stored as the key of the referred menu's form, not as the menu object.
        // Unchecking the box, or leaving the combo empty, stores null and clears the reference.
        MenuActor refMenuActor = referredCheck.isSelected() ? (MenuActor) referredMenuCombo.getValue() : null;
        menuActor.setReferredMenuFormKey(refMenuActor != null ? refMenuActor.getPageActor().form.getKey() : null);
        // The model is refreshed before the designer redraws so the designer shows the new state.
        menuActor.refresh();
        formEditor.refreshDesigner();
        return true;
    }

    /**
     * Wraps a menu item and, recursively, all of its children, fully expanded. An item whose items
     * list is null becomes a leaf.
     */
    public static class MenuItemTreeItem extends TreeItem {

        MenuItemTreeItem(MenuItemActor menuItemActor) {
            super(menuItemActor);
            setExpanded(true);
            if (menuItemActor.items != null) {
                for (MenuItemActor item : menuItemActor.items) {
                    getChildren().add(new MenuItemTreeItem(item));
                }
            }
        }
    }
}
