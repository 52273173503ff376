package com.alravia.common.ai.example

import aiproviders.AiProvidersServer
import com.alravia.common.ai.AiChatServiceFactory
import com.alravia.common.ai.AiConversationRepositoryFactory
import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.AnthropicProviderType
import com.alravia.common.ai.OpenAiProviderType
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.common.ai.model_enumerator.ModelEnumeratorFactory
import com.alravia.common.ai.net.NoProxy
import com.alravia.common.logging.LoggingSupport
import com.alravia.common_lib.common_time.current.CurrentTimestampProvider
import java.nio.file.Files
import java.nio.file.Path

private const val API_KEY = "example-key"
private const val GROUP = "example"

/** Logging takes over System.out once installed; the example prints here. */
private val out = System.out

/**
 * The AI chat library at work against the providers' stand-in (stubs/aiproviders): asks OpenAI and
 * Anthropic one question each (the two arguments, if given), reads the stored conversations back and
 * lists the models of both. The conversations and the log go to a fresh folder in the temporary folder.
 */
fun main(args: Array<String>) {
    val folder = Files.createTempDirectory("ai-example")
    LoggingSupport.install(folder)
    val db = folder.resolve("conversations")
    AiProvidersServer(API_KEY, listOf("gpt-4o", "text-embedding-3-small", "claude-sonnet-4-5")).use { server ->
        server.pointProvidersHere()
        ask(db, OpenAiProviderType, OpenAiCredentials(API_KEY), "gpt-4o", args.getOrElse(0) { "Which index speeds up a join?" })
        ask(db, AnthropicProviderType, AnthropicCredentials(API_KEY), "claude-sonnet-4-5", args.getOrElse(1) { "What does a foreign key check?" })

        for (conversation in AiConversationRepositoryFactory.create(db).listConversationSummaries(GROUP)) {
            out.println("Conversation ${conversation.id} of ${conversation.createdAt}: ${conversation.title}")
        }
        listModels(OpenAiProviderType, OpenAiCredentials(API_KEY))
        listModels(AnthropicProviderType, AnthropicCredentials(API_KEY))
    }
}

private fun ask(db: Path, type: AiProviderType, credentials: AiProviderCredentials, modelId: String, question: String) {
    val clock = CurrentTimestampProvider { System.currentTimeMillis() }
    val session = AiChatServiceFactory.create(db, type, credentials, modelId, clock)
        .startNewSession(GROUP, "You answer questions about databases.")
    out.println("$type $modelId, asked: $question")
    session.send(question, processResponse = { out.println("$type $modelId, answered: $it") })
}

private fun listModels(type: AiProviderType, credentials: AiProviderCredentials) {
    val models = ModelEnumeratorFactory.createModelEnumerator(type, credentials, NoProxy, false).getChatModels()
    out.println("$type chat models: ${models.joinToString { it.name }}")
}
