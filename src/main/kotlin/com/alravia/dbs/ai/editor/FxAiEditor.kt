/*
 * Runs the AI assistant side panel. The typed prompt is added to the current persistent
 * conversation as a user message, and an AiAskTask is built with the attach button's selection.
 * When the task ends, the input is cleared on success or an error is shown on failure, and the
 * panel returns to idle. The Status field drives the ask button icon, whether input is allowed,
 * and the rx flags that enable actions, so every status change goes through setStatus. A vertical
 * dock manager holds the ask panel and the answer pane, and the history menu is rebuilt from the
 * repository each time it opens.
 */
package com.alravia.dbs.ai.editor

import com.alravia.common_ai.conversation.AiRole
import com.alravia.common_ai.conversation.persistance.AiConversationRepository
import com.alravia.common_ai.conversation.persistance.PersistentAiConversation
import com.alravia.dbs.ai.editor.components.FxAiAttachButton
import com.alravia.dbs.ai.engine.AiAskTask
import com.alravia.dbs.ai.engine.AiConfigStore
import com.alravia.dbs.ai.engine.AiFactory
import com.alravia.dbs.config.system.Configuration
import com.alravia.dbs.config.system.Sys
import com.alravia.dbs.diagram.fx.FxDiagramPane
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.FxToolEditor
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.diagram.util.tree.TreeUnitUtils
import com.alravia.dbs.project.fx.Workspace
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.Rx
import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.FxDockManager
import com.alravia.dbs.sys.dock.addDockable
import com.alravia.dbs.sys.fx.HGrowBox
import com.alravia.dbs.sys.fx.ProgressBarWithText
import com.alravia.dbs.sys.fx.bindManagedToVisible
import com.alravia.dbs.sys.icons.BootstrapIcons
import com.alravia.dbs.sys.icons.MaterialSymbols
import javafx.application.Platform
import javafx.concurrent.Task
import javafx.event.EventHandler
import javafx.geometry.Orientation
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ContextMenu
import javafx.scene.control.MenuItem
import javafx.scene.control.TextArea
import javafx.scene.control.ToolBar
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox

class FxAiEditor(
    val diagramPane: FxDiagramPane
) : BorderPane(), FxToolEditor {

    /**
     * Kotlin runs initializers in declaration order, so the store path is set before the
     * conversation property below calls createConversation.
     */
    init {
        AiConversationRepository.setStorePath(Sys.aiStorePath())
    }

    /**
     * Replaced by newConversation and showConversation, and each of them refreshes the answer pane
     * afterwards.
     */
    var conversation: PersistentAiConversation = AiConversationRepository.createConversation()

    private val rx: Rx = Rx(FxAiEditor::class, this)

    private val dockManager = FxDockManager(Orientation.VERTICAL)
    /**
     * Branch that receives the AskDockable and the answer pane in the second init block.
     */
    val dockBranch = dockManager.createBranch(null, true, false, false)

    private val historyButton = rx.createMenuButton("showHistory", false)

    internal val inputArea = TextArea().apply {
        isWrapText = true
        styleClass.add("font-3xl")
        promptText = rx.text("messageArea.placeholder.text")
        addEventHandler(KeyEvent.KEY_PRESSED, KeyHandler())
    }

    val initialText = inputArea.text ?: ""

    /**
     * This button opens the settings dialog.
     */
    private val settingsButton = Button().apply {
        graphic = MaterialSymbols.settingsIcon().createNode()
        // runLater opens the dialog only after the current button event has finished.
        setOnAction { event -> Platform.runLater { settings() } }
    }

    private val attachButton = FxAiAttachButton(this)

    /**
     * Assigned in the second init block, and setStatus writes its graphic, so setStatus must not
     * run before that block.
     */
    private val askButton: Button

    /**
     * Keeps the last task that ask returned so stop can cancel it, and only stop clears it.
     */
    private var askTask: Task<*>? = null

    val answerPane = FxAiAnswerPane(this)

    /**
     * UNCONFIGURED and IDLE count as idle for the flags, while WAIT_RESPONSE and ANSWERING count
     * as busy.
     */
    private enum class Status {
        UNCONFIGURED,
        IDLE,
        WAIT_RESPONSE,
        ANSWERING,
    }

    /**
     * Checked once, at construction, against the current provider's stored config; setStatus calls
     * in this class only pass IDLE or WAIT_RESPONSE, so after the first request the panel never
     * returns to UNCONFIGURED.
     */
    private var status = if (AiFactory.currentProvider.isConfigComplete(AiConfigStore.buildProviderConfig(AiFactory.currentProvider))) {
        Status.IDLE
    } else {
        Status.UNCONFIGURED
    }

    /**
     * Does nothing if the status is unchanged. Example: going from IDLE to WAIT_RESPONSE shows the
     * red stop icon, disables input and refreshes actions, so stop becomes enabled.
     */
    private fun setStatus(newStatus: Status) {
        if (status != newStatus) {
            val inputDisabled: Boolean
            val askIcon: Node
            // The input area is disabled while a request is pending or an answer is streaming.
            if (newStatus == Status.WAIT_RESPONSE || newStatus == Status.ANSWERING) {
                inputDisabled = true
                askIcon = BootstrapIcons.stopIcon().createNode("color-red")
            } else {
                inputDisabled = false
                askIcon = BootstrapIcons.sendIcon().createNode("color-green")
            }
            askButton.graphic = askIcon
            inputArea.isDisable = inputDisabled
            // Assigned before refreshActions because the flag lambdas read status at that moment.
            status = newStatus
            rx.refreshActions()
        }
    }

    override val dockId: String = "RightTools"

    override val dockSide: DockSide = DockSide.RIGHT

    override val node: Node = this

    override var collapsed: Boolean = false

    override var floating: Boolean = false

    override val unit: AbstractUnit? = null

    override val title: String = "AI Assistant"

    val progressBar = ProgressBarWithText()

    init {
        // Flags are lambdas, so they are evaluated at each refresh against the status at that
        // time.
        rx.addFlag("flagIdle") { status == Status.UNCONFIGURED || status == Status.IDLE }
        rx.addFlag("flagNotIdle") { status == Status.WAIT_RESPONSE || status == Status.ANSWERING }
        progressBar.isVisible = false
        progressBar.bindManagedToVisible()
        askButton = rx.createButton("ask")
        // While the editor is not idle the button shows the stop symbol, and stops
        askButton.setOnAction { rx.action(if (rx.flag("flagNotIdle")) "stop" else "ask").run() }
        VBox.setVgrow(inputArea, Priority.ALWAYS)
        inputArea.styleClass.add("structure-pane")

        dockBranch.addDockable(AskDockable(this))
        dockBranch.addDockable(answerPane).setContextMenuFactory { dockable ->
            ContextMenu(MenuItem("Rename").apply {
                setOnAction { }
            })
        }

        // Deferred to a later turn of the FX thread, after this constructor has set up the root
        // branch and initialized the manager.
        Platform.runLater { dockBranch.setDividerPositions(0.2) }

        // Rebuilt on every opening so the list matches the repository. Only persistent
        // conversations are listed, labelled by id, and choosing one loads it before showing it.
        historyButton.setOnShowing {
            historyButton.items.clear()
            historyButton.items.add(rx.createMenuItem("newConversation"))
            historyButton.items.addAll(rx.createMenuItems("showConversationsDialog", "separator"))
            for (conv in AiConversationRepository.conversations) {
                if (conv is PersistentAiConversation) {
                    historyButton.items.add(MenuItem(conv.id).apply {
                        setOnAction {
                            conv.load()
                            showConversation(conv)
                        }
                    })
                }
            }
        }

        center = dockManager.rootBranch()
        dockManager.initialize()
        rx.refreshActions()
        dockManager.rootBranch().setDividerPositions(.8)
        minWidth = 200.0
    }

    override fun getWorkspace(): Workspace = diagramPane.workspace

    override val icon: Node
        get() = BootstrapIcons.assistantIcon().createNode("color-green")

    /**
     * Each call creates a new ToolBar but reuses the same button nodes; AskDockable calls it once.
     */
    fun createToolBar(): ToolBar {
        return ToolBar(
            attachButton,
            historyButton,
            settingsButton,
            HGrowBox(),
            askButton,
        ).apply {
            styleClass.addAll("background-fx-base")
        }
    }

    @Action
    fun showConversationsDialog() {
        FxAiConversationsDialog(this).showDialog()
    }

    @Action
    fun settings() {
        FxAiSettingsDialog(this).showDialog()
    }

    @Action
    fun ask(): Task<*> {
        setStatus(Status.WAIT_RESPONSE)
        progressBar.isVisible = true
        conversation.addMessage(inputArea.text, AiRole.USER)
        val conversationTask = object : AiAskTask(this, attachButton.computeSelection(), conversation) {
            // Task callbacks run on the FX thread, so UI fields can be changed here directly.
            override fun succeeded() {
                super.succeeded()
                inputArea.clear();
                setStatus(Status.IDLE)
                progressBar.isVisible = false
            }

            // The input text is kept on failure, but the user message stays in the conversation.
            override fun failed() {
                super.failed()
                val message = rx.text("aiProviderError") + " " + exception
                rx.showError(scene, message, exception)
                setStatus(Status.IDLE)
                progressBar.isVisible = false
            }
        }
        askTask = conversationTask
        return conversationTask
    }

    @Action
    fun newConversation() {
        conversation = AiConversationRepository.createConversation()
        answerPane.refreshView()
    }


    /**
     * Cancels the request started by the last ask and resets the UI status.
     */
    @Action(enabledBy = "flagNotIdle")
    fun stop() {
        askTask?.cancel()
        askTask = null
        setStatus(Status.IDLE)
        progressBar.isVisible = false
        rx.refreshActions()
    }

    override fun addDiagramPane() {
    }

    override fun removeDiagramPane() {
    }

    override fun isAvailableIn(scene: Scene): Boolean {
        return true
    }

    override fun isClosable(): Boolean {
        return true
    }

    override fun isModified(): Boolean {
        return false
    }

    override fun onActivated() {}

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun onDeactivated() {}

    override fun dispose() {
        dockManager.dispose()
    }

    /**
     * A null system message becomes an empty string. Each literal "$dbms" is replaced with the
     * project's DBMS name, for example "Write SQL for $dbms" with name N becomes "Write SQL for
     * N". The project must be a TreeUnit, or the cast throws.
     */
    fun buildSystemPrompt(): String {
        return (Configuration.aiSystemMessage.value() ?: "").replace("\$dbms", TreeUnitUtils.dbmsName(diagramPane.diagram().project() as TreeUnit))
    }

    /** Key handler  */
    private inner class KeyHandler : EventHandler<KeyEvent> {
        override fun handle(keyEvent: KeyEvent) {
            // Only Ctrl+Enter sends, and consuming the event stops the text area from inserting a
            // newline; a plain Enter still types one.
            if (keyEvent.code == KeyCode.ENTER && keyEvent.isControlDown) {
                keyEvent.consume()
                rx.execute(ask())
            }
        }
    }

    /**
     * Does not load from the store itself; the history menu calls load before calling this.
     */
    fun showConversation(conversation: PersistentAiConversation) {
        this.conversation = conversation
        answerPane.refreshView()
    }

}
