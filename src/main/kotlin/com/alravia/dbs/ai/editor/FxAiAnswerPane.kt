/*
 * Shows AI answers as Markdown rendered to HTML in a WebView, and turns code-block actions
 * reported by the page into editor operations. Markdown builds up in buffer, is parsed by flexmark
 * with tables enabled and raw HTML escaped, wrapped into the ai.html template by buildPage, and
 * loaded on the JavaFX thread with the scroll offset carried over. The WebView is created in a
 * runLater queued by init, and showHtml also queues its load with runLater; because runnables run
 * in the order they were posted, loads requested after construction find the view already built.
 * Page alerts of the form CODE:<action>:<code> are sent to edit, runQuery, sync, previewDiagram,
 * clipboardCopy or the editor's settings.
 */
package com.alravia.dbs.ai.editor

import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.data.MutableDataSet
import com.alravia.common_ai.conversation.AiConversation
import com.alravia.common_ai.conversation.AiRole
import com.alravia.dbs.ai.engine.AiCodeBlockRendererFactory
import com.alravia.dbs.ai.engine.AiConfigStore
import com.alravia.dbs.ai.engine.AiFactory
import com.alravia.dbs.ai.engine.AiSyncTask
import com.alravia.dbs.diagram.model.ArrangerMode
import com.alravia.dbs.diagram.model.Drawing
import com.alravia.dbs.diagram.model.Entity
import com.alravia.dbs.project.fx.Theme
import com.alravia.dbs.project.html.HTML5Writer
import com.alravia.dbs.schema.Project
import com.alravia.dbs.sql.fx.FxSqlEditor
import com.alravia.dbs.sql.parser.DDLParser
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.Rx
import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.DockableNode
import com.alravia.dbs.sys.dock.dock
import com.alravia.dbs.sys.fx.readResourceText
import com.alravia.dbs.sys.icons.MaterialSymbols
import javafx.application.Platform
import javafx.concurrent.Task
import javafx.concurrent.Worker
import javafx.scene.Node
import javafx.scene.input.Clipboard
import javafx.scene.input.ClipboardContent
import javafx.scene.layout.BorderPane
import javafx.scene.web.WebErrorEvent
import javafx.scene.web.WebEvent
import javafx.scene.web.WebView

/**
 * Docked at the center, neither closeable nor floating, and serves as its own dock content.
 */
class FxAiAnswerPane(val editor: FxAiEditor) : BorderPane(), DockableNode {

    /**
     * Supplies localized texts, task running, error display and refresh for this pane.
     */
    val notifier = Rx(FxAiAnswerPane::class, this)

    override val dockId: String = DockableNode.newDockId()
    override val dockSide = DockSide.CENTER
    override var title: String = "AI Answer"

    override val isCloseable = false
    override val isFloating = false
    override val icon: Node get() = MaterialSymbols.answerIcon().createNode()
    override val content: FxAiAnswerPane = this

    private lateinit var webView: WebView
    /**
     * Offset saved before a load and applied once that load succeeds; null when no offset is
     * waiting.
     */
    private var pendingScrollY: Number? = null
    /**
     * Markdown already on screen. renderMarkdown renders the buffer plus the new text, so
     * successive chunks extend the answer.
     */
    val buffer = StringBuilder()
    /**
     * When true, the next renderMarkdown clears the buffer first, so its text replaces what is
     * shown instead of extending it.
     */
    var streaming = false

    private val options = MutableDataSet().apply {
        set(Parser.EXTENSIONS, listOf(TablesExtension.create()))
        set(HtmlRenderer.ESCAPE_HTML, true)
    }
    private val parser: Parser = Parser.builder(options).build()
    private val renderer: HtmlRenderer = HtmlRenderer.builder(options)
        .nodeRendererFactory(
            AiCodeBlockRendererFactory()
        ).build()

    /**
     * Picks the setup prompt while the current provider's configuration is incomplete, otherwise
     * the usual prompt, and returns its localized text.
     */
    val defaultMessage: String
        get() {
            val provider = AiFactory.currentProvider
            val message = if (!AiConfigStore.isComplete(provider)) {
                "configureMessage.text"
            } else
                "defaultAIMessage.text"
            return notifier.getText(message)
        }


    /**
     * Fills the first occurrence of each placeholder in the ai.html template (theme class, body,
     * highlight style), matching case exactly.
     */
    private fun buildPage(body: String): String {
        // The stylesheets' site, which the setting dbschema.cdn.url replaces (e.g. this machine)
        val cdn = System.getProperty("dbschema.cdn.url", "https://cdnjs.cloudflare.com")
        val highlightJsStyle =
            if (Theme.current().isDark())
                "<link rel=\"stylesheet\" href=\"$cdn/ajax/libs/highlight.js/11.11.1/styles/base16/apprentice.min.css\">"
            else
                "<link rel=\"stylesheet\" href=\"$cdn/ajax/libs/highlight.js/11.11.1/styles/atom-one-light.min.css\" integrity=\"sha512-o5v54Kh5PH0dgnf9ei0L+vMRsbm5fvIvnR/XkrZZjN4mqdaeH7PW66tumBoQVIaKNVrLCZiBEfHzRY4JJSMK/Q==\" crossorigin=\"anonymous\" referrerpolicy=\"no-referrer\" />"
        // Moonlight is tested before isDark, so it gets its own class even if it is dark; light
        // themes get an empty class.
        val theme = when {
            Theme.current() == Theme.Moonlight -> "moonlight"
            Theme.current().isDark() -> "dark"
            else -> ""
        }
        return readResourceText(HTML5Writer::class.java, "resources/ai.html").replaceFirst(
            "\$themeClass",
            theme, false
        ).replaceFirst("\$htmlBody", body, false).replaceFirst("\$highlightJsStyle", highlightJsStyle, false)
    }

    fun refresh() {
        notifier.refresh()
    }

    fun showHtml(html: String) {
        Platform.runLater { loadContentKeepScroll(html) }
    }

    /**
     * Example: the buffer holds "A" and streaming is false. Calling with "B" shows "AB" and leaves
     * "AB" in the buffer. With skipBuffer the page shows "AB" but the buffer stays "A", so the
     * next call replaces "B".
     */
    fun renderMarkdown(markdown: String, reset: Boolean = false, skipBuffer: Boolean = false, streamingAfter: Boolean = false) {
        if (reset || streaming) {
            buffer.clear()
        }
        val md = buffer.toString() + markdown
        val doc = parser.parse(md)
        val body = renderer.render(doc)
        showHtml(buildPage(body))
        if (!skipBuffer) {
            buffer.append(markdown)
        }
        streaming = streamingAfter
    }

    /**
     * streamingAfter is true, so the first real answer replaces the welcome text rather than
     * following it.
     */
    fun showWelcome() {
        renderMarkdown(defaultMessage, true, false, true)
    }

    /**
     * Redraws from scratch, either the whole conversation or the prompt, and leaves streaming on
     * so the next chunk starts a fresh render.
     */
    fun refreshView() {
        renderMarkdown(
            if (editor.conversation.isEmpty()) defaultMessage else editor.conversation.conversationText,
            true, false, true
        )
    }

    /**
     * Each message is set off by newlines so that adjacent Markdown blocks do not merge. Streaming
     * ends up false, so later calls append after the conversation.
     */
    fun showConversation(conversation: AiConversation) {
        val md = StringBuilder()
        for (msg in conversation.messages) {
            when (msg.role) {
                // User and system messages are rendered here; replies of other roles below.
                AiRole.USER, AiRole.SYSTEM -> {
                    md.append("\n").append(msg.content).append("\n")
                }

                else -> {
                    md.append("\n").append(msg.content).append("\n")
                }
            }
        }
        renderMarkdown(md.toString(), true)
    }

    init {
        Platform.runLater { initWebView() }
    }

    /**
     * loadWelcome is queued before showWelcome queues its own load, so the placeholder page
     * appears first and is then replaced by the prompt.
     */
    private fun initWebView() {
        webView = WebView()
        webView.engine.setOnError { event -> logError(event) }
        // loadContent is asynchronous: the saved offset is restored once the new page has loaded
        webView.engine.loadWorker.stateProperty().addListener { _, _, state ->
            if (state == Worker.State.SUCCEEDED) {
                // The offset is cleared only after a successful load. If a load fails, it stays
                // pending and loadContentKeepScroll reuses it for the next load.
                pendingScrollY?.let { scrollTo(it) }
                pendingScrollY = null
            }
        }
        Platform.runLater { loadWelcome() }
        // The page reports code block actions as alerts of the form "CODE:<action>:<code>"
        webView.engine.setOnAlert { event ->
            val message = event.data as String
            if (message.startsWith("CODE:")) {
                val params = message.substring("CODE:".length)
                // Only the first colon after the prefix separates the two parts, so the code may
                // itself contain colons. For example, "CODE:RUN_QUERY:select 'a:b'" gives the
                // action RUN_QUERY and the code "select 'a:b'".
                val separatorIndex = params.indexOf(":")
                val action = params.substring(0, separatorIndex)
                val code = params.substring(separatorIndex + 1)
                // Unknown actions do nothing, but the alert is still consumed below.
                when (action) {
                    "EDIT" -> edit(code)
                    "RUN_QUERY" -> runQuery(code)
                    "SYNC" -> notifier.runTask(sync(code))
                    "PREVIEW_DIAGRAM" -> previewDiagram(code)
                    "CLIPBOARD_COPY" -> clipboardCopy(code)
                    "SETTINGS" -> editor.settings()
                }
                // Only CODE alerts are consumed; other alerts pass on unhandled.
                event.consume()
            }

        }
        this.center = webView
        showWelcome()
    }

    private fun logError(error: WebErrorEvent) {
        println("JS error: ${error.message}")
    }


    private fun loadWelcome() {
        webView.engine.loadContent(buildPage("<span class='muted'>AI answer</span>"))
    }

    /**
     * The offset is inserted into the script as its number text, so scrolling to 420 runs
     * window.scrollTo(0, 420).
     */
    private fun scrollTo(y: Number) {
        webView.engine.executeScript("window.scrollTo(0, $y)")
    }

    @Action
    fun clipboardCopy(code: String) {
        val clipboard = Clipboard.getSystemClipboard()
        val content = ClipboardContent()
        content.putString(code)
        clipboard.setContent(content)
        // Confirms the copy with a notification on this pane's scene.
        editor.workspace.rx().showNotification(scene, "Copied to Clipboard")
    }


    /**
     * loadContent resets the page to the top, so the old scroll offset is read first and restored
     * when the new page has loaded; an offset still waiting for a load is kept. For example, an
     * offset of 420 is reapplied as window.scrollTo(0, 420).
     */
    private fun loadContentKeepScroll(html: String) {
        val savedY: Number = pendingScrollY ?: try {
            val v = webView.engine.executeScript("window.scrollY")
            if (v is Number) v else 0   // fallback if null/unsupported
        } catch (ignore: Exception) {
            0                           // fallback if JS fails
        }
        // The offset is saved before loadContent, because the new page starts at the top.
        pendingScrollY = savedY
        webView.engine.loadContent(html)
    }

    @Action
    fun previewDiagram(code: String) {
        val projectPane = editor.workspace.projectPane()
        // Builds a separate project named "Clipboard" on the open project's database id, so the
        // parsed DDL never touches the user's model.
        val project = Project("Clipboard", projectPane.dbId)
        val initParser = DDLParser(project)
        initParser.splitAndParse(code)

        val diagram = project.createDiagram("Preview")
        // Every table of every parsed schema is attached, then laid out automatically before the
        // preview is docked.
        for (schema in project.schemas) {
            for (table in schema.tables) {
                val entity: Entity = table as Entity
                diagram.attach(entity)
            }
        }

        diagram.autoArrange(ArrangerMode.SIMPLE)
        editor.dockBranch.dock(FxAiDiagramPane(diagram as Drawing))
    }

    @Action
    fun edit(code: String) {
        val sqlEditor: FxSqlEditor =
            editor.diagramPane.sqlEditor()
        // Replaces the SQL editor's text without running it. runQuery below also trims the code
        // and executes it.
        sqlEditor.codeArea().setText(code)
    }

    @Action
    fun sync(code: String): Task<*> {
        // Returns the task rather than starting it; the alert handler passes it to
        // notifier.runTask, and any failure is shown as an error on this pane's scene.
        return object : AiSyncTask(editor.workspace, this, code) {
            override fun failed() {
                notifier.showError(scene, this.exception)
            }
        }
    }

    @Action
    fun runQuery(code: String) {
        val sqlEditor: FxSqlEditor =
            editor.diagramPane.sqlEditor()
        sqlEditor.codeArea().setText(code.trim())
        sqlEditor.execute()
    }


    companion object {
        const val DEFAULT_LIMIT = 10
    }
}
