/*
 * Builds a form for one settings group. setProperty clears the grid and adds a row for each child
 * setting: a label made from the setting's name and an editor chosen by its type. Doubles and ints
 * get spinners, strings get a text field or password field, or an editable combo box when the
 * setting has an options loader, and any other type shows its value as a plain label. Each editor
 * writes every change straight into its setting through a listener.
 */
package com.alravia.dbs.config.fx

import com.alravia.dbs.config.model.DoubleProperty
import com.alravia.dbs.config.model.IntProperty
import com.alravia.dbs.config.model.RootProperty
import com.alravia.dbs.config.model.StringProperty
import com.alravia.dbs.config.model.ValueProperty
import com.alravia.dbs.sys.Log
import com.alravia.dbs.sys.fx.addCell
import com.alravia.dbs.sys.fx.withColumns
import com.alravia.dbs.sys.fx.withGaps
import com.alravia.dbs.sys.fx.withPadding
import javafx.application.Platform
import javafx.scene.Node
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.PasswordField
import javafx.scene.control.Spinner
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane

/**
 * Edits the settings of one group ([setProperty]): a row of label and field for each. A setting with
 * choices gets an editable list, loaded in the background when it is first opened; a key a hidden
 * field. Each edit goes into the setting at once; the group's save writes them.
 */
class FxConfigurationPanel(private val showTitle: Boolean) : GridPane() {

    init {
        withGaps().withPadding(10.0).withColumns(-2, -1)
    }

    fun setProperty(root: RootProperty<*>?) {
        // Clearing first lets a second call replace the previous group, and null leaves the panel
        // empty.
        children.clear()
        if (root == null) return
        var row = 0
        // The title spans both columns, and row++ moves the settings down one row.
        if (showTitle) addCell(Label(root.title).apply { styleClass.add("font-bold") }, "0,${row++},2,1,l,c")
        for (property in root.children) {
            // The label and the editor share a row because row is only advanced after the editor
            // is added.
            addCell(Label(label(property)), "0,$row,r,c")
            addCell(editor(property), "1,${row++},f,c")
        }
    }

    /** "apiKey" shows as "Api Key". */
    private fun label(property: ValueProperty<*>) =
        property.name.replace(Regex("([a-z])([A-Z])"), "$1 $2").replaceFirstChar { it.uppercase() }

    /**
     * Doubles spin in steps of 0.1 between the setting's own min and max. Ints are bounded to
     * 0..65535, whatever the setting allows.
     */
    private fun editor(property: ValueProperty<*>): Node = when (property) {
        is DoubleProperty -> Spinner<Double>(property.min, property.max, property.value(), 0.1).apply {
            isEditable = true
            // A null value is never written into the setting.
            valueProperty().addListener { _, _, v -> if (v != null) property.setValue(v) }
        }
        is IntProperty -> Spinner<Int>(0, 65535, property.getInt()).apply {
            isEditable = true
            valueProperty().addListener { _, _, v -> if (v != null) property.setValue(v) }
        }
        is StringProperty -> stringEditor(property)
        else -> Label(property.get()?.toString() ?: "")
    }

    private fun stringEditor(property: StringProperty): Node {
        val loader = property.optionsLoader
        if (loader == null) {
            // The field type is chosen by name: any name containing key, in any case, gets a
            // masked field.
            val field = if (property.name.contains("key", ignoreCase = true)) PasswordField() else TextField()
            field.text = property.value() ?: ""
            // Every change is written, an empty text included.
            field.textProperty().addListener { _, _, v -> property.setValue(v) }
            return field
        }
        return ComboBox<String>().apply {
            isEditable = true
            maxWidth = Double.MAX_VALUE
            // The saved value shows before any choices have been loaded.
            value = property.value()
            valueProperty().addListener { _, _, v -> property.setValue(v) }
            // Loading happens once per combo box, on first opening, and a failed load is not
            // retried.
            var loaded = false
            setOnShowing {
                if (!loaded) {
                    loaded = true
                    // The loader runs on its own daemon thread so a slow listing neither holds up
                    // the FX thread nor keeps the program from exiting.
                    Thread({
                        val options = try {
                            loader().map { it.toString() }
                        } catch (e: Exception) {
                            // A failing loader is logged and leaves the list empty, while a typed
                            // value still goes into the setting.
                            Log.error("cannot list the choices of [${property.name}]", e)
                            emptyList()
                        }
                        // The items are changed on the FX thread.
                        Platform.runLater {
                            // The value is saved and restored around setAll so that replacing the
                            // items does not lose what is shown.
                            val current = value
                            items.setAll(options)
                            value = current
                        }
                    }, "options-${property.name}").apply { isDaemon = true }.start()
                }
            }
        }
    }
}
