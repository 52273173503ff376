/*
 * Builds a JavaFX tool bar from a tree of menu actors. Top-level items become buttons, and folders
 * become drop-down menu buttons whose entries are filled recursively, with nested folders as
 * submenus. Separators become separators. Names are evaluated as templates against the record, and
 * each link's URL is made once when the bar is built. Choosing an entry hands a play task for the
 * link's target form to the container's resources.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.data.Record;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToolBar;

/**
 * Makes the tool bar of a menu: a button for each item, which plays the form of its link in the
 * container, a drop-down for each folder, and separators.
 */
public class FormFxMenuBuilder {

    /**
     * Clears the bar first, so a second call rebuilds it instead of appending to it.
     */
    public static void buildToolBar(FormFxContainer container, ToolBar toolBar, MenuItemActor root, Record record, String path) {
        toolBar.getItems().clear();
        fillToolBar(container, toolBar, root, record, path);
    }

    /**
     * Appends without clearing; an item type outside the three cases adds nothing.
     */
    public static void fillToolBar(FormFxContainer container, ToolBar toolBar, MenuItemActor root, Record record, String path) {
        for (MenuItemActor item : root.items) {
            switch (item.itemType) {
                case item: {
                    Button button = new Button(record.evaluateTemplate(item.getName()));
                    // The URL is built once, when the bar is made, not each time the button is
                    // pressed.
                    FormUrl url = item.url.createJavaFxUsage(record);
                    button.setOnAction(e -> play(container, url, path));
                    toolBar.getItems().add(button);
                    break;
                }
                case folder: {
                    MenuButton menuButton = new MenuButton(record.evaluateTemplate(item.getName()));
                    fillMenu(container, menuButton.getItems(), item, record, path);
                    toolBar.getItems().add(menuButton);
                    break;
                }
                case separator:
                    toolBar.getItems().add(new Separator());
                    break;
            }
        }
    }

    /**
     * Any type other than separator or folder is treated as a plain item here, unlike the tool bar
     * switch.
     */
    private static void fillMenu(FormFxContainer container, List<MenuItem> items, MenuItemActor folder, Record record, String path) {
        for (MenuItemActor item : folder.items) {
            if (item.itemType == com.alravia.dbs.forms.model.actors.MenuItemType.separator) {
                items.add(new SeparatorMenuItem());
            } else if (item.itemType == com.alravia.dbs.forms.model.actors.MenuItemType.folder) {
                items.add(createSubMenu(container, item, record, path));
            } else {
                MenuItem menuItem = new MenuItem(record.evaluateTemplate(item.getName()));
                FormUrl url = item.url.createJavaFxUsage(record);
                menuItem.setOnAction(e -> play(container, url, path));
                items.add(menuItem);
            }
        }
    }

    /**
     * Recurses through fillMenu, so folders nest as deep as the actor tree goes.
     */
    private static Menu createSubMenu(FormFxContainer container, MenuItemActor folder, Record record, String path) {
        Menu menu = new Menu(record.evaluateTemplate(folder.getName()));
        fillMenu(container, menu.getItems(), folder, record, path);
        return menu;
    }

    /**
     * A link with no target form does nothing when chosen; otherwise a FormFxPlayTask goes to
     * container.resources.execute rather than running in the event handler.
     */
    private static void play(FormFxContainer container, FormUrl url, String path) {
        if (url.getTargetForm() != null) {
            container.resources.execute(new FormFxPlayTask(container, url, path));
        }
    }
}
