package com.alravia.dbs.sys.fx

import com.alravia.dbs.forms.model.actors.Actor
import com.alravia.dbs.forms.model.actors.PanelActor
import javafx.application.Platform
import javafx.scene.Node
import javafx.scene.control.ScrollPane
import javafx.scene.layout.Region
import javafx.scene.Scene
import javafx.scene.web.WebView
import javafx.stage.Stage
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

object FxUtil {
    /**
     * Runs the code on the JavaFX thread and returns when it is done: at once when called there,
     * else the calling thread waits for it (an error of the code is thrown to the caller).
     */
    @JvmStatic
    fun runOnFxThread(code: Runnable) {
        if (Platform.isFxApplicationThread()) return code.run()
        val task = FutureTask(code, null)
        Platform.runLater(task)
        try {
            task.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    /** Runs the code on the JavaFX thread: at once when called there, else as soon as the thread is free. */
    @JvmStatic
    fun runInFxThread(code: Runnable) {
        if (Platform.isFxApplicationThread()) code.run() else Platform.runLater(code)
    }

    /**
     * The node of a form actor with the actor's look: its CSS class and, where set, its size.
     */
    @JvmStatic
    fun decorateNode(actor: Actor, node: Node): Node {
        actor.cssClass?.let { node.styleClass.add(it) }
        if (node is Region && actor.preferredWidth > 0) node.prefWidth = actor.preferredWidth.toDouble()
        if (node is Region && actor.preferredHeight > 0) node.prefHeight = actor.preferredHeight.toDouble()
        return node
    }

    /** The node of a panel, in a scroll pane when the panel scrolls. */
    @JvmStatic
    fun wrapPanel(panel: PanelActor, node: Node): Node =
        if (panel.isUseScroll) ScrollPane(node).apply { isFitToWidth = true } else node

    /** Shows the program's help page of the topic (help/<topic> or help/<topic>.html) in a window. */
    @JvmStatic
    fun showHelp(topic: String) {
        val url = FxUtil::class.java.getResource("/help/$topic") ?: FxUtil::class.java.getResource("/help/$topic.html")
        if (url == null) {
            FxAlert().withTitle("Help").withText("There is no help page for [$topic].").show()
            return
        }
        Stage().apply {
            title = "Help"
            scene = Scene(WebView().apply { engine.load(url.toExternalForm()) }, 900.0, 700.0)
            show()
        }
    }
}
