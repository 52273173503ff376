/*
 * Builds a JavaFX alert by chained calls, each returning the same alert; withError switches it to
 * the error type and puts the throwable's stack trace into read-only expandable details.
 */
package com.alravia.dbs.sys.fx

import javafx.scene.control.Alert
import javafx.scene.control.Label
import javafx.scene.control.TextArea
import javafx.stage.Window
import java.io.PrintWriter
import java.io.StringWriter

/**
 * An alert built fluently; [withError] turns it into an error alert whose details show the stack trace.
 */
open class FxAlert @JvmOverloads constructor(type: AlertType = AlertType.INFORMATION) : Alert(type) {

    init {
        // Without a header the alert shows only its title and content text until withHeader sets
        // one.
        headerText = null
    }

    fun withTitle(title: String?): FxAlert = apply { this.title = title }

    fun withHeader(header: String?): FxAlert = apply { headerText = header }

    fun withText(text: String?): FxAlert = apply { contentText = text }

    fun withOwner(owner: Window?): FxAlert = apply { if (owner != null) initOwner(owner) }

    fun withError(t: Throwable?): FxAlert = apply {
        alertType = AlertType.ERROR
        title = "Error"
        // A null message falls back to the throwable's toString, which names its class.
        contentText = t?.message ?: t?.toString()
        if (t != null) {
            val trace = StringWriter().also { t.printStackTrace(PrintWriter(it)) }.toString()
            dialogPane.expandableContent = javafx.scene.layout.VBox(Label("Details"), TextArea(trace).apply { isEditable = false })
        }
    }
}
