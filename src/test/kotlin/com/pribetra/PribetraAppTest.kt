/*
 * Runs the Pribetra browser in a child JVM through Application.launch and checks the text it
 * prints: the window title, the File menu and its items, the project tree indented by depth, and
 * closed once launch returns. Run's daemon thread queues a check on the FX thread every 100 ms.
 * Once a stage shows, that check prints, sets exited and fires the first File item, Exit, after
 * which launch returns.
 */
package com.pribetra

import javafx.application.Application
import javafx.application.Platform
import javafx.scene.control.MenuBar
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeView
import javafx.scene.layout.VBox
import javafx.stage.Stage
import javafx.stage.Window
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The browser runs in a JVM of its own, started by the JavaFX launcher as README starts it, since its Exit
 * ends the JavaFX runtime of the whole JVM.
 */
class PribetraAppTest {

    /** Launches the app, prints its window's title, menu and tree, then chooses File > Exit. */
    object Run {
        /**
         * Volatile because it is written on the FX thread and read by the polling thread.
         */
        @Volatile
        private var exited = false

        @JvmStatic
        fun main(args: Array<String>) {
            thread(isDaemon = true) {
                while (!exited) {
                    Thread.sleep(100)
                    Platform.runLater {
                        // The cast allows null, so a round that comes before the stage shows does
                        // nothing.
                        val stage = Window.getWindows().firstOrNull { it.isShowing } as Stage?
                        if (stage == null || exited) return@runLater
                        // The root is a VBox whose first two children are the menu bar and the
                        // tree.
                        val (menuBar, tree) = (stage.scene.root as VBox).children
                        val file = (menuBar as MenuBar).menus[0]
                        println("${stage.title}|${file.text}|${file.items.map { it.text }}")
                        fun walk(item: TreeItem<*>, depth: Int) {
                            // Each level of depth adds two spaces of indent.
                            println("  ".repeat(depth) + item.value)
                            item.children.forEach { walk(it, depth + 1) }
                        }
                        walk((tree as TreeView<*>).root, 0)
                        // Set before Exit fires, so no queued round prints a second time.
                        exited = true
                        file.items[0].fire()
                    }
                }
            }
            Application.launch(PribetraApp::class.java)
            // Reached only after launch returns, which happens once Exit has ended the app.
            println("closed")
        }
    }

    @Test
    fun `the browser opens its project tree under the File menu and Exit closes it`() {
        // The jars holding Platform, MenuBar and Observable, located through one class of each,
        // form the child JVM's module path.
        val fx = listOf(Platform::class.java, MenuBar::class.java, javafx.beans.Observable::class.java)
            .joinToString(File.pathSeparator) { File(it.protectionDomain.codeSource.location.toURI()).path }
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "--module-path", fx, "--add-modules", "javafx.controls",
            "-cp", System.getProperty("java.class.path"), Run::class.java.name
        ).redirectErrorStream(true).start()
        // The child must end within 60 seconds, which requires Exit to close the app.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the app to close")
        val out = process.inputStream.bufferedReader().readLines()
        // Lines printed before the title are skipped, so only the app's own report is compared.
        assertEquals(
            listOf(
                "Pribetra|File|[Exit]",
                "demo-sample_application_tests",
                "  learn by examples",
                "    http",
                "      01. HTTP Request and verify Response",
                "      02. Extract variable from HTTP Response",
                "closed"
            ), out.dropWhile { !it.startsWith("Pribetra") }
        )
    }
}
