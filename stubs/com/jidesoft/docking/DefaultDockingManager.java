/*
 * Lays frames out only by rebuilding nested split panes and tabbed panes from each frame's context
 * on every change; unlike JIDE's own manager, it offers no dragging of frames to dock, tab or
 * float them, so a frame moves only through the calls and actions shown here.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Stand-in for JIDE's commercial DefaultDockingManager (not on any registry): the DockingManager of
 * a window or panel. Its docking area goes into the content container given; every change lays the
 * area out anew from the frames' contexts. Layouts are kept in the user's preferences, one entry per
 * profile key, one line per frame (mode, side, index, size, key).
 */
public class DefaultDockingManager implements DockingManager {

    private static final Preferences LAYOUTS = Preferences.userNodeForPackage(DockingManager.class);

    private final Component owner;
    private final JPanel dockingArea = new JPanel(new BorderLayout());
    private final Workspace workspace = new Workspace();
    private final List<DockableFrame> frames = new ArrayList<>();
    private final EventListenerList listeners = new EventListenerList();
    private final Map<DockableFrame, JDialog> floatingDialogs = new HashMap<>();
    private DockableFrameFactory frameFactory;
    private PopupMenuCustomizer popupMenuCustomizer;
    private TabbedPaneCustomizer tabbedPaneCustomizer;
    private String profileKey;
    private boolean floatable = true;
    private boolean showTitleBar = true;
    private boolean showDividerGripper;
    private boolean easyTabDock;
    private int doubleClickAction = DOUBLE_CLICK_TO_MAXIMIZE;
    private int initSplitPriority = SPLIT_SOUTH_NORTH_EAST_WEST;
    private boolean showInitial = true;
    /** Set between beginLoadLayoutData and loadLayoutData: frames are registered, not laid out. */
    private boolean loading;
    /** Set while the area is rebuilt, so tab selections made on the way do not activate frames. */
    private boolean layingOut;
    private String maximizedKey;
    /** Whether the area shows a maximized frame, whose size is not the one it has docked. */
    private boolean shownMaximized;
    private DockableFrame activeFrame;

    /**
     * @param owner            the window or panel that holds the docking area
     * @param contentContainer the container the docking area is added to (in its centre when it has
     *                         a BorderLayout)
     */
    public DefaultDockingManager(Component owner, Container contentContainer) {
        this.owner = owner;
        contentContainer.add(dockingArea, contentContainer.getLayout() instanceof BorderLayout ? BorderLayout.CENTER : null);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", new FocusTracker(this));
        layoutFrames();
    }

    /**
     * Activates the frame of this manager that holds the focus owner. Holds its manager weakly, so
     * that a manager no longer used can go; the tracker then takes itself off.
     */
    private static final class FocusTracker implements PropertyChangeListener {

        private final WeakReference<DefaultDockingManager> manager;

        FocusTracker(DefaultDockingManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            DefaultDockingManager dockingManager = manager.get();
            if (dockingManager == null) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", this);
            } else {
                for (Component c = (Component) evt.getNewValue(); c != null; c = c.getParent()) {
                    if (c instanceof DockableFrame && dockingManager.frames.contains(c)) {
                        dockingManager.setActiveFrame((DockableFrame) c);
                        return;
                    }
                }
            }
        }
    }

    // ---- frames

    @Override
    public void addFrame(DockableFrame frame) {
        frame.setDockingManager(this);
        frame.getContext().resetToInit();
        frames.add(frame);
        layoutFrames();
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_ADDED, DockableFrameListener::dockableFrameAdded);
    }

    @Override
    public void removeFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null) {
            return;
        }
        if (frame == activeFrame) {
            setActiveFrame(null);
        }
        if (key.equals(maximizedKey)) {
            maximizedKey = null;
        }
        JDialog dialog = floatingDialogs.remove(frame);
        if (dialog != null) {
            dialog.dispose();
        }
        frames.remove(frame);
        detach(frame);
        layoutFrames();
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_REMOVED, DockableFrameListener::dockableFrameRemoved);
    }

    @Override
    public void removeAllFrames() {
        for (String key : getAllFrames()) {
            removeFrame(key);
        }
    }

    @Override
    public DockableFrame getFrame(String key) {
        for (DockableFrame frame : frames) {
            if (frame.getKey() != null && frame.getKey().equals(key)) {
                return frame;
            }
        }
        return null;
    }

    @Override
    public List<String> getAllFrames() {
        List<String> keys = new ArrayList<>();
        for (DockableFrame frame : frames) {
            keys.add(frame.getKey());
        }
        return keys;
    }

    @Override
    public String[] getAllVisibleFrameKeys() {
        List<String> keys = new ArrayList<>();
        for (DockableFrame frame : frames) {
            if (!frame.getContext().isHidden()) {
                keys.add(frame.getKey());
            }
        }
        return keys.toArray(new String[0]);
    }

    @Override
    public void showFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || !frame.isAvailable()) {
            return;
        }
        if (frame.getContext().isHidden()) {
            frame.getContext().setCurrentMode(DockContext.STATE_FRAMEDOCKED);
            layoutFrames();
            fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_SHOWN, DockableFrameListener::dockableFrameShown);
        }
        bringToFront(frame);
    }

    @Override
    public void hideFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.getContext().isHidden()) {
            return;
        }
        if (frame == activeFrame) {
            setActiveFrame(null);
        }
        if (key.equals(maximizedKey)) {
            maximizedKey = null;
        }
        JDialog dialog = floatingDialogs.remove(frame);
        if (dialog != null) {
            dialog.dispose();
        }
        frame.getContext().setCurrentMode(DockContext.STATE_HIDDEN);
        layoutFrames();
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_HIDDEN, DockableFrameListener::dockableFrameHidden);
    }

    @Override
    public void activateFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null) {
            return;
        }
        if (frame.getContext().isHidden()) {
            showFrame(key);
        } else {
            bringToFront(frame);
        }
        activate(frame);
    }

    @Override
    public void floatFrame(String key) {
        final DockableFrame frame = getFrame(key);
        if (frame == null || floatingDialogs.containsKey(frame)) {
            return;
        }
        Dimension size = getDockedSize(frame);
        frame.getContext().setCurrentMode(DockContext.STATE_FLOATING);
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(dockingArea), frame.getTitle());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dockFrame(frame.getKey());
            }
        });
        floatingDialogs.put(frame, dialog);
        dialog.getContentPane().add(frame);
        layoutFrames();
        dialog.setSize(size);
        dialog.setLocationRelativeTo(dockingArea);
        dialog.setVisible(true);
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_FLOATING, DockableFrameListener::dockableFrameFloating);
    }

    @Override
    public void autohideFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.getContext().getCurrentMode() == DockContext.STATE_AUTOHIDE) {
            return;
        }
        JDialog dialog = floatingDialogs.remove(frame);
        if (dialog != null) {
            dialog.dispose();
        }
        frame.getContext().setCurrentMode(DockContext.STATE_AUTOHIDE);
        layoutFrames();
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN, DockableFrameListener::dockableFrameAutohidden);
    }

    @Override
    public void dockFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.getContext().getCurrentMode() == DockContext.STATE_FRAMEDOCKED) {
            return;
        }
        JDialog dialog = floatingDialogs.remove(frame);
        frame.getContext().setCurrentMode(DockContext.STATE_FRAMEDOCKED);
        layoutFrames();
        if (dialog != null) {
            dialog.dispose();
        }
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_DOCKED, DockableFrameListener::dockableFrameDocked);
    }

    @Override
    public void maximizeFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.getContext().getCurrentMode() != DockContext.STATE_FRAMEDOCKED) {
            return;
        }
        maximizedKey = key;
        layoutFrames();
        fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED, DockableFrameListener::dockableFrameMaximized);
    }

    @Override
    public void restoreFrame() {
        DockableFrame frame = getFrame(maximizedKey);
        maximizedKey = null;
        layoutFrames();
        if (frame != null) {
            fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_RESTORED, DockableFrameListener::dockableFrameRestored);
        }
    }

    @Override
    public String getMaximizedFrameKey() {
        return maximizedKey;
    }

    @Override
    public void resetToDefault() {
        for (JDialog dialog : floatingDialogs.values()) {
            dialog.dispose();
        }
        floatingDialogs.clear();
        maximizedKey = null;
        for (DockableFrame frame : frames) {
            // out of its tabs first, so that layoutFrames does not keep its present size
            detach(frame);
            frame.getContext().resetToInit();
        }
        layoutFrames();
    }

    @Override
    public void setFrameAvailable(String key) {
        DockableFrame frame = getFrame(key);
        if (frame != null && !frame.isAvailable()) {
            frame.setAvailable(true);
            layoutFrames();
        }
    }

    private void bringToFront(DockableFrame frame) {
        if (frame.getParent() instanceof JTabbedPane) {
            ((JTabbedPane) frame.getParent()).setSelectedComponent(frame);
        } else if (floatingDialogs.containsKey(frame)) {
            floatingDialogs.get(frame).toFront();
        }
    }

    /** Makes the frame the active one and moves the focus into it, unless it is there already. */
    private void activate(DockableFrame frame) {
        setActiveFrame(frame);
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner == null || !SwingUtilities.isDescendingFrom(focusOwner, frame)) {
            Component first = frame.getFocusTraversalPolicy().getDefaultComponent(frame);
            if (first != null) {
                first.requestFocusInWindow();
            }
        }
    }

    private void setActiveFrame(DockableFrame frame) {
        if (frame == activeFrame) {
            return;
        }
        DockableFrame old = activeFrame;
        activeFrame = frame;
        if (old != null) {
            old.setActive(false);
            fireFrameEvent(old, DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED, DockableFrameListener::dockableFrameDeactivated);
        }
        if (frame != null) {
            frame.setActive(true);
            fireFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED, DockableFrameListener::dockableFrameActivated);
        }
    }

    // ---- layout

    /** Takes the frame out of the tabbed pane, layered pane or dialog that holds it. */
    private static void detach(DockableFrame frame) {
        Container parent = frame.getParent();
        if (parent != null) {
            parent.remove(frame);
            parent.repaint();
        }
    }

    /** The size of the frame's tab group while it is docked, else the size last kept, else its preferred size. */
    private static Dimension getDockedSize(DockableFrame frame) {
        Container parent = frame.getParent();
        if (parent instanceof JTabbedPane && parent.isShowing() && parent.getWidth() > 0 && parent.getHeight() > 0) {
            return parent.getSize();
        }
        Dimension kept = frame.getContext().getDockedSize();
        return kept != null ? kept : frame.getPreferredSize();
    }

    /**
     * Rebuilds the docking area: the centre frames in the workspace, each side's frames grouped by
     * index (a group is one tabbed pane, groups are split along the side), the sides split around
     * the centre in the order of the init split priority, and a strip of buttons on each side that
     * has auto-hidden frames. A maximized frame fills the area alone.
     */
    private void layoutFrames() {
        if (loading) {
            return;
        }
        layingOut = true;
        try {
            Set<DockableFrame> selected = new HashSet<>();
            for (DockableFrame frame : frames) {
                if (!shownMaximized) {
                    frame.getContext().setDockedSize(getDockedSize(frame));
                }
                if (frame.getParent() instanceof JTabbedPane && ((JTabbedPane) frame.getParent()).getSelectedComponent() == frame) {
                    selected.add(frame);
                }
            }
            for (DockableFrame frame : frames) {
                if (!floatingDialogs.containsKey(frame)) {
                    detach(frame);
                }
            }
            dockingArea.removeAll();
            workspace.removeAll();

            DockableFrame maximized = getFrame(maximizedKey);
            shownMaximized = maximized != null;
            List<DockableFrame> center = new ArrayList<>();
            Map<Integer, TreeMap<Integer, List<DockableFrame>>> sides = new HashMap<>();
            Map<Integer, List<DockableFrame>> autohidden = new HashMap<>();
            for (DockableFrame frame : frames) {
                frame.updateTitleBar();
                DockContext context = frame.getContext();
                if (!frame.isAvailable() || (maximized != null && frame != maximized)) {
                    continue;
                }
                if (context.getCurrentMode() == DockContext.STATE_FRAMEDOCKED) {
                    if (context.getCurrentDockSide() == DockContext.DOCK_SIDE_CENTER || frame == maximized) {
                        center.add(frame);
                    } else {
                        sides.computeIfAbsent(context.getCurrentDockSide(), side -> new TreeMap<>())
                                .computeIfAbsent(context.getCurrentIndex(), index -> new ArrayList<>()).add(frame);
                    }
                } else if (context.getCurrentMode() == DockContext.STATE_AUTOHIDE) {
                    autohidden.computeIfAbsent(context.getCurrentDockSide(), side -> new ArrayList<>()).add(frame);
                }
            }

            Component core = workspace;
            if (!center.isEmpty()) {
                JComponent tabs = createTabs(center, selected, false);
                if (workspace.isAcceptDockableFrame()) {
                    workspace.add(tabs, BorderLayout.CENTER);
                } else {
                    core = tabs;
                }
            }
            int[] order = initSplitPriority == SPLIT_EAST_WEST_SOUTH_NORTH
                    ? new int[]{DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH, DockContext.DOCK_SIDE_WEST, DockContext.DOCK_SIDE_EAST}
                    : new int[]{DockContext.DOCK_SIDE_WEST, DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH};
            for (int side : order) {
                TreeMap<Integer, List<DockableFrame>> groups = sides.get(side);
                if (groups != null) {
                    core = wrapWithSide(side, createSide(side, groups, selected), core);
                }
            }
            dockingArea.add(core, BorderLayout.CENTER);
            for (Map.Entry<Integer, List<DockableFrame>> entry : autohidden.entrySet()) {
                dockingArea.add(createAutohideStrip(entry.getKey(), entry.getValue()), DockContext.toBorderConstraint(entry.getKey()));
            }
            dockingArea.revalidate();
            dockingArea.repaint();
        } finally {
            layingOut = false;
        }
        for (DockableFrame frame : new ArrayList<>(frames)) {
            if (frame.getContext().getCurrentMode() == DockContext.STATE_FLOATING && !floatingDialogs.containsKey(frame)) {
                floatFrame(frame.getKey());
            }
        }
    }

    private static boolean isHorizontalSide(int side) {
        return side == DockContext.DOCK_SIDE_NORTH || side == DockContext.DOCK_SIDE_SOUTH;
    }

    /**
     * A split pane that, the first time it is laid out with a size, puts its divider so that the
     * fixed part (the first or the second component) has its preferred size; the resize weight
     * then shares later changes of size.
     */
    private final class DockSplitPane extends JSplitPane {

        private final boolean firstFixed;
        private boolean placed;

        DockSplitPane(int orientation, Component first, Component second, boolean firstFixed, double resizeWeight) {
            super(orientation, true, first, second);
            this.firstFixed = firstFixed;
            setResizeWeight(resizeWeight);
            setOneTouchExpandable(showDividerGripper);
            setBorder(null);
        }

        @Override
        public void doLayout() {
            boolean horizontal = getOrientation() == HORIZONTAL_SPLIT;
            int total = horizontal ? getWidth() : getHeight();
            if (!placed && total > 0) {
                placed = true;
                Dimension fixed = (firstFixed ? getLeftComponent() : getRightComponent()).getPreferredSize();
                int size = horizontal ? fixed.width : fixed.height;
                setDividerLocation(Math.max(0, firstFixed ? size : total - size - getDividerSize()));
            }
            super.doLayout();
        }
    }

    /** The groups of one side, in index order, split along the side. */
    private Component createSide(int side, TreeMap<Integer, List<DockableFrame>> groups, Set<DockableFrame> selected) {
        List<Component> parts = new ArrayList<>();
        for (List<DockableFrame> group : groups.values()) {
            parts.add(createTabs(group, selected, true));
        }
        int orientation = isHorizontalSide(side) ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
        Component result = parts.get(parts.size() - 1);
        for (int i = parts.size() - 2; i >= 0; i--) {
            result = new DockSplitPane(orientation, parts.get(i), result, true, 0.5);
        }
        return result;
    }

    /** Splits the side's frames off the core; the core takes what the side does not need. */
    private Component wrapWithSide(int side, Component sidePart, Component core) {
        switch (side) {
            case DockContext.DOCK_SIDE_NORTH:
                return new DockSplitPane(JSplitPane.VERTICAL_SPLIT, sidePart, core, true, 0);
            case DockContext.DOCK_SIDE_SOUTH:
                return new DockSplitPane(JSplitPane.VERTICAL_SPLIT, core, sidePart, false, 1);
            case DockContext.DOCK_SIDE_EAST:
                return new DockSplitPane(JSplitPane.HORIZONTAL_SPLIT, core, sidePart, false, 1);
            default:
                return new DockSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidePart, core, true, 0);
        }
    }

    /** The tabbed pane the manager makes for a group; it tells its listeners when its tabs are in. */
    private static final class DockTabbedPane extends JideTabbedPane {

        void fireFramesChanged() {
            firePropertyChange("dockableFrames", false, true);
        }
    }

    private JComponent createTabs(List<DockableFrame> group, Set<DockableFrame> selected, boolean keepSize) {
        final DockTabbedPane tabs = new DockTabbedPane();
        tabs.setHideOneTab(true);
        for (DockableFrame frame : group) {
            tabs.addTab(frame.getTabTitle(), frame.getFrameIcon(), frame);
        }
        for (DockableFrame frame : group) {
            if (selected.contains(frame)) {
                tabs.setSelectedComponent(frame);
            }
        }
        if (group.contains(activeFrame)) {
            tabs.setSelectedComponent(activeFrame);
        }
        if (keepSize) {
            tabs.setPreferredSize(group.get(0).getContext().getDockedSize());
        }
        tabs.setCloseAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Component frame = e.getSource() instanceof DockableFrame ? (Component) e.getSource() : tabs.getSelectedComponent();
                if (frame instanceof DockableFrame) {
                    ((DockableFrame) frame).getCloseAction().actionPerformed(e);
                }
            }
        });
        tabs.addChangeListener(e -> {
            if (!layingOut && tabs.getSelectedComponent() instanceof DockableFrame) {
                activate((DockableFrame) tabs.getSelectedComponent());
            }
        });
        tabs.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = tabs.indexAtLocation(e.getX(), e.getY());
                if (index >= 0) {
                    frameMouseEvent((DockableFrame) tabs.getComponentAt(index), e, true);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mousePressed(e);
            }
        });
        if (tabbedPaneCustomizer != null) {
            tabbedPaneCustomizer.customize(tabs);
        }
        tabs.fireFramesChanged();
        return tabs;
    }

    private JComponent createAutohideStrip(final int side, List<DockableFrame> list) {
        final JToolBar strip = new JToolBar(isHorizontalSide(side) ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
        strip.setFloatable(false);
        for (final DockableFrame frame : list) {
            JToggleButton button = new JToggleButton(frame.getTabTitle(), frame.getFrameIcon());
            button.setFocusable(false);
            button.addActionListener(e -> toggleAutohidePopup(frame, side, strip));
            strip.add(button);
        }
        return strip;
    }

    /** Slides an auto-hidden frame out over the layout beside its strip, or back in. */
    private void toggleAutohidePopup(DockableFrame frame, int side, Component strip) {
        if (frame.getParent() instanceof JLayeredPane) {
            detach(frame);
            return;
        }
        JLayeredPane layeredPane = SwingUtilities.getRootPane(dockingArea).getLayeredPane();
        Rectangle area = SwingUtilities.convertRectangle(dockingArea, new Rectangle(dockingArea.getSize()), layeredPane);
        Dimension size = getDockedSize(frame);
        Rectangle bounds;
        switch (side) {
            case DockContext.DOCK_SIDE_NORTH:
                bounds = new Rectangle(area.x, area.y + strip.getHeight(), area.width, size.height);
                break;
            case DockContext.DOCK_SIDE_SOUTH:
                bounds = new Rectangle(area.x, area.y + area.height - strip.getHeight() - size.height, area.width, size.height);
                break;
            case DockContext.DOCK_SIDE_EAST:
                bounds = new Rectangle(area.x + area.width - strip.getWidth() - size.width, area.y, size.width, area.height);
                break;
            default:
                bounds = new Rectangle(area.x + strip.getWidth(), area.y, size.width, area.height);
                break;
        }
        frame.setBounds(bounds);
        layeredPane.add(frame, JLayeredPane.PALETTE_LAYER);
        frame.revalidate();
        layeredPane.repaint();
        activate(frame);
    }

    /** Mouse on a frame's tab or title bar: the context menu, activation, and the double-click action. */
    void frameMouseEvent(DockableFrame frame, MouseEvent e, boolean onTab) {
        if (e.isPopupTrigger()) {
            showPopupMenu(frame, e.getComponent(), e.getX(), e.getY(), onTab);
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e)) {
            activate(frame);
            if (e.getClickCount() == 2) {
                if (doubleClickAction == DOUBLE_CLICK_TO_MAXIMIZE) {
                    frame.getMaximizeAction().actionPerformed(null);
                } else if (doubleClickAction == DOUBLE_CLICK_TO_FLOAT && floatable) {
                    frame.getFloatingAction().actionPerformed(null);
                }
            }
        }
    }

    /** The default entries of the frame's available buttons, changed by the popup menu customizer. */
    private void showPopupMenu(DockableFrame frame, Component invoker, int x, int y, boolean onTab) {
        JPopupMenu popup = new JPopupMenu();
        if (frame.isButtonAvailable(DockableFrame.BUTTON_FLOATING) && floatable) {
            popup.add(frame.getFloatingAction());
        }
        if (frame.isButtonAvailable(DockableFrame.BUTTON_AUTOHIDE)) {
            popup.add(frame.getAutohideAction());
        }
        if (frame.isButtonAvailable(DockableFrame.BUTTON_MAXIMIZE)) {
            popup.add(frame.getMaximizeAction());
        }
        if (frame.isButtonAvailable(DockableFrame.BUTTON_CLOSE)) {
            popup.add(frame.getCloseAction());
        }
        if (popupMenuCustomizer != null) {
            popupMenuCustomizer.customizePopupMenu(popup, this, frame, onTab);
        }
        if (popup.getComponentCount() > 0) {
            popup.show(invoker, x, y);
        }
    }

    @Override
    public void showInitial() {
        layoutFrames();
        if (owner instanceof Window && !owner.isVisible()) {
            Window window = (Window) owner;
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                window.pack();
            }
            window.setVisible(true);
        }
    }

    @Override
    public void updateComponentTreeUI() {
        SwingUtilities.updateComponentTreeUI(dockingArea);
        for (DockableFrame frame : frames) {
            SwingUtilities.updateComponentTreeUI(frame);
        }
    }

    // ---- layout persistence

    @Override
    public String getProfileKey() {
        return profileKey;
    }

    @Override
    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    @Override
    public void beginLoadLayoutData() {
        loading = true;
    }

    @Override
    public void loadLayoutData() {
        loadLayoutDataFrom(profileKey);
    }

    /**
     * Puts each frame named in the kept layout back in its kept mode, side, index and size, asking
     * the frame factory for frames the manager does not have; those come first, in the kept order.
     * Frames the layout does not name keep their init state.
     */
    @Override
    public void loadLayoutDataFrom(String layoutName) {
        String data = LAYOUTS.get(toPreferencesKey(layoutName), null);
        loading = true;
        if (data != null) {
            List<DockableFrame> restored = new ArrayList<>();
            for (String line : data.split("\n")) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] field = line.split("\t", 6);
                DockableFrame frame = getFrame(field[5]);
                if (frame == null && frameFactory != null) {
                    frame = frameFactory.create(field[5]);
                    if (frame != null) {
                        addFrame(frame);
                    }
                }
                if (frame != null && !restored.contains(frame)) {
                    DockContext context = frame.getContext();
                    context.setCurrentMode(Integer.parseInt(field[0]));
                    context.setCurrentDockSide(Integer.parseInt(field[1]));
                    context.setCurrentIndex(Integer.parseInt(field[2]));
                    context.setDockedSize(new Dimension(Integer.parseInt(field[3]), Integer.parseInt(field[4])));
                    restored.add(frame);
                }
            }
            frames.removeAll(restored);
            frames.addAll(0, restored);
        }
        loading = false;
        if (showInitial) {
            layoutFrames();
        }
    }

    @Override
    public void saveLayoutData() {
        saveLayoutDataAs(profileKey);
    }

    @Override
    public void saveLayoutDataAs(String layoutName) {
        StringBuilder data = new StringBuilder();
        for (DockableFrame frame : frames) {
            DockContext context = frame.getContext();
            Dimension size = shownMaximized && context.getDockedSize() != null ? context.getDockedSize() : getDockedSize(frame);
            data.append(context.getCurrentMode()).append('\t').append(context.getCurrentDockSide()).append('\t')
                    .append(context.getCurrentIndex()).append('\t').append(size.width).append('\t').append(size.height)
                    .append('\t').append(frame.getKey()).append('\n');
        }
        LAYOUTS.put(toPreferencesKey(layoutName), data.toString());
    }

    /** Preferences keys are limited in length; a longer name is cut and made unique by its hash. */
    private static String toPreferencesKey(String layoutName) {
        String key = layoutName != null ? layoutName : "default";
        return key.length() <= Preferences.MAX_KEY_LENGTH ? key : key.substring(0, 60) + "#" + Integer.toHexString(key.hashCode());
    }

    // ---- settings, factory, customizers and listeners

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public void setDockableFrameFactory(DockableFrameFactory factory) {
        this.frameFactory = factory;
    }

    @Override
    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        this.popupMenuCustomizer = customizer;
    }

    @Override
    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        this.tabbedPaneCustomizer = customizer;
        layoutFrames();
    }

    @Override
    public void addDockableFrameListener(DockableFrameListener listener) {
        listeners.add(DockableFrameListener.class, listener);
    }

    @Override
    public void removeDockableFrameListener(DockableFrameListener listener) {
        listeners.remove(DockableFrameListener.class, listener);
    }

    private void fireFrameEvent(DockableFrame frame, int id, BiConsumer<DockableFrameListener, DockableFrameEvent> call) {
        DockableFrameEvent event = new DockableFrameEvent(frame, id);
        for (DockableFrameListener listener : listeners.getListeners(DockableFrameListener.class)) {
            call.accept(listener, event);
        }
    }

    @Override
    public boolean isFloatable() {
        return floatable;
    }

    @Override
    public void setFloatable(boolean floatable) {
        this.floatable = floatable;
        layoutFrames();
    }

    @Override
    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    @Override
    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
        layoutFrames();
    }

    @Override
    public void setShowDividerGripper(boolean showDividerGripper) {
        this.showDividerGripper = showDividerGripper;
        layoutFrames();
    }

    @Override
    public boolean isEasyTabDock() {
        return easyTabDock;
    }

    @Override
    public void setEasyTabDock(boolean easyTabDock) {
        // Only stored: nothing in this class reads it and frames cannot be dragged here, so it
        // changes no behaviour, unlike JIDE, where it makes it easier to drop a dragged frame onto
        // another frame's tabs.
        this.easyTabDock = easyTabDock;
    }

    @Override
    public int getDoubleClickAction() {
        return doubleClickAction;
    }

    @Override
    public void setDoubleClickAction(int doubleClickAction) {
        this.doubleClickAction = doubleClickAction;
    }

    @Override
    public int getInitSplitPriority() {
        return initSplitPriority;
    }

    @Override
    public void setInitSplitPriority(int initSplitPriority) {
        this.initSplitPriority = initSplitPriority;
        layoutFrames();
    }

    @Override
    public void setShowInitial(boolean showInitial) {
        this.showInitial = showInitial;
    }
}
