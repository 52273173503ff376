package com.alravia.dbs.ai

import aiproviders.AiProvidersServer
import aisubscription.AiSubscriptionServer
import com.alravia.common_ai.conversation.AiRole
import com.alravia.common_ai.conversation.persistance.AiConversationRepository
import com.alravia.dbs.ai.editor.FxAiConversationsDialog
import com.alravia.dbs.ai.editor.FxAiEditor
import com.alravia.dbs.ai.editor.FxAiSettingsDialog
import com.alravia.dbs.ai.editor.FxOpenAIEditor
import com.alravia.dbs.ai.editor.components.FxAiAttachButton
import com.alravia.dbs.ai.engine.AiAskTask
import com.alravia.dbs.ai.engine.AiConfigStore
import com.alravia.dbs.ai.engine.AiDi
import com.alravia.dbs.ai.engine.AiFactory
import com.alravia.dbs.ai.example.main as example
import com.alravia.dbs.ai.example.shopAssistant
import com.alravia.dbs.config.system.Configuration
import com.alravia.dbs.project.fx.FxWelcomePane
import com.alravia.dbs.sys.installLogging
import com.alravia.dbs.sys.startFx
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.concurrent.Worker
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ComboBox
import javafx.scene.control.DialogPane
import javafx.scene.control.TabPane
import javafx.stage.Stage
import javafx.stage.Window
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.system.exitProcess
import kotlin.test.fail

/**
 * The AI assistant on a workspace of two tables, against the providers' stand-in (OpenAI account KEY)
 * and the AI subscription's stand-in.
 */
class AiAssistantTest {

    /**
     * Replaced by open before each test; it can only be built on the FX thread, so it is lateinit.
     */
    private lateinit var editor: FxAiEditor

    @BeforeTest
    fun open() {
        AiConfigStore.openAiApiKey.setValue(KEY)
        AiConfigStore.openAiModel.setValue("gpt-4o")
        AiFactory.currentProvider = AiDi.openAiProvider
        // Built and shown on the FX thread; also returns the editor while the new stage shows it
        // at 800 by 600.
        editor = fx { shopAssistant().also { Stage().apply { scene = Scene(it, 800.0, 600.0) }.show() } }
    }

    @AfterTest
    fun close() = fx { Window.getWindows().toList().forEach { it.hide() } }

    @Test
    fun `a question about the tables is answered in the answer pane and kept in the conversation`() {
        // $dbms stays literal here for the editor to replace with the workspace's DBMS,
        // PostgreSQL, as the next assertion checks.
        Configuration.aiSystemMessage.setValue("You are an expert of \$dbms databases.")
        assertEquals(Worker.State.SUCCEEDED, ask("Which table holds the orders?"))
        assertEquals("You are an expert of PostgreSQL databases.", editor.conversation.messages.single { it.role == AiRole.SYSTEM }.content)
        val answer = "gpt-4o (2 messages): ?sredro eht sdloh elbat hcihW"
        assertEquals(answer, editor.conversation.messages.last { it.role == AiRole.ASSISTANT }.content)
        assertTrue(fx { editor.answerPane.buffer.contains(answer) })
    }

    @Test
    fun `the ask button stops the question that waits instead of sending it again`() {
        val button = fx { editor.lookup("#ask") as Button }
        // Both presses run in one FX block, so the second comes while the first question still
        // waits and stops it instead of sending again.
        fx {
            editor.inputArea.text = "Name the tables"
            button.fire()
            button.fire()
        }
        assertEquals(1, editor.conversation.messages.count { it.role == AiRole.USER })
        // After the stop the editor is idle again: input enabled and progress bar hidden.
        assertFalse(fx { editor.inputArea.isDisable || editor.progressBar.isVisible })
        // the stopped request keeps no answer: only the next question's is there
        assertEquals(Worker.State.SUCCEEDED, ask("Name the keys"))
        // substringAfter strips the model and message count prefix, leaving only the reversed
        // question of the second ask.
        assertEquals(listOf("syek eht emaN"), editor.conversation.messages.filter { it.role == AiRole.ASSISTANT }.map { it.content.substringAfter(": ") })
    }

    @Test
    fun `a provider of the chat completions API streams its answer too`() {
        System.setProperty("ai.grok.url", providers.url())
        AiConfigStore.grokApiKey.setValue(KEY)
        AiConfigStore.grokModel.setValue("gpt-4o-mini")
        AiFactory.currentProvider = AiDi.grokProvider
        assertEquals(Worker.State.SUCCEEDED, ask("Name the keys"))
        assertEquals("gpt-4o-mini (2 messages): syek eht emaN", editor.conversation.messages.last().content)
    }

    @Test
    fun `the attached tables go with the question as their script`() {
        // attachAll selects every table of the workspace; computeSelection gives what the task
        // sends with the question.
        val attach = fx { FxAiAttachButton(editor).apply { attachAll() } }
        val conversation = editor.conversation
        // An anonymous subclass builds the task directly with the selection, so the input area is
        // not used and the user message is added by hand before the run.
        val task = fx { object : AiAskTask(editor, attach.computeSelection(), conversation) {} }
        conversation.addMessage("Count the customers", AiRole.USER)
        run(task)
        // The task adds the schema as one message starting with Current schema:, which must hold
        // the CREATE TABLE script of both tables.
        val schema = conversation.messages.single { it.content.startsWith("Current schema:") }.content
        assertTrue("CREATE TABLE" in schema && "customer" in schema && "orders" in schema, schema)
    }

    @Test
    fun `saved conversations are listed, opened and deleted`() {
        // One ask saves a conversation; a new conversation is then started, so the saved one has
        // to be opened from the dialog.
        ask("Name the tables")
        val id = editor.conversation.id
        fx { editor.newConversation() }
        val dialog = fx { FxAiConversationsDialog(editor) }
        fx { dialog.conversationList.selectionModel.select(dialog.conversationList.items.single { it.id == id }) }
        fx { dialog.switchConversation() }
        assertEquals(id, editor.conversation.id)
        // The reopened conversation keeps its stored order: user, system, then assistant.
        assertEquals(listOf(AiRole.USER, AiRole.SYSTEM, AiRole.ASSISTANT), editor.conversation.messages.map { it.role })

        fx { dialog.deleteConversation() }
        assertFalse(AiConversationRepository.conversations.any { it.toString() == id })
    }

    @Test
    fun `the settings list the provider's models and keep the model chosen`() {
        // Started with runLater rather than fx, so the test does not wait for showDialog to
        // return; dialog then finds the settings by their TabPane content.
        Platform.runLater { FxAiSettingsDialog(editor).showDialog() }
        val pane = dialog { it.content is TabPane }
        // The settings pane must hold exactly one combo box, the model list.
        val models = fx { pane.lookupAll(".combo-box").single() as ComboBox<String> }
        fx { models.show() }
        waitFor { fx { models.items.toList() } == listOf("gpt-4o", "gpt-4o-mini") }
        fx {
            models.value = "gpt-4o-mini"
            // OK stores the chosen model in the config store, as the assertion after it checks.
            pane.lookupButton(javafx.scene.control.ButtonType.OK).let { (it as javafx.scene.control.Button).fire() }
        }
        assertEquals("gpt-4o-mini", AiConfigStore.openAiModel.value())
    }

    @Test
    fun `without a paid plan the subscription offers the plans`() {
        AiFactory.currentProvider = AiDi.subscriptionProvider
        // Runs the ask through the workspace's executor as the Ask button does, without waiting on
        // the FX thread.
        Platform.runLater { editor.workspace.rx().execute(editor.ask()) }
        // Two dialogs are expected: the welcome pane offering the plans, and a message about the
        // missing paid subscription.
        dialog { it.content is FxWelcomePane }
        assertTrue(dialog { it.contentText != null }.contentText.contains("no paid AI subscription"))
    }

    @Test
    fun `a provider whose settings are incomplete opens the settings`() {
        // An empty model makes the OpenAI settings incomplete, so asking opens the settings
        // dialog.
        AiConfigStore.openAiModel.setValue("")
        Platform.runLater { editor.workspace.rx().execute(editor.ask()) }
        dialog { it.content is TabPane }
    }

    @Test
    fun `a provider's error is shown to the user`() {
        AiConfigStore.openAiApiKey.setValue("wrong-key")
        assertEquals(Worker.State.FAILED, ask("Which table holds the orders?", dialogs = 1))
        assertTrue(shown.single().contentText.contains("401"), shown.single().contentText)
    }

    @Test
    fun `the OpenAI code editor streams its answer with the code block's buttons until stopped, then the next answer whole`() {
        // A second editor on the same workspace, in a stage of its own.
        val openAi = fx { FxOpenAIEditor(editor.workspace).also { Stage().apply { scene = Scene(it, 800.0, 600.0) }.show() } }
        fx { openAi.ask() }
        // Waits until the streamed answer renders a code block with its three buttons, then stops
        // the stream.
        waitFor { fx { openAi.webView.engine.executeScript("document.querySelectorAll('.code-block button').length") as Number }.toInt() == 3 }
        fx { openAi.stop() }
        assertTrue(openAi.isIdle)
        // the next answer plays alone, and the editor is idle again once it is whole
        fx { openAi.ask() }
        waitFor { fx { openAi.isIdle } }
        // split gives one more piece than there are matches, so 2 means the phrase appears twice
        // in the page text.
        assertEquals(2, fx { openAi.webView.engine.executeScript("document.body.innerText") as String }.split("key of the customer").size - 1)
    }

    /**
     * README's example in a JVM of its own, whose user has an OpenAI key saved: OK in its settings keeps
     * that key, and its subscription's question offers the plans.
     */
    @Test
    fun `the example leaves the user's saved settings as they were and asks its subscription's stand-in`() {
        // A temporary user home with a saved OpenAI key, which the child JVM gets as user.home.
        val home = Files.createTempDirectory("home")
        val saved = Files.createDirectories(home.resolve(".DbSchema/config")).resolve("OpenAI.properties")
        Files.writeString(saved, "apiKey=users-own-key\n")
        // Starts ExampleRun with this test's java and class path; all its output goes to out.txt,
        // which the assertion shows if it fails.
        val example = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-Duser.home=$home",
            "-cp", System.getProperty("java.class.path"), ExampleRun::class.java.name
        ).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start()
        try {
            // Passes only if the child ends within two minutes with code 0, which ExampleRun gives
            // only after reaching exitProcess.
            assertTrue(example.waitFor(2, TimeUnit.MINUTES) && example.exitValue() == 0, Files.readString(home.resolve("out.txt")))
        } finally {
            // Ends the child in every case, so a hung example does not outlive the test.
            example.destroyForcibly()
        }
        // OK in the example's settings must leave the user's file exactly as written.
        assertEquals("apiKey=users-own-key\n", Files.readString(saved))
    }

    /** Runs the example; once its window shows, presses OK in the assistant's settings, asks the subscription and ends when it offers the plans. */
    object ExampleRun {
        @JvmStatic
        fun main(args: Array<String>) {
            example(arrayOf())
            // The editor is the root of the first showing window; onFx retries until the example's
            // window is there.
            val editor = onFx { Window.getWindows().firstOrNull { it.isShowing }?.scene?.root as? FxAiEditor }
            onFx { FxAiSettingsDialog(editor).apply() }
            AiFactory.currentProvider = AiDi.subscriptionProvider
            onFx { editor.workspace.rx().execute(editor.ask()) }
            // Polls until a dialog pane with the welcome pane shows, that is the plans offer; only
            // then does the run exit with 0.
            onFx { Window.getWindows().firstOrNull { (it.scene?.root?.lookup(".dialog-pane") as? DialogPane)?.content is FxWelcomePane } }
            exitProcess(0)
        }

        /** Runs [block] on the JavaFX thread until it gives a value. */
        private fun <T : Any> onFx(block: () -> T?): T {
            while (true) {
                // A new future each round, since a completed future cannot take another value.
                val result = CompletableFuture<T?>()
                Platform.runLater { result.complete(block()) }
                // Null means not ready: retry after 100 ms with no limit of its own; the parent
                // test's two-minute wait bounds it.
                result.get()?.let { return it }
                Thread.sleep(100)
            }
        }
    }

    /**
     * Dialogs that ask waited for and closed, kept so a test can read their text.
     */
    private val shown = ArrayList<DialogPane>()

    /** Asks as the Ask button does and waits for the answer, closing the dialogs it shows. */
    private fun ask(question: String, dialogs: Int = 0): Worker.State {
        // Sets the question and builds the task on the FX thread, then hands it to the workspace's
        // executor as the Ask button does.
        val task = fx {
            editor.inputArea.text = question
            editor.ask().also { editor.workspace.rx().execute(it) }
        }
        // Waits for as many dialogs as the caller expects, hiding each and keeping it in shown,
        // before waiting on the task.
        repeat(dialogs) { shown.add(dialog { true }) }
        return done(task)
    }

    private fun done(task: javafx.concurrent.Task<*>): Worker.State {
        var state: Worker.State? = null
        // Polls the state on the FX thread until it is SUCCEEDED or FAILED; any other final state
        // runs into waitFor's timeout.
        waitFor { fx { task.state }.also { state = it } in listOf(Worker.State.SUCCEEDED, Worker.State.FAILED) }
        return state!!
    }

    private fun run(task: javafx.concurrent.Task<*>) {
        fx { editor.workspace.rx().execute(task) }
        assertEquals(Worker.State.SUCCEEDED, done(task))
    }

    /** Waits for a dialog that [match]es, and closes it. */
    private fun dialog(match: (DialogPane) -> Boolean): DialogPane {
        var pane: DialogPane? = null
        waitFor {
            // Searches every showing window for a dialog pane, and the first that matches is
            // taken.
            pane = fx { Window.getWindows().filter { it.isShowing }.mapNotNull { it.scene?.root?.lookup(".dialog-pane") as? DialogPane }.firstOrNull(match) }
            pane != null
        }
        // Hides the dialog's window, so the test goes on as if the user had closed it.
        fx { pane!!.scene.window.hide() }
        return pane!!
    }

    companion object {
        private const val KEY = "test-key"
        /**
         * Serves the two models that the settings test expects to see listed.
         */
        private val providers = AiProvidersServer(KEY, listOf("gpt-4o", "gpt-4o-mini"))
        private val subscription = AiSubscriptionServer()

        init {
            installLogging()
            providers.pointProvidersHere()
            subscription.pointServiceHere()
            startFx()
        }

        private fun <T> fx(block: () -> T): T {
            val result = CompletableFuture<T>()
            // A failure inside the block completes the future exceptionally, so get rethrows it in
            // the test thread as an ExecutionException.
            Platform.runLater { result.complete(runCatching(block).getOrElse { result.completeExceptionally(it); return@runLater }) }
            // Fails after 20 seconds if the FX thread does not run the block.
            return result.get(20, TimeUnit.SECONDS)
        }

        private fun waitFor(condition: () -> Boolean) {
            // Gives up after 30 seconds, checking every 50 ms.
            val end = System.currentTimeMillis() + 30_000
            while (!condition()) {
                if (System.currentTimeMillis() > end) fail("timed out")
                Thread.sleep(50)
            }
        }
    }
}
