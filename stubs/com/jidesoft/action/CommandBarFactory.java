package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Stand-in for JIDE's commercial CommandBarFactory (not on any registry): builds menus for command
 * bars.
 */
public class CommandBarFactory {

    private CommandBarFactory() {
    }

    /**
     * A menu of the installed looks and feels, the current one checked; choosing one switches to
     * it and updates every window, and the docking frames of the given frame that are not shown.
     */
    public static JMenu createLookAndFeelMenu(final Frame frame) {
        JMenu menu = new JMenu("Look and Feel");
        ButtonGroup group = new ButtonGroup();
        for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName());
            item.setSelected(info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName()));
            item.addActionListener(e -> {
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                    LookAndFeelFactory.installJideExtension();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(frame, ex.getMessage(), "Look and Feel", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                for (Window window : Window.getWindows()) {
                    SwingUtilities.updateComponentTreeUI(window);
                }
                if (frame instanceof DockableHolder) {
                    ((DockableHolder) frame).getDockingManager().updateComponentTreeUI();
                }
            });
            group.add(item);
            menu.add(item);
        }
        return menu;
    }
}
