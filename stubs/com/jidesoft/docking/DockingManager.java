package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import java.util.List;

/**
 * Stand-in for JIDE's commercial DockingManager (not on any registry): holds a window's or panel's
 * DockableFrames by key and lays out those that are docked, by init side and index (frames of one
 * side and index share tabs, the sides are split panes around the centre). It shows, hides,
 * activates, floats off, auto-hides, maximizes and removes frames, keeps the layout under a
 * profile key, and calls the frame factory, the customizers and the listeners set on it.
 */
public interface DockingManager extends LayoutPersistence {

    /** Double click on a tab or title bar floats the frame off. */
    int DOUBLE_CLICK_TO_FLOAT = 0;
    /** Double click on a tab or title bar maximizes the frame, or restores it. */
    int DOUBLE_CLICK_TO_MAXIMIZE = 1;
    int DOUBLE_CLICK_NONE = 2;

    /** North and south frames span the whole width; east and west lie between them. */
    int SPLIT_SOUTH_NORTH_EAST_WEST = 0;
    /** East and west frames span the whole height; north and south lie between them. */
    int SPLIT_EAST_WEST_SOUTH_NORTH = 1;

    /** Adjusts each tabbed pane the manager makes for a group of frames, after its tabs are added. */
    interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    void addFrame(DockableFrame frame);

    void removeFrame(String key);

    void removeAllFrames();

    /** The frame with this key, or null. */
    DockableFrame getFrame(String key);

    /** The keys of all frames, hidden ones included, as a new list. */
    List<String> getAllFrames();

    /** The keys of the frames that are not hidden, as a new array. */
    String[] getAllVisibleFrameKeys();

    void showFrame(String key);

    void hideFrame(String key);

    /** Shows the frame, brings its tab to the front and gives it the focus. */
    void activateFrame(String key);

    void floatFrame(String key);

    void autohideFrame(String key);

    /** Docks a floating or auto-hidden frame back into the layout. */
    void dockFrame(String key);

    void maximizeFrame(String key);

    void restoreFrame();

    /** The key of the maximized frame, or null. */
    String getMaximizedFrameKey();

    /** Puts every frame back to its init side, index and mode, at its preferred size. */
    void resetToDefault();

    void setFrameAvailable(String key);

    Workspace getWorkspace();

    void setDockableFrameFactory(DockableFrameFactory factory);

    void setPopupMenuCustomizer(PopupMenuCustomizer customizer);

    void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer);

    void addDockableFrameListener(DockableFrameListener listener);

    void removeDockableFrameListener(DockableFrameListener listener);

    boolean isFloatable();

    void setFloatable(boolean floatable);

    boolean isShowTitleBar();

    void setShowTitleBar(boolean showTitleBar);

    void setShowDividerGripper(boolean showDividerGripper);

    /** Whether a frame dragged onto another one joins its tabs easily; frames are not dragged here. */
    boolean isEasyTabDock();

    void setEasyTabDock(boolean easyTabDock);

    int getDoubleClickAction();

    void setDoubleClickAction(int doubleClickAction);

    int getInitSplitPriority();

    void setInitSplitPriority(int initSplitPriority);

    /** Whether loadLayoutData lays the frames out at once; otherwise showInitial does. */
    void setShowInitial(boolean showInitial);

    /** Lays the frames out and shows the window that holds them. */
    void showInitial();

    /** Updates the look of all frames, the hidden ones too. */
    void updateComponentTreeUI();
}
