/*
 * Starts the application. A static initializer loads the JavaHelp set from /help/help.hs, reads
 * the build number from the package's implementation version, and logs a start line. main runs a
 * CommandLineRunner when the first argument is "-x", passing it the second argument or null.
 * Otherwise it picks a project file and passes it, possibly null, to Workspace.launchFile: the
 * path in the first argument, or the last active recent project when reopening is enabled.
 */
package com.alravia.dbs;

import com.alravia.dbs.cli.CommandLineRunner;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.deadlock.EntryPoint;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.recent.RecentProjects;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

@EntryPoint
public class Dbs {

    public static HelpSet helpSet ;
    public static HelpBroker helpBroker;
    public static final int buildNumber;

    static {
        // Stays -1 when there is no implementation version or it is not a plain integer. Parsing
        // runs after the help set loads, so a failure loading help also leaves it at -1.
        int parsedBuildNumber = -1;
        try {
            URL hsURL = Dbs.class.getResource("/help/help.hs");
            helpSet = new HelpSet(Dbs.class.getClassLoader(), hsURL);
            helpBroker = helpSet.createHelpBroker();
            String implVersion = Dbs.class.getPackage().getImplementationVersion();
            if ( implVersion != null && implVersion.length() > 0 ){
                parsedBuildNumber = Integer.parseInt( implVersion );
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            Logger.logFailure(ex);
        }
        // Assigned after the try so the final field gets exactly one value, whether or not an
        // exception was thrown.
        buildNumber = parsedBuildNumber;
        Logger.logInfo("==== start build "+ buildNumber+ " on " +  new SimpleDateFormat("d MMM").format( new Date( System.currentTimeMillis() ) ) + " ====");
    }


    public Dbs(){
        Application.launch( Workspace.class, null);
    }


    public Dbs(String[] args){
        main( args );
    }

    /**
     * @param args the command line arguments
     */
    public static void main( String[] args ) {
        if( args != null && args.length > 0 && "-x".equals( args[0]) ){
            new CommandLineRunner( args.length > 1 ? args[1] : null );
        } else {
            File projectFile = null;
            if ( args != null && args.length > 0 && args[0] != null && args[0].length() > 0){
                File f = new File( args[0] );
                if ( f.exists() ){
                    projectFile = f;
                } else {
                    // Only reports the missing file: projectFile stays null and the workspace
                    // still launches without a project.
                    JOptionPane.showMessageDialog( null, "File not found: " + args[0] );
                }
            } else {
                if ( AppConfig.reopenLastProject.getValue() ){
                    projectFile = RecentProjects.getActiveFile();
                }
            }

            Workspace.launchFile(projectFile );
        }
    }


}
