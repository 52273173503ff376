package com.alravia.dbs.sys

import com.alravia.dbs.sys.fx.FxAlert
import com.alravia.dbs.sys.fx.HtmlLabel
import com.alravia.dbs.sys.fx.glyph.Awesome
import com.alravia.dbs.sys.fx.glyph.Materialized
import com.alravia.dbs.sys.icons.BootstrapIcons
import javafx.animation.PauseTransition
import javafx.application.Platform
import javafx.beans.property.SimpleBooleanProperty
import javafx.concurrent.Task
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.Button
import javafx.scene.control.ButtonBar.ButtonData
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.CheckMenuItem
import javafx.scene.control.Hyperlink
import javafx.scene.control.Label
import javafx.scene.control.MenuButton
import javafx.scene.control.MenuItem
import javafx.scene.control.Separator
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.control.Tab
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.control.Tooltip
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.stage.Popup
import javafx.stage.Window
import javafx.util.Duration
import org.controlsfx.control.MaskerPane
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Properties
import java.util.concurrent.Executors
import kotlin.reflect.KClass

/**
 * Texts, icons and actions of one screen class (the owner). The texts come from the resource file
 * `<package>/resources/<SimpleName>.properties` beside the owner's class and beside each of its
 * superclasses (the subclass's keys win), as the Swing Application Framework resource files do:
 * `name.text`, `name.tooltip`, `name.glyph` ("bi-send" or "bi-send:color-green", a glyph and its style
 * classes) or `name.image` (a file of the program's images folder).
 *
 * An action is the owner's method of that name marked with [Action]; the controls made for it call
 * it, run the [Task] it returns, and follow the named flags of its annotation. A flag is a condition
 * read again on each [refresh].
 */
open class Rx(private val ownerClass: Class<*>, val owner: Any?) {

    constructor(ownerClass: KClass<*>, owner: Any?) : this(ownerClass.java, owner)

    private val texts = Properties()
    private val flags = LinkedHashMap<String, () -> Boolean>()
    private val actions = LinkedHashMap<String, RxAction>()
    private var maskerPane: MaskerPane? = null

    init {
        val classes = generateSequence(ownerClass) { it.superclass }.toList().asReversed()
        for (c in classes) {
            c.getResourceAsStream("resources/${c.simpleName}.properties")?.use {
                texts.load(InputStreamReader(it, Charsets.UTF_8))
            }
        }
    }

    /** The text of the key, or of `key.text`; a key that has no text shows as itself. */
    fun getText(key: String): String = texts.getProperty(key) ?: texts.getProperty("$key.text") ?: key

    fun text(key: String): String = getText(key)

    private fun graphic(key: String): Node? {
        texts.getProperty("$key.glyph")?.let { return createGlyph(it) }
        return texts.getProperty("$key.image")?.let { getImage(it) }?.let { ImageView(it) }
    }

    private fun tooltip(key: String): Tooltip? = texts.getProperty("$key.tooltip")?.let { Tooltip(it) }

    // ---------------------------------------------------------------- flags

    fun addFlag(name: String, condition: () -> Boolean) {
        flags[name] = condition
    }

    fun setFlag(name: String, condition: () -> Boolean) = addFlag(name, condition)

    /** An unknown flag is false. */
    fun flag(name: String): Boolean = flags[name]?.invoke() ?: false

    /** Reads every flag again and sets the actions' enabled and checked state from them. */
    fun refresh() {
        for (action in actions.values) action.refresh()
    }

    fun refreshActions() = refresh()

    fun refreshFlags() = refresh()

    fun updateActions() = refresh()

    // ---------------------------------------------------------------- actions

    /** The action of this name; the owner's method is looked up once. */
    fun action(name: String): RxAction = actions.getOrPut(name) { RxAction(name).also { it.refresh() } }

    inner class RxAction(val name: String) {
        private val method: Method? = generateSequence(owner?.javaClass as Class<*>?) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }
            .filter { it.name == name && it.parameterCount == 0 }
            .sortedByDescending { it.isAnnotationPresent(Action::class.java) }
            .firstOrNull()?.apply { isAccessible = true }
        private val annotation: Action? = method?.getAnnotation(Action::class.java)
        val enabled = SimpleBooleanProperty(method != null)
        val selected = SimpleBooleanProperty(false)
        val text: String get() = texts.getProperty("$name.text") ?: getText(name)
        val isToggle: Boolean get() = !annotation?.selected.isNullOrEmpty()

        init {
            if (method == null) Log.error("No action method [$name] in ${owner?.javaClass?.name}")
        }

        fun refresh() {
            if (method == null) return
            val enabledFlag = listOf(annotation?.enabledBy, annotation?.enabledFlag, annotation?.flag).firstOrNull { !it.isNullOrEmpty() }
            enabled.set(enabledFlag == null || flag(enabledFlag))
            annotation?.selected?.takeIf { it.isNotEmpty() }?.let { selected.set(flag(it)) }
        }

        /** Calls the method when the action is enabled; a returned task is run, an error is shown. */
        fun run() {
            if (method == null || !enabled.get()) return
            try {
                val result = method.invoke(owner)
                if (result is Task<*>) runTask(result)
            } catch (e: InvocationTargetException) {
                showError(owner, e.targetException)
            }
            this@Rx.refresh()
        }
    }

    private fun <T : javafx.scene.control.Control> T.forAction(action: RxAction): T {
        disableProperty().bind(action.enabled.not())
        tooltip(action.name)?.let { tooltip = it }
        id = action.name
        return this
    }

    fun createButton(name: String): Button {
        val action = action(name)
        return Button(action.text, graphic(name)).forAction(action).apply { setOnAction { action.run() } }
    }

    fun button(name: String): Button = createButton(name)

    fun createButtons(vararg names: String): Array<Button> = names.map { createButton(it) }.toTypedArray()

    fun createActionLink(name: String): Hyperlink {
        val action = action(name)
        return Hyperlink(action.text, graphic(name)).forAction(action).apply { setOnAction { action.run() } }
    }

    /** A menu button showing the action's glyph, and its text when [showText] is set. */
    fun createMenuButton(name: String, showText: Boolean): MenuButton =
        MenuButton(if (showText) getText(name) else null, graphic(name)).apply {
            tooltip(name)?.let { tooltip = it }
            id = name
        }

    /** A menu item of the action; a check item when the action has a `selected` flag. "separator" gives a separator. */
    fun createMenuItem(name: String): MenuItem {
        if (name == "separator") return SeparatorMenuItem()
        val action = action(name)
        val item = if (action.isToggle) CheckMenuItem(action.text, graphic(name)).apply {
            isSelected = action.selected.get()
            action.selected.addListener { _, _, selected -> isSelected = selected }
        } else MenuItem(action.text, graphic(name))
        item.disableProperty().bind(action.enabled.not())
        item.setOnAction {
            action.run()
            (item as? CheckMenuItem)?.isSelected = action.selected.get()
        }
        return item
    }

    fun menuItem(name: String): MenuItem = createMenuItem(name)

    fun createMenuItems(vararg names: String): List<MenuItem> = names.map { createMenuItem(it) }

    fun menuItems(vararg names: String): List<MenuItem> = createMenuItems(*names)

    // ---------------------------------------------------------------- controls from texts

    fun createLabel(key: String): Label = Label(getText(key), graphic(key)).apply { tooltip(key)?.let { tooltip = it } }

    fun label(key: String): Label = createLabel(key)

    /** A wrapping label of a longer text; with [html] the text is shown as HTML. */
    fun textLabel(key: String, html: Boolean): Node =
        if (html) HtmlLabel(getText(key), true) else Label(getText(key)).apply { isWrapText = true }

    fun tab(key: String, content: Node, closable: Boolean): Tab = Tab(getText(key), content).apply {
        isClosable = closable
        graphic = graphic(key)
    }

    fun createCheckBox(key: String): CheckBox = CheckBox(getText(key)).apply { tooltip(key)?.let { tooltip = it } }

    fun createOptionCheckBox(key: String, selected: Boolean): CheckBox = createCheckBox(key).apply { isSelected = selected }

    fun createTextField(key: String): TextField = TextField().apply {
        id = key
        texts.getProperty("$key.prompt")?.let { promptText = it }
        tooltip(key)?.let { tooltip = it }
    }

    /** A titled line: the key's text followed by a separator that takes the rest of the width. */
    fun createSeparator(key: String): Node {
        val separator = Separator()
        HBox.setHgrow(separator, Priority.ALWAYS)
        return HBox(6.0, Label(getText(key)), separator).apply { alignment = javafx.geometry.Pos.CENTER_LEFT }
    }

    fun wrapTitled(node: Node, title: String): TitledPane = TitledPane(title, node).apply { isCollapsible = false }

    // ---------------------------------------------------------------- tasks

    fun setMaskerPane(maskerPane: MaskerPane) {
        this.maskerPane = maskerPane
    }

    /** Runs the task on a background thread; the masker pane, if any, covers the screen meanwhile. */
    fun runTask(task: Task<*>) = start(task, true)

    fun execute(task: Task<*>) = runTask(task)

    /** Runs the task from any thread, such as a timer's; with [showProgress] the masker pane covers the screen. */
    fun post(task: Task<*>, showProgress: Boolean) {
        if (Platform.isFxApplicationThread()) start(task, showProgress) else Platform.runLater { start(task, showProgress) }
    }

    private fun start(task: Task<*>, showProgress: Boolean) {
        val masker = maskerPane.takeIf { showProgress }
        if (masker != null) {
            masker.textProperty().bind(task.messageProperty())
            masker.progressProperty().bind(task.progressProperty())
            masker.isVisible = true
            task.runningProperty().addListener { _, _, running -> if (!running) masker.isVisible = false }
        }
        task.exceptionProperty().addListener { _, _, e -> if (e != null) Log.error(e) }
        executor.execute(task)
    }

    // ---------------------------------------------------------------- messages

    private fun windowOf(target: Any?): Window? = when (target) {
        is Window -> target
        is Scene -> target.window
        is Node -> target.scene?.window
        else -> (owner as? Node)?.scene?.window ?: (owner as? Window)
    }

    fun showError(target: Any?, message: String?, t: Throwable?) {
        FxAlert().withOwner(windowOf(target)).withError(t).withText(message ?: t?.toString()).showAndWait()
    }

    fun showError(target: Any?, t: Throwable?) = showError(target, t?.message ?: t?.toString(), t)

    fun showError(target: Any?, message: String) = showError(target, message, null)

    fun showInformation(target: Any?, message: String) {
        FxAlert().withOwner(windowOf(target)).withText(message).showAndWait()
    }

    /** A short message over the window that goes away by itself after two seconds. */
    fun showNotification(target: Any?, message: String) {
        val window = windowOf(target) ?: return
        val popup = Popup().apply {
            content.add(Label(message).apply { styleClass.add("notification"); style = "-fx-background-color: #333d; -fx-text-fill: white; -fx-padding: 8 14" })
            isAutoHide = true
        }
        popup.show(window, window.x + window.width / 2 - 80, window.y + window.height - 90)
        PauseTransition(Duration.seconds(2.0)).apply { setOnFinished { popup.hide() } }.play()
    }

    /** Asks the question of `key.text` (title `key.title`); true when the user answers OK. */
    fun confirm(target: Any?, key: String): Boolean = FxAlert(Alert.AlertType.CONFIRMATION).withOwner(windowOf(target))
        .withTitle(texts.getProperty("$key.title") ?: "Confirm").withText(getText(key))
        .showAndWait().map { it.buttonData == ButtonData.OK_DONE }.orElse(false)

    /** Offers the choices `key.yes`, `key.no` and Cancel for the text of `key.text`. */
    fun showOptions(target: Any?, key: String): Option {
        val alert = FxAlert(Alert.AlertType.CONFIRMATION).withOwner(windowOf(target))
            .withTitle(texts.getProperty("$key.title") ?: "Choose").withText(getText(key))
        alert.buttonTypes.setAll(
            ButtonType(texts.getProperty("$key.yes") ?: "Yes", ButtonData.YES),
            ButtonType(texts.getProperty("$key.no") ?: "No", ButtonData.NO),
            ButtonType.CANCEL
        )
        return Option(alert.showAndWait().orElse(null))
    }

    class Option(val buttonType: ButtonType?) {
        fun buttonData(): ButtonData? = buttonType?.buttonData
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { r -> Thread(r, "rx-task").apply { isDaemon = true } }

        /** An image of the program's images folder, or null when there is none of that name. */
        @JvmStatic
        fun getImage(name: String): Image? = Rx::class.java.getResource("/images/$name")?.let { Image(it.toExternalForm()) }

        /**
         * The node of a glyph name: "bi-name" a Bootstrap icon, else a constant of [Awesome] or
         * [Materialized]; style classes may follow a colon ("bi-send:color-green").
         */
        @JvmStatic
        fun createGlyph(glyph: String): Node {
            val name = glyph.substringBefore(":")
            val classes = glyph.substringAfter(":", "").split(' ', ',').filter { it.isNotBlank() }.toTypedArray()
            if (name.startsWith("bi-")) return BootstrapIcons.named(name.substring(3)).createNode(*classes)
            val constant = name.uppercase().replace('-', '_')
            Awesome.entries.firstOrNull { it.name == constant }?.let { return it.create(*classes) }
            Materialized.entries.firstOrNull { it.name == constant }?.let { return it.create(*classes) }
            return Label(name).apply { styleClass.addAll(*classes) }
        }
    }
}
