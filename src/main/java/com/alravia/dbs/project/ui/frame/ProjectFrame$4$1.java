package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.diagram.util.common.UIResourceButton;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.ui.LayoutPane;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * One-shot listener: on the first property change where the pane has tabs, it decides whether this
 * tabbed pane holds layouts.
 */
class ProjectFrame$4$1 implements PropertyChangeListener {
    final JideTabbedPane tabbedPane;
    final ProjectFrame$4 customizer;

    ProjectFrame$4$1(ProjectFrame$4 paramProjectFrame$4, JideTabbedPane paramJideTabbedPane) {
        customizer = paramProjectFrame$4;
        tabbedPane = paramJideTabbedPane;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (tabbedPane.getTabCount() > 0) {
            Component c = tabbedPane.getComponentAt(0);
            // Only a pane whose first tab is a layout frame gets the add button and close buttons;
            // the null check keeps the button from being added twice.
            if (((c instanceof DockableFrame)) && ((((DockableFrame) c).getContentPane() instanceof LayoutPane)) && (tabbedPane.getTabLeadingComponent() == null)) {
                JideButton addSchemaButton = new UIResourceButton(new ProjectFrame$4$1$1(this, null, SwingUtils.loadIcon("add_small.png")));

                addSchemaButton.setToolTipText("New Layout");
                tabbedPane.setTabLeadingComponent(addSchemaButton);
                tabbedPane.setHideOneTab(false);
                tabbedPane.setShowCloseButton(true);
                tabbedPane.setShowCloseButtonOnTab(true);
                tabbedPane.setShowCloseButtonOnSelectedTab(true);
                tabbedPane.setScrollSelectedTabOnWheel(true);
            }

            // Removed after the first check with tabs, whatever the result, so later changes to
            // the pane are not inspected again.
            tabbedPane.removePropertyChangeListener(this);
        }
    }
}
