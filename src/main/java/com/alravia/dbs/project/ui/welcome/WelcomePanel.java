/*
 * Builds the start screen: a banner image above a scrollable grid of ActionTiles under "Get
 * started" and "Documentation" headings. Each tile is bound to one of the @Action methods below
 * through getAction, which asks the Workspace's application context for this object's action map.
 * The workspace field is assigned before any tile is created, since getAction reads it. Most
 * handlers just forward to Workspace. reopenProject builds a popup of recent projects, and
 * videoTutorial opens a web page in the system browser.
 */
package com.alravia.dbs.project.ui.welcome;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.recent.ProjectFile;
import com.alravia.dbs.project.recent.RecentProjects;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;

public class WelcomePanel extends JPanel {

    final Workspace workspace;
    private final ActionTile reopenPanel;

    public WelcomePanel(final Workspace workspace){
        // layout sizes: -1.0 fills the remaining space, -2.0 uses the preferred size
        super(new PaddedTableLayout(20, 20, new double[][]{{-1.0}, {-2.0, -1.0}}));
        this.workspace = workspace;

        final JLabel label = new JLabel(SwingUtils.loadIcon("welcome/welcome.png"));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setOpaque(true);
        label.setBackground(new Color(0xDBDDE2));
        add(label, "0,0,f,f");
        setBorder(BorderFactory.createEmptyBorder(20,20,20,20));


        // Five columns and ten rows alternate stretchable gaps with preferred-size cells, so
        // headings and tiles sit at odd indices (columns 1 and 3, rows 1, 3, 5 and 7) with even
        // spacing around them.
        final JPanel panel = new JPanel(new PaddedTableLayout(3, 3, new double[][]{
                {-1.0, -2.0, -1.0, -2.0, -1.0},
                {-1.0, -2.0, -1.0, -2.0, -1.0, -2.0, -1.0, -2.0, -1.0, -1.0}}));
        panel.setBackground(new Color(0xD2D5E2));
        panel.add(new JLabel("<html><h2 style='color:#2f4360'>Get started"), "1,1,c,c");
        panel.add(new ActionTile(this, getAction("newProjectFromDb")), "1,3,l,c");
        // The reopen tile is kept in a field because reopenProject shows its popup under this
        // tile's link button.
        panel.add(reopenPanel = new ActionTile(this, getAction("reopenProject")), "1,5,l,c");
        panel.add(new ActionTile(this, getAction("openSqlFile")), "1,7,l,c");
        panel.add(new JLabel("<html><h2 style='color:#2f4360'>Documentation"), "3,1,c,c");
        panel.add(new ActionTile(this, getAction("openSampleProjects")), "3,3,l,c");
        panel.add(new ActionTile(this, getAction("videoTutorial")), "3,5,l,c");
        panel.add(new ActionTile(this, getAction("documentation")), "3,7,l,c");

        final JScrollPane pane = new JScrollPane(panel);
        pane.setViewportBorder(BorderFactory.createEmptyBorder());
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, "0,1,f,f");
    }


    /**
     * With no recent projects it goes straight to the file chooser. Otherwise it fills a popup
     * with a "Choose Project File..." entry, a separator and one "Reopen <path>" entry per recent
     * project, in list order.
     */
    @Action
    public void reopenProject() {
        Logger.logInfo("WIZARD: reopen project");
        JPopupMenu menu = new JPopupMenu();
        if ( RecentProjects.recentProjects.isEmpty()){
            workspace.openProjectFile();
        } else {
            menu.add(new JMenuItem(new AbstractAction("Choose Project File...", SwingUtils.loadIcon("open.png")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    workspace.openProjectFile();
                }
            }));
            menu.addSeparator();
            // projectFile is final, so each anonymous action keeps the file of its own entry.
            for( final ProjectFile projectFile : (List<ProjectFile>) RecentProjects.recentProjects ){
                menu.add(new JMenuItem(new AbstractAction("Reopen " + projectFile.file.getPath() ) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Workspace.launchFile(projectFile.file);
                    }
                }));
            }
        }
        // The popup opens at the top-left corner of the reopen tile's link button.
        menu.show(reopenPanel.textButton, 0,0);
    }


    @Action
    public void openSqlFile() {
        workspace.newProjectFromSqlFile();
    }


    @Action
    public void openSampleProjects() {
        workspace.openSampleProject();
    }


    @Action
    public void documentation() {
        workspace.help();
    }


    /**
     * Desktop.getDesktop and browse can throw, for example when desktop browsing is unsupported.
     * Any exception is logged and shown in an error dialog. Either way, the main frame is then
     * sent to the back.
     */
    @Action
    public void videoTutorial(){
        Logger.logInfo("WIZARD: show web screencasts");
        try {
            Desktop.getDesktop().browse(new URI("http://www.product.example/videos.html"));
        } catch (Exception e) {
            Logger.logErrorThrowable(e);
            JOptionPane.showMessageDialog(this, e, "Error", JOptionPane.ERROR_MESSAGE);
        }
        workspace.getFrame().toBack();
    }

    @Action
    public void newProjectFromDb() {
        workspace.newProjectFromDb();
    }

    public javax.swing.Action getAction(String actionName){
        return workspace.getContext().getActionMap(this).get(actionName);
    }

}
