/*
 * Renders a page menu as a nav element, using the page menu of another form when the referred key
 * finds one, else its own entries. Entries form a tree under one folder root, and renderItems
 * walks it depth first: a link for each item, a label and then the nested entries for each folder,
 * and a bar for each separator. Nothing is written when the chosen menu has no entries.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * A menu of a page: its own entries, or those of the page menu of another form it refers to.
 */
public class MenuActor extends Actor {

    /**
     * The root folder has a null parent item, so getParent gives this menu for it and canUp and
     * canDown are false for it.
     */
    public final MenuItemActor rootMenuItemActor = new MenuItemActor(this, null, "Menu", MenuItemType.folder);
    private String referredMenuFormKey;

    public MenuActor(Actor parent, String name) {
        super(parent, name, ActorType.menu);
    }

    public void setReferredMenuFormKey(String formKey) {
        this.referredMenuFormKey = formKey;
    }

    /** The page menu of the referred form; null when it refers to none, or to its own. */
    public MenuActor getReferredMenu() {
        if (referredMenuFormKey == null) return null;
        // The key is looked up in the project of the page's form layout, and Form.find matches
        // either a form's URL or its key.
        Form form = Form.find(getPageActor().form.layout.project, referredMenuFormKey);
        // A key naming this menu's own form gives null, so renderHTML falls back to this menu
        // rather than treating itself as a referred one.
        return form == null || form.pageActor.menuActor == this ? null : form.pageActor.menuActor;
    }

    public boolean isEmpty() {
        return !rootMenuItemActor.hasItems();
    }

    @Override
    public void refresh() {
        rootMenuItemActor.refresh();
    }

    @Override
    public Actor cloneFrom(FormUnit source) {
        super.cloneFrom(source);
        // The cast requires the source to be a MenuActor; only the referred key is copied here,
        // after the base copy.
        referredMenuFormKey = ((MenuActor) source).referredMenuFormKey;
        return this;
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        // A referred menu is used even when it is empty, and in that case nothing at all is
        // written.
        MenuActor menu = getReferredMenu() != null ? getReferredMenu() : this;
        if (menu.isEmpty()) {
            return;
        }
        content.println("<nav class=\"menu\">");
        content.indent();
        renderItems(menu.rootMenuItemActor, record, content);
        content.outdent();
        content.println("</nav>");
    }

    private static void renderItems(MenuItemActor folder, Record record, IndentedWriter content) {
        for (MenuItemActor item : folder.items) {
            switch (item.itemType) {
                case item:
                    // The href is built by the item's url from the current record, so the link can
                    // depend on its variables.
                    content.println("<a href=\"" + IndentedWriter.escape(item.url.getHref(record)) + "\">" + IndentedWriter.escape(item.getName()) + "</a>");
                    break;
                case folder:
                    content.println("<span class=\"folder\">" + IndentedWriter.escape(item.getName()) + "</span>");
                    // A folder's entries follow its label at the same indentation, so nesting
                    // shows only in their order.
                    renderItems(item, record, content);
                    break;
                case separator:
                    content.println("<span class=\"separator\">|</span>");
                    break;
            }
        }
    }
}
