package com.jidesoft.action;

import com.jidesoft.docking.DockContext;

import javax.swing.JToolBar;

/**
 * Stand-in for JIDE's commercial CommandBar (not on any registry): a tool bar placed by its
 * window's DockableBarManager, by init side (the DockContext side constants), index (the row on
 * that side) and subindex (the order within the row); a stretched bar takes the rest of its row.
 */
public class CommandBar extends JToolBar {

    private int initSide = DockContext.DOCK_SIDE_NORTH;
    private int initIndex;
    private int initSubindex;
    private boolean stretch;
    private boolean hidable = true;

    public CommandBar(String key) {
        super(key);
        setName(key);
        setFloatable(false);
        setRollover(true);
    }

    /** The bar's key, which is its name. */
    public String getKey() {
        return getName();
    }

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public int getInitSubindex() {
        return initSubindex;
    }

    public void setInitSubindex(int initSubindex) {
        this.initSubindex = initSubindex;
    }

    public boolean isStretch() {
        return stretch;
    }

    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    /** Whether the user may hide the bar; bars are not hidden by the user here. */
    public boolean isHidable() {
        return hidable;
    }

    public void setHidable(boolean hidable) {
        this.hidable = hidable;
    }
}
