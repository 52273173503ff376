/*
 * Drives the diagram actions of a sample workspace as a user would: zoom actions and the zoom
 * dialog, the display toggles, relation labels, auto arrange with joined routing, print preview
 * and page setup, image and HTML5 export, and the new layout dialog. Each test builds its own
 * workspace in a temporary folder through DesktopDriver.sample and triggers actions by name
 * through action. The result of action can be awaited with get when the action's work must finish
 * first. Swing state is touched only inside edt. waitFor polls for conditions that settle later,
 * such as drawn edges or written files.
 */
package com.alravia.dbs.project.ui.frame;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.action;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.choose;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.ui.LabelBounds;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.ui.DiagramPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkspaceDiagramTest {

    @Test
    void zoomInOutNormalAndChosen(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        DiagramPane pane = ws.getLayoutPane().diagramPane;
        // Starting from 1.0 makes one zoom in give 1.25.
        action(ws, "zoomNormal").get(20, TimeUnit.SECONDS);
        action(ws, "zoomIn").get(20, TimeUnit.SECONDS);
        assertEquals(1.25, pane.getZoom(), 1e-9);
        // These checks fit a factor of 1.25 per step: 1.25 goes back to 1.0, then 1.0 goes down to
        // 0.8.
        action(ws, "zoomOut").get(20, TimeUnit.SECONDS);
        action(ws, "zoomOut").get(20, TimeUnit.SECONDS);
        assertEquals(0.8, pane.getZoom(), 1e-9);
        action(ws, "zoomNormal").get(20, TimeUnit.SECONDS);
        assertEquals(1.0, pane.getZoom(), 1e-9);

        // This call is not awaited, because the test has to operate the Zoom window this action
        // opens before it checks the result.
        action(ws, "zoomChoose");
        Window zoom = window("Zoom");
        edt(() -> {
            JSlider slider = find(zoom, JSlider.class).get(0);
            // The value is set between raising and lowering the adjusting flag, so the change ends
            // as a finished adjustment. The check below expects slider value 150 to become zoom
            // 1.5.
            slider.setValueIsAdjusting(true);
            slider.setValue(150);
            slider.setValueIsAdjusting(false);
        });
        assertEquals(1.5, pane.getZoom(), 1e-9);
        edt(zoom::dispose);
        // Leaves the pane at zoom 1.0 after the dialog.
        action(ws, "zoomNormal").get(20, TimeUnit.SECONDS);
    }

    @Test
    void theDisplayTogglesOfTheEditMenuSwitchTheDiagramAndTheSettings(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        DiagramModel model = ws.getDiagramModel();
        // Menu texts and flag getters are paired by index, so both arrays must keep the same order
        // and length.
        String[] items = {"Show Data Types", "Show Schema Name", "Show Foreign Key Names", "Show Foreign Key Columns", "Joined Routing", "Show Page Borders", "Auto Letter Case"};
        BooleanSupplier[] flags = {model::isShowColumnType, model::isShowSchemaName, model::isShowRelationName, model::isShowRelationColumns, model::isRouting, ws::isFlagShowPageBorders, ws::isFlagAutoLetterCases};
        for (int i = 0; i < items.length; i++) {
            JMenuItem item = menuItem(ws, items[i]);
            boolean before = edt(flags[i]::getAsBoolean);
            // Each item is clicked twice. After the first click the flag and the item's selection
            // must both be inverted, and after the second the flag must be back to its start, so
            // the workspace ends as it began.
            edt(() -> item.doClick());
            assertEquals(!before, edt(flags[i]::getAsBoolean), items[i]);
            assertEquals(!before, item.isSelected(), items[i]);
            edt(() -> item.doClick());
            assertEquals(before, edt(flags[i]::getAsBoolean), items[i]);
        }
    }

    @Test
    void schemaNamesAndForeignKeyNamesAreDrawnTogether(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        DiagramPane pane = ws.getLayoutPane().diagramPane;
        // The relation measured is the first foreign key of orders in the first schema.
        ForeignKey fk = edt(() -> ws.getProject().schemes.get(0).tables.getByName("orders").foreignKeys.get(0));
        edt(() -> {
            ws.setFlagShowSchemaName(true);
            ws.setFlagShowFkName(true);
        });
        LabelBounds label = new LabelBounds();
        // The label bounds are filled only once the renderer can place the relation, so the test
        // polls until isSet turns true.
        waitFor(() -> {
            pane.renderer.fillLabelBounds(label, fk);
            return label.isSet();
        }, "the label of the relation");
        edt(() -> {
            // With both flags on, the label must read the key's display name. Painting into an
            // off-screen image the size of the pane then runs the drawing with both flags set,
            // before they are cleared again.
            assertEquals(fk.getDisplayName(), label.getText());
            pane.paint(new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            ws.setFlagShowSchemaName(false);
            ws.setFlagShowFkName(false);
        });
    }

    @Test
    void autoArrangeMovesTheTablesAndJoinedRoutingRoutesTheRelationsAgain(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        // Positions are compared as lists in node order, so moving any single table makes the
        // lists differ.
        List<Point> before = edt(() -> places(ws));
        action(ws, "autoplace").get(20, TimeUnit.SECONDS);
        edt(() -> {
            assertNotEquals(before, places(ws));
            // Auto arrange must also mark the project as modified.
            assertTrue(ws.getProject().modified);
            ws.setFlagJoinedRouting(true);
        });
        // The test polls until the model reports routing and the renderer holds the edge of the
        // orders foreign key.
        waitFor(() -> ws.getDiagramModel().isRouting() && ws.getLayoutPane().diagramPane.renderer.containsEdge(ws.getProject().schemes.get(0).tables.getByName("orders").foreignKeys.get(0)), "the joined routing");
        edt(() -> ws.setFlagJoinedRouting(false));
    }

    @Test
    void printPreviewShowsThePagesAndPageSetupReturns(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        // This call is not awaited, because the preview window is operated while the action is
        // still open.
        action(ws, "print");
        Window preview = window("Print preview");
        String shown = edt(() -> texts(preview));
        assertTrue(shown.contains("Page 1 of"), shown);
        // more pages, the second one, then fewer pages: the preview comes back to the last page
        JSpinner contentZoom = edt(() -> find(preview, JSpinner.class).get(0));
        // At content zoom 300.0 there is a second page to move to. At 7.0 the preview must show
        // Page 1 of 1.
        edt(() -> contentZoom.setValue(300.0));
        click(preview, "Next Page");
        waitFor(() -> texts(preview).contains("Page 2 of"), "the second page");
        edt(() -> contentZoom.setValue(7.0));
        waitFor(() -> texts(preview).contains("Page 1 of 1"), "the only page");
        click(preview, "Cancel");
        var setup = action(ws, "pageSetup");
        // the page dialog of the printing system, or its message when the machine has no printer
        waitFor(() -> setup.isDone() || otherWindow() != null, "the page setup");
        // While the action is unfinished, the page dialog or the no-printer message is the showing
        // window other than the project frame. Disposing it lets the action end, so get can
        // return.
        if (!setup.isDone()) {
            edt(() -> otherWindow().dispose());
        }
        setup.get(20, TimeUnit.SECONDS);
    }

    @Test
    void theDiagramIsExportedToPngJpgGifAndHtml5(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        // Every exported image must be as wide as the pane's preferred width, read once before the
        // exports.
        int width = edt(() -> ws.getLayoutPane().diagramPane.getPreferredSize().width);
        for (String format : new String[]{"png", "jpg", "gif"}) {
            File file = dir.resolve("diagram." + format).toFile();
            // The action name is print followed by the format with a capital first letter, giving
            // printPng, printJpg and printGif.
            action(ws, "print" + Character.toUpperCase(format.charAt(0)) + format.substring(1));
            choose(window("Save image file"), file);
            click(window("Print Diagram as Image"), "OK");
            BufferedImage image = ImageIO.read(file);
            assertEquals(width, image.getWidth(), format);
        }
        action(ws, "printHTML5image");
        choose(window("Choose documentation file"), dir.resolve("diagram.html").toFile());
        // Only the html file is chosen. An svg file with the same base name must appear next to
        // it, and the page must refer to it through data='diagram.svg'.
        waitFor(() -> dir.resolve("diagram.svg").toFile().length() > 0, "the svg file");
        assertTrue(Files.readString(dir.resolve("diagram.html")).contains("data='diagram.svg'"));
        String svg = Files.readString(dir.resolve("diagram.svg"));
        assertTrue(svg.contains("order_items") && svg.contains("</svg>"), svg);
        // with no browser on the machine, the page is not opened and no error follows
        assertNull(edt(WorkspaceDiagramTest::otherWindow));
    }

    @Test
    void aNewLayoutOpensWithTheTablesChosenInItsDialog(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        action(ws, "newLayout");
        Window editor = window("New Layout");
        edt(() -> {
            // The dialog must fit within the width of its screen.
            assertTrue(editor.getWidth() <= editor.getGraphicsConfiguration().getBounds().width, "wider than the screen: " + editor.getWidth());
            // The available list is taken to be the one whose model holds exactly four entries; if
            // none does, orElseThrow fails the test. Its first entry is the table that gets added.
            JList<?> available = find(editor, JList.class).stream().filter(list -> list.getModel().getSize() == 4).findFirst().orElseThrow();
            available.setSelectedIndex(0);
        });
        click(editor, "Add Table");
        click(editor, "OK");
        // The new layout counts as open once the project has two layouts and the current one is no
        // longer named Sample.
        waitFor(() -> ws.getProject().layouts.size() == 2 && ws.getLayout() != null && !"Sample".equals(ws.getLayout().getName()), "the new layout");
        // Only the one table that was added is on the new diagram.
        edt(() -> assertEquals(1, ws.getDiagramModel().nodes.size()));
    }

    /**
     * Collects the top-left corner of each node in the model's node order. It is called on the
     * event thread.
     */
    private static List<Point> places(Workspace ws) {
        List<Point> places = new ArrayList<>();
        for (DiagramNode node : ws.getDiagramModel().nodes) {
            places.add(node.getBounds().getLocation());
        }
        return places;
    }

    /**
     * Returns the first showing window that is not a ProjectFrame, or null when there is none.
     */
    private static Window otherWindow() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !(w instanceof ProjectFrame)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Looks through the direct components of every menu that find returns for an item with exactly
     * this text. It throws AssertionError when none matches.
     */
    private static JMenuItem menuItem(Workspace ws, String text) throws Exception {
        return edt(() -> {
            for (JMenu menu : find(ws.getFrame(), JMenu.class)) {
                for (Component c : menu.getMenuComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        return (JMenuItem) c;
                    }
                }
            }
            throw new AssertionError("No menu item " + text);
        });
    }
}
