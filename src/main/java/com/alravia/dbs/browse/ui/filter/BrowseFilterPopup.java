/*
 * Popup that edits one column's filter and sort order in the browse window's filter store, and
 * opens at the mouse pointer. The constructor picks an editor by column type and lays it out
 * beside ascending and descending toggles and OK and Clear buttons, then shows itself straight
 * away. OK asks the editor to apply and reloads the window only when the editor reports a change.
 * Clear removes the filter and always reloads. The sort toggles write the order straight to the
 * store, reload and close, and their selected state is read back from the store through the
 * flagOrder properties.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideToggleButton;
import com.alravia.dbs.browse.ui.BrowseWindow;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.layout.model.Column;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jdesktop.application.Action;

public class BrowseFilterPopup extends JidePopup {

    private final BrowseWindow window;
    private final Column column;
    private final FilterEditor editor;

    public BrowseFilterPopup(BrowseWindow browseWindow, Column column, Component owner) {
        this.window= browseWindow;
        this.column=column;
        // Dates are checked before numbers, so a type that reports both gets the date editor. Any
        // other type falls back to the single-value panel.
        if ( this.column.getType().isDate() ){
            editor= new DateFilterEditor(this, browseWindow.filterStore, column);
        } else if ( this.column.getType().isNumeric() ){
            editor= new RangeFilterPanel(this, browseWindow.filterStore, column);
        } else {
            editor= new SingleFilterPanel(this, browseWindow.filterStore, column);
        }
        // Enter, from any focused child of the popup, runs the same action as the OK button.
        getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
        getActionMap().put("ok", getAction("ok"));
        // -2 = preferred size, -1 = fill
        getContentPane().setLayout(new PaddedTableLayout(3,2, new double[][] { {-2.0, -2.0 ,-1.0, -2.0,-2.0}, {-2.0, } }   ));
        // Column 2 of the layout is the fill column, so the editor keeps its preferred width while
        // the spare width goes to the gap before the OK and Clear buttons.
        getContentPane().add( (JComponent)editor, "0,0,f,c");
        getContentPane().add( new JideToggleButton(getAction("orderAsc")), "1,0,f,f");
        getContentPane().add( new JideToggleButton(getAction("orderDesc")), "2,0,f,f");
        getContentPane().add( new JButton(getAction("ok")), "3,0,r,c");
        getContentPane().add(new JButton(getAction("clear")),"4,0,r,c");
        // Focus goes to the component the editor chooses, not to the first button.
        setDefaultFocusComponent( editor.getFocusComponent() );
        updateUI();
        setOwner( owner );
        setBorder( BorderFactory.createEmptyBorder(2,2,2,2));
        setResizable(true);
        setMovable(true);
        PointerInfo mousePointer = MouseInfo.getPointerInfo();
        mousePointer.getLocation();
        // Coordinates are the pointer's current screen position, with owner as the invoker, so the
        // popup appears where the user clicked.
        showPopup(MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y, owner);
    }

    @Action
    public void ok(){
        // A false result means the stored expression is unchanged, so no reload is issued, but the
        // popup still closes.
        if ( editor.apply()  ){
            window.reload(true );
        }
        hidePopup();
    }

    @Action
    public void clear(){
        window.filterStore.removeFilter(column);
        window.reload(true );
        hidePopup();
    }

    public javax.swing.Action getAction(String actionName) {
        return window.workspace.getContext().getActionMap(this).get(actionName);
    }

    /**
     * selectedProperty ties the toggle's selected state to isFlagOrderAsc, so the property events
     * fired below refresh the toggle buttons.
     */
    @Action(selectedProperty = "flagOrderAsc")
    public void orderAsc(){
        // getOrder is 1 for ascending and -1 for descending. Clicking the ascending toggle while
        // ascending is active removes the ordering, so it behaves as an on/off switch.
        boolean oldVal = window.filterStore.getOrder(column) == 1;
        if ( oldVal ) {
            window.filterStore.removeOrder(column );
            firePropertyChange("flagOrderAsc", oldVal, false);
            firePropertyChange("flagOrderDesc", !oldVal, false);
        } else {
            window.filterStore.setOrder(column, true);
            firePropertyChange("flagOrderAsc", oldVal, true);
            firePropertyChange("flagOrderDesc", !oldVal, false);
        }
        window.reload(true );
        hidePopup();
    }

    @Action(selectedProperty = "flagOrderDesc")
    public void orderDesc(){
        // Mirrors orderAsc for -1: clicking while descending is active removes the ordering, and
        // otherwise stores descending.
        boolean oldVal = window.filterStore.getOrder(column) == -1;
        if ( oldVal ) {
            window.filterStore.removeOrder(column );
            firePropertyChange("flagOrderAsc", !oldVal, false);
            firePropertyChange("flagOrderDesc", oldVal, false);
        } else {
            window.filterStore.setOrder(column, false);
            firePropertyChange("flagOrderAsc", !oldVal, false);
            firePropertyChange("flagOrderDesc", oldVal, true);
        }
        window.reload(true );
        hidePopup();
    }

    /**
     * Both flags are read live from the store, so they stay accurate even when the order was
     * changed elsewhere.
     */
    public boolean isFlagOrderAsc(){
        return window.filterStore.getOrder(column) == 1;
    }

    public boolean isFlagOrderDesc(){
        return window.filterStore.getOrder(column) == -1;
    }
}
