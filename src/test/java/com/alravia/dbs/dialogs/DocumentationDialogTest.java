/*
 * Builds an H2 project whose table ITEM has a commented PRICE column and places it on a layout.
 * The test opens the workspace and that layout's pane, then runs the documentation action. On the
 * event thread it checks that the preview checkbox fits in its parent, clears it and generates.
 * Once the action's future completes, pickFile answers the file chooser; the test waits for the
 * finished page and checks it for inline SVG and the table's text.
 */
package com.alravia.dbs.dialogs;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.diagram.util.swing.titled.OptionCheckBox;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DocumentationDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Layout > Documentation, HTML5 without preview: the page holds the diagram as inline SVG and
     * the tables of the layout with their columns and comments.
     */
    @Test
    void documentationOfTheLayoutIsWrittenAsHtml() throws Exception {
        Project project = project("docs", "H2");
        TableLayout item = project.schemes.get(0).newTable("ITEM");
        item.addColumn("PRICE", project.getDbType().getIntegerType()).setDescription("price in cents");
        Layout layout = project.addLayout("Main");
        layout.addGraphAt(item, new Point(20, 20));
        Workspace ws = open(project);
        pane(ws, layout);
        File file = new File(Files.createTempDirectory("docs").toFile(), "docs.html");

        CompletableFuture<Void> done = action(ws, "documentation");
        DocumentationDialog dialog = window(DocumentationDialog.class);
        edt(() -> {
            // The preview checkbox is the first one not held in an OptionCheckBox.
            JCheckBox preview = find(dialog, JCheckBox.class, c -> !(c.getParent() instanceof OptionCheckBox));
            // Its bottom edge must lie within its parent's height.
            assertTrue(preview.getY() + preview.getHeight() <= preview.getParent().getHeight(), "the preview row is cut off");
            preview.setSelected(false);
            dialog.generate();
        });
        await(done);
        pickFile(file);
        // A nonzero length could be a partly written file, so the wait also requires the closing
        // html tag.
        waitFor(() -> file.length() > 0 && readable(file).endsWith("</html>"), "the documentation file");

        String html = Files.readString(file.toPath());
        assertTrue(html.contains("<svg"), "the diagram is in the page");
        assertTrue(html.contains("ITEM") && html.contains("PRICE") && html.contains("price in cents"), html);
    }

    /**
     * Returns an empty string on any exception, such as a file not yet created, so the waitFor
     * poll keeps trying instead of failing.
     */
    private static String readable(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
