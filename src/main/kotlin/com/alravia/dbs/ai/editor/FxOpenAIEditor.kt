/*
 * Shows a question box, a toolbar and an HTML answer pane, split beside a TabPane, and plays a
 * simulated streamed answer. ask() reads a bundled markdown sample, doubles it and, on a Timeline,
 * adds one line every 500 ms. Each time it re-renders the whole text with flexmark and loads it
 * into the WebView through the openai.html template. Every reload saves the scroll offset in
 * pendingScrollY, and the load-state listener restores it and sets javaBridge on the new page.
 * isIdle backs two flags that enable ask or stop, so each change to it is followed by
 * fx.updateActions().
 */
package com.alravia.dbs.ai.editor

import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.data.MutableDataSet
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.FxToolEditor
import com.alravia.dbs.diagram.model.Unit
import com.alravia.dbs.project.fx.Theme
import com.alravia.dbs.project.fx.Workspace
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.Fx
import com.alravia.dbs.sys.fx.HGrowBox
import com.alravia.dbs.sys.fx.Paintable
import com.alravia.dbs.sys.fx.addGrowing
import com.alravia.dbs.sys.fx.readResource
import com.alravia.dbs.sys.icons.BootstrapIcons

import javafx.animation.KeyFrame
import javafx.animation.Timeline
import javafx.application.Platform
import javafx.concurrent.Worker
import javafx.geometry.Orientation
import javafx.scene.Node
import javafx.scene.control.SplitPane
import javafx.scene.control.TabPane
import javafx.scene.control.TextArea
import javafx.scene.control.ToolBar
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.scene.web.WebView
import javafx.util.Duration

import netscape.javascript.JSObject

class FxOpenAIEditor(
    private val workspace: Workspace,
) : SplitPane(), FxToolEditor, Paintable {

    private val fx = Fx(this::class, this)

    val input = TextArea()
    val tabs = TabPane()
    val webView = WebView()

    /**
     * True while no answer is playing; the flagIdle and flagNotIdle lambdas read it each time
     * actions are updated.
     */
    var isIdle: Boolean = true

    /**
     * Scroll offset taken before a reload and applied once that page finishes; null means there is
     * nothing to restore.
     */
    private var pendingScrollY: Number? = null

    init {
        // Registered before the updateActions call at the end of init, so the buttons start with
        // ask enabled and stop disabled.
        fx.registerFlag("flagIdle") { isIdle }
        fx.registerFlag("flagNotIdle") { !isIdle }

        orientation = Orientation.HORIZONTAL

        val bar = ToolBar(
            HGrowBox(),
            fx.createButton("ask"),
            fx.createButton("stop")
        ).apply {
            styleClass.addAll("main-tool-bar", "white-tool-bar")
        }

        VBox.setVgrow(input, Priority.ALWAYS)

        val pane = SplitPane(
            VBox(
                input,
                bar
            ),
            webView
        ).apply {
            orientation = Orientation.VERTICAL
        }
        items.addAll(
            VBox().addGrowing(pane),
            tabs
        )


        val bridge = JavaScriptBridge()
        webView.engine.loadContent(buildPage("<span class='muted'>Here is the OpenAI answer.</span>"))

        // Each successful load gives the page a new window, so the bridge is set again on every
        // load, not just the first.
        webView.engine.loadWorker.stateProperty().addListener { _, _, state ->
            if (state == Worker.State.SUCCEEDED) {
                val window = webView.engine.executeScript("window")
                (window!! as JSObject).setMember("javaBridge", bridge)
                pendingScrollY?.let { webView.engine.executeScript("window.scrollTo(0, $it)") }
                // Cleared so that a later load with no saved offset does not jump back to an old
                // position.
                pendingScrollY = null
            }
        }
        input.promptText = "Ask your question"

        fx.updateActions()
    }

    @Action(enabledFlag = "flagIdle")
    fun ask() {
        // Marked busy before the timeline starts, so ask is disabled and stop enabled while lines
        // are added.
        isIdle = false
        fx.updateActions()
        val sampleMarkdown = javaClass.readResource("resources/sample.md")
        val answer = sampleMarkdown.split("\n").toMutableList()

        // Double the answer, to have a sample longer text
        answer.addAll(answer.toList())

        val markdownBuilder = StringBuilder()

        // The same options go to both the parser and the renderer, so markdown tables are parsed
        // and also rendered.
        val options = MutableDataSet().apply {
            set(Parser.EXTENSIONS, listOf(TablesExtension.create()))
        }
        val parser = Parser.builder(options).build()
        // Fenced code is rendered by CodeBlockRendererFactory, which is handed the tab pane.
        val renderer = HtmlRenderer.builder(options)
            .nodeRendererFactory(CodeBlockRendererFactory(tabs))
            .build()

        // Index of the next line to show; the keyframe lambda captures it and it counts up across
        // ticks.
        var step = 0

        // Each tick appends one more source line and re-renders all the markdown collected so far.
        // For example, a 10-line sample doubled to 20 lines gives 20 ticks at 500 ms, about 10 s
        // in all, and one more tick that makes the editor idle again.
        timeline.keyFrames.setAll(KeyFrame(Duration.millis(500.0), {
            if (step < answer.size) {
                markdownBuilder.append(answer[step]).append("\n")
                step++
                val renderedHtml = renderer.render(parser.parse(markdownBuilder.toString()))
                val html = buildPage(renderedHtml)
                Platform.runLater {
                    // Save scroll position
                    val yOffset = try {
                        (webView.engine.executeScript("window.scrollY") as? Number) ?: 0
                    } catch (e: Exception) {
                        0
                    }

                    // Load HTML; the scroll offset is restored once the new page has loaded
                    pendingScrollY = yOffset
                    webView.engine.loadContent(html)
                }
            } else {
                // Reached only on the tick after the last line, which ends the run without
                // rendering.
                isIdle = true
                fx.updateActions()
            }
        }))
        // One tick per line plus one; with 7 lines that is 8 ticks, the last of which sets isIdle.
        timeline.cycleCount = answer.size + 1
        timeline.play()
    }

    @Action(enabledFlag = "flagNotIdle")
    fun stop() {
        // The page keeps what has been rendered so far; the final tick never comes, so idleness is
        // restored here.
        timeline.stop()
        isIdle = true
        fx.updateActions()
    }

    /**
     * Initialised after the init block, so only ask and stop may use it; ask resets its keyframes
     * each run.
     */
    var timeline = Timeline()
    private fun buildPage(htmlBody: String): String {
        var template = javaClass.readResource("resources/openai.html")
        // Kotlin's String replaceFirst matches the placeholder literally; a dark theme puts "dark"
        // there, any other theme an empty string.
        template = template.replaceFirst("\$themeClass", if (Theme.current().isDark()) "dark" else "")
        // The body goes in after the theme, so any placeholder text inside the rendered answer is
        // left as is.
        template = template.replaceFirst("\$htmlBody", htmlBody)
        return template
    }

    override fun refresh() {

    }

    /**
     * Always null, since getAbstractUnit returns null.
     */
    override val unit: Unit? get() = getAbstractUnit()


    override fun getAbstractUnit(): AbstractUnit? = null
    override val title = "Open AI"

    override fun getWorkspace() = workspace

    override fun onShow() {

    }

    override fun canClose() = true

    override fun canDetach() = true

    /**
     * A new icon node is created on every read.
     */
    override val icon: Node get() = BootstrapIcons.openai.createNode()

    override fun isModified(): Boolean {
        return false
    }

    override fun onHide() {

    }

    override fun save(doCommit: Boolean) {

    }

    override fun dispose() {

    }

    override fun paint(millis: Long) {

    }

}
