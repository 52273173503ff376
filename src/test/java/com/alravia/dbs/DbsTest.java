/*
 * Two tests start the program through DesktopDriver with a file path. A missing path must bring up
 * a message and still leave the empty frame. A copy of the sample project must open with every
 * relation routed. Swing state is read and changed inside edt, and state that comes later is
 * awaited with waitFor before anything is asserted.
 */
package com.alravia.dbs;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.ui.frame.ApplicationBar;
import com.alravia.dbs.project.ui.frame.DesignBar;
import com.alravia.dbs.project.ui.frame.DesktopDriver;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.ui.status.StatusPanel;
import com.alravia.dbs.project.ui.welcome.WelcomePanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbsTest {

    @Test
    void aMissingFileIsToldAndTheFrameOpensWithItsMenusBarsWelcomeAndStatus(@TempDir Path dir) throws Exception {
        File missing = dir.resolve("missing.dbs").toFile();
        var main = DesktopDriver.start(missing.getPath());
        // The start raises this message for the missing path, and it is answered here before the
        // start is awaited below.
        Window message = window("Message");
        assertTrue(texts(message).contains("File not found: " + missing.getPath()), texts(message));
        click(message, "OK");
        // Waits at most 20 seconds for the start to complete.
        main.get(20, TimeUnit.SECONDS);

        Workspace ws = DesktopDriver.workspace();
        edt(() -> {
            // A project still held by the shared workspace is marked unmodified and closed, so the
            // frame is back in the empty state that the next checks read.
            if (ws.hasProject()) {
                ws.getProject().modified = false;
                ws.closeWindow(false);
            }
        });
        edt(() -> {
            StringBuilder menus = new StringBuilder();
            for (JMenu menu : find(ws.getFrame(), JMenu.class)) {
                menus.append(menu.getText()).append(' ');
            }
            // Each menu text is followed by a space, so startsWith checks only that the first four
            // menus come in this order, in the order find returns them; further menus may follow.
            assertTrue(menus.toString().startsWith("Project Edit Connection Layout"), menus.toString());
            assertEquals(1, find(ws.getFrame(), ApplicationBar.class).size());
            assertEquals(1, find(ws.getFrame(), DesignBar.class).size());
            assertTrue(find(ws.getFrame(), WelcomePanel.class).get(0).isShowing());
            assertTrue(find(ws.getFrame(), StatusPanel.class).get(0).isShowing());
            assertEquals("DbSchema", ws.getFrame().getTitle());
        });
    }

    @Test
    void aProjectFileGivenOpensWithItsLayoutDrawn(@TempDir Path dir) throws Exception {
        DesktopDriver.workspace();
        File file = dir.resolve("shop.dbs").toFile();
        // The sample is copied into the test's own folder under another name, so the test works on
        // the copy, and the title check below can look for that path.
        Files.copy(new File(new File(Logger.samplesDir), "Sample Project.dbs").toPath(), file.toPath());
        DesktopDriver.start(file.getPath()).get(20, TimeUnit.SECONDS);
        Workspace ws = DesktopDriver.workspace();
        // Comparing the files makes sure the project shown is the copy and not one left open
        // before.
        waitFor(() -> ws.hasProject() && file.equals(ws.getProject().getFile()) && ws.getLayoutPane() != null, "the project to open");
        // routed once the pane is laid out: every relation of the layout gets its line
        waitFor(() -> {
            // Only the first schema's tables are walked; a table without foreign keys adds nothing
            // to wait for.
            for (TableLayout table : ws.getProject().schemes.get(0).tables) {
                for (ForeignKey fk : table.foreignKeys) {
                    if (!ws.getLayoutPane().diagramPane.renderer.containsEdge(fk)) {
                        return false;
                    }
                }
            }
            return true;
        }, "the relations to be routed");
        edt(() -> {
            assertEquals("Sample", ws.getLayout().getName());
            // The sample layout draws five tables, so its diagram model holds five nodes.
            assertEquals(5, ws.getDiagramModel().nodes.size());
            assertTrue(ws.getLayoutPane().diagramPane.isShowing());
            assertTrue(ws.getFrame().getTitle().contains(file.getPath()), ws.getFrame().getTitle());
        });
    }
}
