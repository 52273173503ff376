package com.alravia.dbs.sys.fx

import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.web.WebView
import javafx.stage.Stage

object FxUtil {
    /** Runs the code on the JavaFX thread: at once when called there, else as soon as the thread is free. */
    @JvmStatic
    fun runOnFxThread(code: Runnable) {
        if (Platform.isFxApplicationThread()) code.run() else Platform.runLater(code)
    }

    @JvmStatic
    fun runInFxThread(code: Runnable) = runOnFxThread(code)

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
