/*
 * Builds the main toolbar from actions looked up by name on the workspace, grouped by separators,
 * plus one locally built open button whose behaviour depends on the recent-project list.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockContext;
import com.jidesoft.swing.JidePopupMenu;
import com.alravia.dbs.diagram.util.ActionToolBar;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.recent.ProjectFile;
import com.alravia.dbs.project.recent.RecentProjects;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class ApplicationBar extends ActionToolBar {

  public ApplicationBar(final Workspace workspace) {
    super("ApplicationBar");
    setInitSide(DockContext.DOCK_SIDE_NORTH);
    setInitIndex(2);
    setInitSubindex(1);
    addButton(workspace.getAction("newProjectFromDb"));
    addButton(new AbstractAction("", SwingUtils.loadIcon("open.png")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        // With no recent projects a menu would hold nothing to pick, so workspace.openProjectFile
        // is called directly instead.
        if (RecentProjects.recentProjects.isEmpty()) {
          workspace.openProjectFile();
        } else {
          JidePopupMenu jm = new JidePopupMenu();
          jm.add(workspace.getAction("openProjectFile"));
          jm.addSeparator();
          // Each recent project becomes a menu item titled with its file path that hands the file
          // to Workspace.launchFile; the list is read on each click, so the menu follows the
          // current recent projects.
          List<ProjectFile> projectFiles = RecentProjects.recentProjects;
          for (final ProjectFile projectFile : projectFiles) {
            jm.add(new AbstractAction(projectFile.file.getPath()) {
              @Override
              public void actionPerformed(ActionEvent e) {
                Workspace.launchFile(projectFile.file);
              }
            });
          }
          // The event source is cast to Component, so this action must be fired by the toolbar
          // button; the popup opens at the button's lower-right corner, (width, height) in its own
          // coordinates.
          Component on = (Component) e.getSource();
          jm.show(on, on.getWidth(), on.getHeight());
        }
      }
    });
    addButton(workspace.getAction("saveProject"));
    addButton(workspace.getAction("projectProperties"));
    addSeparator();
    addButton(workspace.getAction("print"));
    addButton(workspace.getAction("documentation"));
    addSeparator();
    addToggleButton(workspace.getAction("showDataType"));
    addToggleButton(workspace.getAction("joinedRouting"));
    addButton(workspace.getAction("zoomIn"));
    addButton(workspace.getAction("zoomOut"));
    addButton(workspace.getAction("zoomNormal"));
  }
}
