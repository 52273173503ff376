/*
 * Opens the code samples dialog and checks two things: its tree lists the samples folder, and
 * double-clicking the selected sample twice opens a single tab holding the sample's text. Node
 * work goes through fx, which runs a block on the FX thread and rethrows its failure in the test.
 */
package com.alravia.dbs.dialogs.system

import com.alravia.dbs.dialogs.layout.WorkspaceWindow
import com.alravia.dbs.sys.startFx
import javafx.application.Platform
import javafx.scene.control.SplitPane
import javafx.scene.control.TabPane
import javafx.scene.control.TextArea
import javafx.scene.control.TreeView
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class FxCodeSamplesDialogTest {

    private fun <T> fx(block: () -> T): T {
        val result = CompletableFuture<T>()
        // fold completes the future with the result or the exception, so get rethrows a failure as
        // an ExecutionException.
        Platform.runLater { runCatching(block).fold(result::complete, result::completeExceptionally) }
        return result.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun `the samples folder is listed and a sample double-clicked opens once in a tab`() {
        startFx()
        val dialog = fx { FxCodeSamplesDialog(WorkspaceWindow { null }) }
        // Run through runLater rather than fx, so the test does not wait on showDialog; the loop
        // below polls until the dialog shows.
        Platform.runLater { dialog.showDialog() }
        while (!fx { dialog.isShowing }) Thread.yield()

        // The dialog's content is a split pane: the tree is its first item and the tabs are its
        // second.
        val (tree, tabs) = fx { (dialog.dialogPane.content as SplitPane).items.let { it[0] as TreeView<*> to it[1] as TabPane } }
        assertEquals(listOf("Sample Project.dbs"), fx { tree.root.children.map { it.value.toString() } })
        // A synthetic primary-button click with a click count of 2, fired on the tree as a
        // double-click.
        val doubleClick = {
            tree.fireEvent(MouseEvent(MouseEvent.MOUSE_CLICKED, 0.0, 0.0, 0.0, 0.0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, true, null))
        }
        // The same sample is double-clicked twice, yet only one tab must result.
        fx { tree.selectionModel.select(0); doubleClick(); doubleClick() }
        assertEquals(listOf("Sample Project.dbs"), fx { tabs.tabs.map { it.text } })
        assertTrue(fx { (tabs.tabs[0].content as TextArea).text }.contains("<project"))
        fx { dialog.close() }
    }
}
