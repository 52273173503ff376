/*
 * Split button that stages a sort order for one column. Its menu actions set order to 1 for
 * ascending, -1 for descending or 0 for off and swap the icon, without touching the store.
 * applyChange writes the staged order to the window's filter store only if it differs from the
 * value read at construction, and reports whether it did.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.swing.JideSplitButton;
import com.alravia.dbs.browse.ui.BrowseWindow;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;


import org.jdesktop.application.Action;

public class OrderEditor extends JideSplitButton {

    private final BrowseWindow window;
    private final Column column;
    private final int initial;
    private int order;

    public OrderEditor(BrowseWindow window, Column column) {
        this.window = window;
        this.column = column;
        // Both fields start from the stored order. initial is never updated, so applyChange always
        // compares against the state at creation.
        initial = order = window.filterStore.getOrder(column);

        add(getAction("orderAsc"));
        add(getAction("orderDesc"));
        add(getAction("orderOff"));
        updateIcon();
        setBorder(null);
        setFocusable(false);
    }

    /**
     * A value other than -1, 0 or 1 leaves the current icon in place.
     */
    private void updateIcon() {
        switch (order) {
            case -1:
                setIcon(SwingUtils.loadIcon("order_desc.png"));
                break;
            case 0:
                setIcon(SwingUtils.loadIcon("order_off.png"));
                break;
            case +1:
                setIcon(SwingUtils.loadIcon("order_asc.png"));
                break;
        }
    }

    /**
     * For example, with initial 1 and order 0, the ordering is removed from the store and true is
     * returned.
     */
    public boolean applyChange() {
        boolean changed = order != initial;
        if (changed) {
            switch (order) {
                case -1:
                    window.filterStore.setOrder(column, false);
                    break;
                case 0:
                    window.filterStore.removeOrder(column);
                    break;
                case +1:
                    window.filterStore.setOrder(column, true );
                    break;
            }
        }
        return changed;
    }

    public javax.swing.Action getAction(String actionName) {
        return window.workspace.getContext().getActionMap(this).get(actionName);
    }

    @Action()
    public void orderAsc() {
        order = 1;
        updateIcon();
    }

    @Action()
    public void orderDesc() {
        order = -1;
        updateIcon();
    }

    @Action()
    public void orderOff() {
        order = 0;
        updateIcon();
    }

}
