/*
 * Exercises the help, tool and settings actions of the workspace: the windows each action opens,
 * the log window, the shortcut table, docking reset under the current look and under Nimbus, the
 * options tree, diagram skins, trial registration and the update check. Tests use
 * DesktopDriver.workspace when no project is needed and DesktopDriver.sample with a temporary
 * folder when one is. Windows are found by title and read through texts. They are closed with
 * closeWindows or through their own buttons before the test ends.
 */
package com.alravia.dbs.project.ui.frame;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.action;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.closeWindows;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.settings.DiagramSettingsDialog;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.diagram.util.treeTable.TreeTable;
import com.alravia.dbs.dialogs.RegistrationDialog;
import com.alravia.dbs.preferences.AppConfig;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockingManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkspaceHelpActionsTest {

    @Test
    void eachHelpAndToolActionOpensItsWindow() throws Exception {
        Workspace ws = DesktopDriver.workspace();
        // Each row holds an action name, the title of the window it opens, and a text that window
        // must show.
        String[][] windows = {{"aboutDialog", "About DbSchema", "OK"}, {"configuration", "Configuration", "Save and close"},
                {"lookFeel", "Appearance", "Load from file"},
                {"tipsTricks", "Tip of the Day", "Next"}, {"quickTour", "DbSchema", "DbSchema Quick Tour"}, {"help", "DbSchema Help", "Help index"}};
        for (String[] expected : windows) {
            action(ws, expected[0]);
            Window window = window(expected[1]);
            String shown = edt(() -> texts(window));
            assertTrue(shown.contains(expected[2]), expected[0] + ": " + shown);
            // Closes this row's window before the next action opens its own.
            closeWindows();
        }
        // the dialog shows the records in memory one by one: only this test's, not the whole run's
        Logger.clearRecords();
        Logger.logInfo("A line for the output logs");
        action(ws, "outputLogs");
        Window logs = window("Log dialog");
        waitFor(() -> texts(logs).contains("A line for the output logs"), "the log line");
        // Sends the event that the title bar's close button would send. Afterwards the window must
        // no longer be displayable.
        edt(() -> logs.dispatchEvent(new WindowEvent(logs, WindowEvent.WINDOW_CLOSING)));
        assertFalse(edt(logs::isDisplayable), "closed by its title bar, the log window is released");
        action(ws, "shortcuts");
        Window editor = window("Shortcut Editor");
        edt(() -> {
            JTable table = find(editor, JTable.class).get(0);
            // Looks for openProjectFile in column 0 and checks its key stroke in column 2. The
            // return leaves the lambda on a match, so reaching the throw means the action is not
            // listed.
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("openProjectFile".equals(table.getValueAt(row, 0))) {
                    assertEquals("ctrl pressed O", String.valueOf(table.getValueAt(row, 2)));
                    return;
                }
            }
            throw new AssertionError("openProjectFile is not listed");
        });
        closeWindows();
    }

    @Test
    void resetDockingPutsTheToolsBackInTheirFirstPlaces(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        DockingManager docking = ws.getFrame().getDockingManager();
        edt(() -> {
            // Auto-hiding Structure and maximizing Sample makes both the mode and the maximized
            // state differ from their starting values.
            docking.autohideFrame("Structure");
            docking.maximizeFrame("Sample");
            assertFalse(docking.getFrame("Structure").isShowing());
        });
        action(ws, "resetDocking").get(20, TimeUnit.SECONDS);
        edt(() -> {
            DockContext structure = docking.getFrame("Structure").getContext();
            // After the reset, Structure is back in its initial mode and showing, and no frame is
            // maximized.
            assertEquals(structure.getInitMode(), structure.getCurrentMode());
            assertTrue(docking.getFrame("Structure").isShowing());
            assertEquals(null, docking.getMaximizedFrameKey());
        });
    }

    @Test
    void underNimbusResetDockingBringsTheToolsBack(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        // Collects every item of the Look and Feel submenu in the frame's menus. The cast expects
        // that submenu to hold only menu items.
        List<JMenuItem> looks = edt(() -> {
            List<JMenuItem> items = new ArrayList<>();
            for (JMenu menu : find(ws.getFrame(), JMenu.class)) {
                for (Component c : menu.getMenuComponents()) {
                    if (c instanceof JMenu && "Look and Feel".equals(((JMenu) c).getText())) {
                        for (Component item : ((JMenu) c).getMenuComponents()) {
                            items.add((JMenuItem) item);
                        }
                    }
                }
            }
            return items;
        });
        // The selected look is remembered so that finally can click it again and restore it for
        // the rest of the run.
        JMenuItem first = looks.stream().filter(JMenuItem::isSelected).findFirst().orElseThrow();
        try {
            edt(() -> looks.stream().filter(item -> "Nimbus".equals(item.getText())).findFirst().orElseThrow().doClick());
            action(ws, "resetDocking").get(20, TimeUnit.SECONDS);
            edt(() -> {
                assertTrue(ws.getFrame().getDockingManager().getFrame("Structure").isShowing());
                // in the tabs of Preview, which comes first
                assertTrue(ws.getFrame().getDockingManager().getFrame("Tracking").isDisplayable());
            });
        } finally {
            edt(() -> first.doClick());
        }
    }

    @Test
    void aGroupOfTheOptionsOpensByDoubleClickAndTheArrowKeys() throws Exception {
        Workspace ws = DesktopDriver.workspace();
        action(ws, "configuration");
        Window options = window("Configuration");
        TreeTable table = edt(() -> find(options, TreeTable.class).get(0));
        int rows = edt(table::getRowCount);
        edt(() -> {
            // Clicks land 2 pixels inside the bounds of tree row 1, which must be a group with
            // children for the row count to grow.
            Rectangle label = table.tree.getRowBounds(1);
            // A press and release with click count 1, then a second pair with count 2, make a
            // double click. Only the press carries the button-down mask.
            for (int clicks = 1; clicks <= 2; clicks++) {
                for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                            label.x + 2, label.y + 2, clicks, false, MouseEvent.BUTTON1));
                }
            }
        });
        int opened = edt(table::getRowCount);
        assertTrue(opened > rows, rows + " rows before, " + opened + " after");
        // Each key runs the action the table binds to it when an ancestor has focus, as a key
        // press would. LEFT must bring the count back to the first row count, and RIGHT must
        // restore the count seen after the double click.
        for (String key : new String[]{"LEFT", "RIGHT"}) {
            edt(() -> {
                Object name = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(key));
                table.getActionMap().get(name).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, key));
            });
            assertEquals("LEFT".equals(key) ? rows : opened, edt(table::getRowCount), key);
        }
        closeWindows();
    }

    @Test
    void theDiagramSkinMenuListsTheSkinsAndAppliesTheChosenOne(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        // Setting a red foreign key color first shows whether applying a skin replaces the stored
        // colors.
        edt(() -> AppConfig.foreignKeysForeground.setColor(Color.RED));
        List<Action> skins = edt(ws::buildLookAndFeelActions);
        Action skin = skins.stream().filter(a -> "Default".equals(a.getValue(Action.NAME))).findFirst().orElseThrow();
        // The action is called with a null event, so the skin action must not read its event.
        edt(() -> skin.actionPerformed(null));
        edt(() -> {
            assertEquals("Default", DiagramSettingsDialog.getSkinName());
            assertFalse(Color.RED.equals(AppConfig.foreignKeysForeground.getColor()));
            // In the rebuilt action list, the entry at the chosen skin's index must now be marked
            // selected.
            assertEquals(Boolean.TRUE, ws.buildLookAndFeelActions().get(skins.indexOf(skin)).getValue(Action.SELECTED_KEY));
        });
    }

    @Test
    void inTheTrialRegistrationShowsItsDialogAndAMadeUpKeyDoesNotPass() throws Exception {
        Workspace ws = DesktopDriver.workspace();
        try {
            action(ws, "intabulare");
            // The action is not awaited. Instead the test polls until a RegistrationDialog is
            // showing.
            waitFor(() -> dialog() != null, "the registration dialog");
            RegistrationDialog dialog = edt(WorkspaceHelpActionsTest::dialog);
            edt(() -> {
                List<JTextField> fields = find(dialog, JTextField.class);
                fields.get(0).setText("A Tester");
                // Registering with this name and key must bring up an Error message, leave the
                // program unregistered and keep the dialog showing.
                fields.get(1).setText("0123-4567-89ab-cdef");
            });
            click(dialog, "Register");
            click(window("Error"), "OK");
            edt(() -> {
                assertFalse(SwingUtils.isRegistered());
                assertTrue(dialog.isShowing());
            });
            click(dialog, "Cancel");
        } finally {
            // Clearing the registration in finally means a failed check still leaves no
            // registration behind.
            edt(RegistrationDialog::clearRegistration);
        }
        // Afterwards the workspace must still accept the version of its current project.
        edt(() -> assertTrue(ws.isVersionSupported(ws.getProject())));
    }

    @Test
    void theUpdateCheckSaysWhenNothingAnswersOnThisMachine() throws Exception {
        Workspace ws = DesktopDriver.workspace();
        action(ws, "softwareUpdates");
        Window message = window("Software updates");
        String shown = edt(() -> texts(message));
        assertTrue(shown.contains("could not be reached"), shown);
        click(message, "OK");
    }

    /**
     * Returns the first showing RegistrationDialog among all windows, or null, so waitFor can poll
     * for it.
     */
    private static RegistrationDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof RegistrationDialog && w.isShowing()) {
                return (RegistrationDialog) w;
            }
        }
        return null;
    }
}
