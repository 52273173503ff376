package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * Stand-in for JIDE's commercial DockableFrame (not on any registry): a panel docked by a
 * DockingManager under its key, with a title bar (icon, title and the buttons it makes available)
 * above its content pane. Components added to the frame go into the content pane. Its close,
 * auto-hide, floating and maximize actions work through its docking manager.
 */
public class DockableFrame extends JPanel {

    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_AUTOHIDE = 2;
    public static final int BUTTON_FLOATING = 4;
    public static final int BUTTON_MAXIMIZE = 8;

    /** Closing hides the frame. */
    public static final int CLOSE_ACTION_TO_HIDE = 0;
    /** Closing removes the frame from its docking manager. */
    public static final int CLOSE_ACTION_TO_REMOVE = 1;

    private String key;
    private String title;
    private String tabTitle;
    private Icon frameIcon;
    private final DockContext context = new DockContext();
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel();
    private final JPanel titleButtons = new JPanel();
    private final JPanel contentHolder = new JPanel(new BorderLayout());
    private Container contentPane = new JPanel(new BorderLayout());
    private boolean showTitleBar = true;
    private int availableButtons = BUTTON_CLOSE | BUTTON_AUTOHIDE | BUTTON_FLOATING | BUTTON_MAXIMIZE;
    private int defaultCloseAction = CLOSE_ACTION_TO_HIDE;
    private boolean tabDockAllowed = true;
    private boolean active;
    private boolean available = true;
    private DockingManager dockingManager;
    /** True while the frame adds its own parts; any other add goes to the content pane. */
    private boolean addingParts;

    public DockableFrame(String key) {
        this(key, null);
    }

    public DockableFrame(String key, Icon frameIcon) {
        super(new BorderLayout());
        this.key = key;
        this.title = key;
        this.frameIcon = frameIcon;
        titleLabel.setText(key);
        titleLabel.setIcon(frameIcon);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        titleButtons.setLayout(new BoxLayout(titleButtons, BoxLayout.X_AXIS));
        titleButtons.setOpaque(false);
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.add(titleButtons, BorderLayout.EAST);
        titleBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (dockingManager != null) {
                    ((DefaultDockingManager) dockingManager).frameMouseEvent(DockableFrame.this, e, false);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mousePressed(e);
            }
        });
        contentHolder.add(contentPane, BorderLayout.CENTER);
        addingParts = true;
        add(titleBar, BorderLayout.NORTH);
        add(contentHolder, BorderLayout.CENTER);
        addingParts = false;
        // lets the docking manager find the first component to focus inside the frame
        setFocusTraversalPolicyProvider(true);
        setActive(false);
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (addingParts) {
            super.addImpl(comp, constraints, index);
        } else {
            contentPane.add(comp, constraints, index);
        }
    }

    public Container getContentPane() {
        return contentPane;
    }

    public void setContentPane(Container contentPane) {
        contentHolder.remove(this.contentPane);
        this.contentPane = contentPane;
        contentHolder.add(contentPane, BorderLayout.CENTER);
        contentHolder.revalidate();
        contentHolder.repaint();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleLabel.setText(title);
        updateTab();
    }

    /** The text of the frame's tab; the title when none was set. */
    public String getTabTitle() {
        return tabTitle != null ? tabTitle : title;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
        updateTab();
    }

    public Icon getFrameIcon() {
        return frameIcon;
    }

    public void setFrameIcon(Icon frameIcon) {
        this.frameIcon = frameIcon;
        titleLabel.setIcon(frameIcon);
        updateTab();
    }

    private void updateTab() {
        if (getParent() instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) getParent();
            int index = tabs.indexOfComponent(this);
            tabs.setTitleAt(index, getTabTitle());
            tabs.setIconAt(index, frameIcon);
        }
    }

    public DockContext getContext() {
        return context;
    }

    public int getInitSide() {
        return context.getInitSide();
    }

    public void setInitSide(int initSide) {
        context.setInitSide(initSide);
    }

    public int getInitIndex() {
        return context.getInitIndex();
    }

    public void setInitIndex(int initIndex) {
        context.setInitIndex(initIndex);
    }

    public int getInitMode() {
        return context.getInitMode();
    }

    public void setInitMode(int initMode) {
        context.setInitMode(initMode);
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
        updateTitleBar();
    }

    /** A mask of the BUTTON_ constants: the buttons of the title bar and the entries of the default menu. */
    public int getAvailableButtons() {
        return availableButtons;
    }

    public void setAvailableButtons(int availableButtons) {
        this.availableButtons = availableButtons;
        updateTitleBar();
    }

    public boolean isButtonAvailable(int button) {
        return (availableButtons & button) != 0;
    }

    /** CLOSE_ACTION_TO_HIDE or CLOSE_ACTION_TO_REMOVE. */
    public int getDefaultCloseAction() {
        return defaultCloseAction;
    }

    public void setDefaultCloseAction(int defaultCloseAction) {
        this.defaultCloseAction = defaultCloseAction;
    }

    /** Whether another frame may join this frame's tabs. */
    public boolean isTabDockAllowed() {
        return tabDockAllowed;
    }

    public void setTabDockAllowed(boolean tabDockAllowed) {
        this.tabDockAllowed = tabDockAllowed;
    }

    public boolean isActive() {
        return active;
    }

    /** An active frame has its title bar in the selection colours. */
    void setActive(boolean active) {
        this.active = active;
        titleBar.setOpaque(active);
        titleBar.setBackground(new Color(UIManager.getColor("textHighlight").getRGB()));
        titleLabel.setForeground(new Color(UIManager.getColor(active ? "textHighlightText" : "Label.foreground").getRGB()));
        titleBar.repaint();
    }

    /** An unavailable frame is left out of the layout. */
    public boolean isAvailable() {
        return available;
    }

    void setAvailable(boolean available) {
        this.available = available;
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    void setDockingManager(DockingManager dockingManager) {
        this.dockingManager = dockingManager;
        updateTitleBar();
    }

    /** Asked before the user's close hides the frame; true keeps it. */
    public boolean shouldVetoHiding() {
        return false;
    }

    /** Asked before the user's close removes the frame; true keeps it. */
    public boolean shouldVetoRemoving() {
        return false;
    }

    /** Hides or removes the frame, as its default close action says, unless the frame vetoes it. */
    public Action getCloseAction() {
        return new FrameAction("Close", new TitleIcon(BUTTON_CLOSE, false)) {
            @Override
            void run() {
                if (defaultCloseAction == CLOSE_ACTION_TO_REMOVE) {
                    if (!shouldVetoRemoving()) {
                        dockingManager.removeFrame(key);
                    }
                } else if (!shouldVetoHiding()) {
                    dockingManager.hideFrame(key);
                }
            }
        };
    }

    /** Auto-hides the frame, or docks it back when it is auto-hidden. */
    public Action getAutohideAction() {
        final boolean autohidden = context.getCurrentMode() == DockContext.STATE_AUTOHIDE;
        return new FrameAction(autohidden ? "Dock" : "Autohide", new TitleIcon(BUTTON_AUTOHIDE, autohidden)) {
            @Override
            void run() {
                if (autohidden) {
                    dockingManager.dockFrame(key);
                } else {
                    dockingManager.autohideFrame(key);
                }
            }
        };
    }

    /** Floats the frame off, or docks it back when it floats. */
    public Action getFloatingAction() {
        final boolean floating = context.getCurrentMode() == DockContext.STATE_FLOATING;
        return new FrameAction(floating ? "Dock" : "Floating", new TitleIcon(BUTTON_FLOATING, floating)) {
            @Override
            void run() {
                if (floating) {
                    dockingManager.dockFrame(key);
                } else {
                    dockingManager.floatFrame(key);
                }
            }
        };
    }

    /** Maximizes the frame, or restores the layout when it is maximized. */
    public Action getMaximizeAction() {
        final boolean maximized = dockingManager != null && key.equals(dockingManager.getMaximizedFrameKey());
        return new FrameAction(maximized ? "Restore" : "Maximize", new TitleIcon(BUTTON_MAXIMIZE, maximized)) {
            @Override
            void run() {
                if (maximized) {
                    dockingManager.restoreFrame();
                } else {
                    dockingManager.maximizeFrame(key);
                }
            }
        };
    }

    /** Shows the title bar when both the frame and its docking manager want it, with the available buttons. */
    void updateTitleBar() {
        titleBar.setVisible(showTitleBar && (dockingManager == null || dockingManager.isShowTitleBar()));
        titleButtons.removeAll();
        if (dockingManager != null) {
            if (isButtonAvailable(BUTTON_FLOATING) && dockingManager.isFloatable()) {
                titleButtons.add(createTitleButton(getFloatingAction()));
            }
            if (isButtonAvailable(BUTTON_AUTOHIDE) && context.getCurrentMode() != DockContext.STATE_FLOATING) {
                titleButtons.add(createTitleButton(getAutohideAction()));
            }
            if (isButtonAvailable(BUTTON_MAXIMIZE) && context.getCurrentMode() == DockContext.STATE_FRAMEDOCKED) {
                titleButtons.add(createTitleButton(getMaximizeAction()));
            }
            if (isButtonAvailable(BUTTON_CLOSE)) {
                titleButtons.add(createTitleButton(getCloseAction()));
            }
            titleButtons.add(Box.createHorizontalStrut(2));
        }
        titleBar.revalidate();
        titleBar.repaint();
    }

    private static JButton createTitleButton(Action action) {
        JButton button = new JButton(action);
        button.setToolTipText((String) action.getValue(Action.NAME));
        button.setText(null);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return button;
    }

    /** An action on this frame that does nothing while the frame has no docking manager. */
    private abstract class FrameAction extends AbstractAction {

        FrameAction(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (dockingManager != null) {
                run();
            }
        }

        abstract void run();
    }

    /** The small glyphs of the title bar buttons, drawn in the button's text colour. */
    private static final class TitleIcon implements Icon {

        private final int button;
        private final boolean undo;

        TitleIcon(int button, boolean undo) {
            this.button = button;
            this.undo = undo;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getForeground());
            switch (button) {
                case BUTTON_CLOSE:
                    g.drawLine(x + 1, y + 1, x + 8, y + 8);
                    g.drawLine(x + 8, y + 1, x + 1, y + 8);
                    break;
                case BUTTON_MAXIMIZE:
                    if (undo) {
                        g.drawRect(x + 3, y + 1, 5, 5);
                        g.drawRect(x + 1, y + 3, 5, 5);
                    } else {
                        g.drawRect(x + 1, y + 1, 7, 7);
                        g.drawLine(x + 1, y + 2, x + 8, y + 2);
                    }
                    break;
                case BUTTON_AUTOHIDE:
                    if (undo) {
                        g.drawRect(x + 1, y + 3, 5, 3);
                        g.drawLine(x + 6, y + 4, x + 8, y + 4);
                        g.drawLine(x + 1, y + 1, x + 1, y + 8);
                    } else {
                        g.drawRect(x + 3, y + 1, 3, 5);
                        g.drawLine(x + 1, y + 6, x + 8, y + 6);
                        g.drawLine(x + 4, y + 6, x + 4, y + 8);
                    }
                    break;
                default:
                    g.drawRect(x + 1, y + 2, 7, 6);
                    g.fillRect(x + 1, y + 2, 7, 2);
                    break;
            }
        }

        @Override
        public int getIconWidth() {
            return 10;
        }

        @Override
        public int getIconHeight() {
            return 10;
        }
    }
}
