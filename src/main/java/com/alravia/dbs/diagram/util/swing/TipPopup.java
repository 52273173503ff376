package com.alravia.dbs.diagram.util.swing;

import com.jidesoft.popup.JidePopup;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * This class intends to show a tip that will automatically disappear after 2 seconds.
 */
public class TipPopup extends JidePopup {

    public TipPopup(Component owner, String tipMessage) {
        add(new JLabel(tipMessage));
        setOwner(owner);
        setTimeout(2000); // hide after 2 seconds
        setTransient(true); // disappear when any mouse/keyboard event happens
        showPopup(8, owner);
    }

    public TipPopup(Component owner, int x, int y, String message) {
        add(new JLabel(message));
        setOwner(owner);
        setTimeout(1000 * 10); // hide after 10 seconds
        setTransient(true); // disappear when any mouse/keyboard event happens
        showPopup(x, y);
    }


}
