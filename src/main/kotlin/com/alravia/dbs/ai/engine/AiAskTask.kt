/*
 * Runs one AI question as a background script task. It generates the script of the selected tree
 * items, adds that script to the conversation as schema context, and streams the current
 * provider's answer into the editor's answer pane. Chunks collect in responseBuilder, and
 * throttled updateMessage calls reach the pane through the listener set in init. On success the
 * full answer is stored and rendered again; on failure the exception type decides what the user
 * sees.
 */
package com.alravia.dbs.ai.engine

import com.alravia.common_ai.conversation.AiRole
import com.alravia.common_ai.conversation.persistance.PersistentAiConversation
import com.alravia.common_ai.provider.AiProvider
import com.alravia.common_ai.provider.AiSubscriptionRequiredException
import com.alravia.common_ai.provider.AiUsage
import com.alravia.dbs.ai.editor.FxAiPlanDialog
import com.alravia.dbs.ai.editor.FxAiEditor
import com.alravia.dbs.ai.editor.components.AiResponseBuilder
import com.alravia.dbs.dbms.scripts.model.FxGenerateScriptTask
import com.alravia.dbs.diagram.model.TreeSelection
import kotlinx.coroutines.runBlocking

abstract class AiAskTask(
    val editor: FxAiEditor,
    treeSelection: TreeSelection,
    val conversation: PersistentAiConversation
) : FxGenerateScriptTask(
    editor.workspace,
    editor.workspace.getConnection(),
    treeSelection,
    true,
    false,
    false,
    true,
    null
) {

    /**
     * Holds all text received so far and is never reset, so one task instance serves one answer.
     */
    private val responseBuilder = AiResponseBuilder()

    init {
        // Each message change renders the whole text so far, passing skipBuffer = true only for
        // these partial renders.
        messageProperty().addListener { _, oldValue, newValue ->
            appendStreamedAnswer(oldValue, newValue)
        }
        // The system prompt is added when the task is constructed, before runStream adds the
        // schema.
        conversation.addMessage(editor.buildSystemPrompt(), AiRole.SYSTEM)
    }

    private fun appendStreamedAnswer(oldValue: String?, newValue: String) {
        editor.answerPane.renderMarkdown(newValue, skipBuffer = true)
    }

    private suspend fun streamProviderResults(
        provider: AiProvider,
        conversation: PersistentAiConversation,
        onMessage: (String) -> Unit,
        onThinking: (AiUsage) -> Unit = {},
        onError: (Exception) -> Unit = { throw it }
    ) {
        provider.stream(
            AiConfigStore.buildProviderConfig(AiFactory.currentProvider),
            conversation,
            onMessage,
            onThinking,
            onError
        )
    }

    override fun runStream() {
        if (!AiConfigStore.isComplete(AiFactory.currentProvider)) {
            throw AiConfigMissingException("The settings of ${AiFactory.currentProvider} are incomplete.")
        }
        // The script of the attached tables (the selection given to the script task) goes with the question.
        super.runStream()
        if (getSw().toString().isNotBlank()) {
            conversation.addMessage("Current schema: " + getSw(), AiRole.SYSTEM)
        }
        var lastMessageUpdate = System.currentTimeMillis()
        // runBlocking holds the task thread until streaming ends, so succeeded sees every appended
        // chunk.
        runBlocking {
            streamProviderResults(
                AiFactory.currentProvider,
                conversation,
                { text ->
                    responseBuilder.append(text)
                    // Allows at most one UI update per 200 ms. A chunk arriving 100 ms after the
                    // last update is only buffered, and one at 250 ms pushes both. Text that
                    // arrives after the final push appears through succeeded.
                    if (System.currentTimeMillis() <= lastMessageUpdate + 200) {
                        return@streamProviderResults
                    }
                    updateMessage(responseBuilder.toString())
                    lastMessageUpdate = System.currentTimeMillis()
                },
                { _ -> },
                { exception -> throw exception }
            )
        }
    }

    override fun succeeded() {
        this.conversation.addMessage(responseBuilder.toString(), AiRole.ASSISTANT)
        editor.answerPane.renderMarkdown(responseBuilder.toString())
    }

    override fun failed() {
        // Provider errors arrive here because the error callback passed in runStream rethrows
        // them.
        if (exception is AiConfigMissingException) {
            editor.settings()
        } else if (exception is AiSubscriptionRequiredException) {
            // Without a paid plan the subscription offers its plans instead of an error
            FxAiPlanDialog(editor.scene).showDialog()
        } else {
            editor.answerPane.renderMarkdown("<strong>" + exception.localizedMessage + "</strong>")
        }
    }

    override fun call() {
        runStream()
    }
}
