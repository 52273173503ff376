/*
 * Checks the chat layer against one local server that imitates the providers, started once for all
 * tests with the accepted key and model names. Sessions must stream answers in chunks and store
 * the conversation. The repository must list, rename and delete stored conversations. Model
 * enumerators read from the server or fall back to built-in lists, and an error status must fail a
 * question without storing an answer. The assertions expect each answer as the model name, the
 * number of messages sent, then the question reversed, so every text can be predicted exactly.
 */
package com.alravia.common.ai

import aiproviders.AiProvidersServer
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common.ai.auth.AzureOpenAiCredentials
import com.alravia.common.ai.auth.DeepSeekAiCredentials
import com.alravia.common.ai.auth.GoogleGenAiCredentials
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.common.ai.chat_memory.AssistantAiMessage
import com.alravia.common.ai.chat_memory.SystemAiMessage
import com.alravia.common.ai.chat_memory.UserAiMessage
import com.alravia.common.ai.model_enumerator.ModelEnumeratorFactory
import com.alravia.common.ai.net.NoProxy
import com.alravia.common_lib.common_time.current.CurrentTimestampProvider
import com.alravia.dbs.sys.installLogging
import java.nio.file.Files
import java.time.LocalDateTime
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.springframework.ai.openai.api.OpenAiApi
import org.springframework.ai.retry.NonTransientAiException

class AiChatTest {

    companion object {
        private const val KEY = "test-key"
        private lateinit var server: AiProvidersServer

        @JvmStatic
        @BeforeAll
        fun start() {
            // Only these models are known to the server; the error test relies on gpt-9 being
            // absent.
            server = AiProvidersServer(KEY, listOf("gpt-4o", "text-embedding-3-small", "claude-sonnet-4-5",
                "gemini-2.0-flash-001", "deepseek-chat", "sql-helper"))
            server.pointProvidersHere()
            installLogging()
        }

        @JvmStatic
        @AfterAll
        fun stop() = server.close()
    }

    /**
     * Each test instance gets its own temporary folder, since JUnit builds a new instance per test
     * method by default, so summaries listed by issue never include another test's conversations.
     */
    private val db = Files.createTempDirectory("ai-chat").resolve("conversations")
    private val time = LocalDateTime.of(1970, 1, 2, 0, 0)
    /**
     * The fixed clock returns 86,400,000 ms, one day, and the expected messages all carry `time`,
     * so stored timestamps must come from this clock.
     */
    private val clock = CurrentTimestampProvider { 86_400_000L }

    private fun openAi(model: String = "gpt-4o") = AiChatServiceFactory.create(db, OpenAiProviderType, OpenAiCredentials(KEY), model, clock)

    @Test
    fun `each provider type streams its answer and the conversation is stored`() {
        // Google and DeepSeek are asked for their default models: the factory passes no model to them
        for ((type, credentials, model) in listOf<Triple<AiProviderType, AiProviderCredentials, String>>(
            Triple(OpenAiProviderType, OpenAiCredentials(KEY), "gpt-4o"),
            Triple(AzureOpenAiProviderType, AzureOpenAiCredentials(KEY, server.httpsUrl(), "sql-helper"), "sql-helper"),
            Triple(AnthropicProviderType, AnthropicCredentials(KEY), "claude-sonnet-4-5"),
            Triple(GoogleGenAiProviderType, GoogleGenAiCredentials(KEY), "gemini-2.0-flash-001"),
            Triple(DeepSeekProviderType, DeepSeekAiCredentials(KEY), "deepseek-chat"),
        )) {
            val session = AiChatServiceFactory.create(db, type, credentials, model, clock).startNewSession("issue-1", "You know SQL.")
            val chunks = mutableListOf<String>()
            var answer = ""
            session.send("How many rows?", { answer = it }, { chunks += it })

            // For gpt-4o the answer starts "gpt-4o (" and ends with "How many rows?" reversed. The
            // chunks handed to the second callback must join to exactly the full answer given to
            // the first, and more than one chunk shows the answer was streamed.
            assertTrue(answer.startsWith("$model (") && answer.endsWith("): ?swor ynam woH"), answer)
            assertEquals(answer, chunks.joinToString(""))
            assertTrue(chunks.size > 1)
            assertEquals(listOf(SystemAiMessage("You know SQL.", time), UserAiMessage("How many rows?", time),
                AssistantAiMessage(answer, type, time)), session.conversation.messages)
        }
    }

    @Test
    fun `the repository lists, renames and deletes stored conversations`() {
        val id = openAi().startNewSession("issue-2", "You know SQL.").apply { send("Why?") }.conversation.conversationId
        val repository = AiConversationRepositoryFactory.create(db)

        val stored = repository.listConversationSummaries("issue-2").single()
        assertEquals(id, stored.id)
        // The title reports 3 messages, while the first answer in a session reports 2, so the
        // title is not a copy of that answer.
        assertTrue(stored.title.startsWith("gpt-4o (3 messages): "), stored.title)
        repository.updateConversationTitle(id, "Why")
        assertEquals("Why", repository.getByConversationId(id)?.title)
        repository.deleteConversation(id)
        assertEquals(emptyList(), repository.listConversationSummaries("issue-2"))
    }

    @Test
    fun `the model lists come from the OpenAI and Anthropic servers, the others from the library`() {
        fun models(type: AiProviderType, credentials: AiProviderCredentials) =
            ModelEnumeratorFactory.createModelEnumerator(type, credentials, NoProxy, false).getChatModels()

        assertEquals(listOf("gpt-4o"), models(OpenAiProviderType, OpenAiCredentials(KEY)).map { it.name })
        val anthropic = models(AnthropicProviderType, AnthropicCredentials(KEY))
        // Only the first two names are checked. The display name swaps hyphens for spaces, e.g.
        // claude-sonnet-4-5 becomes claude sonnet 4 5.
        assertEquals(listOf("claude-sonnet-4-5", "deepseek-chat"), anthropic.map { it.name }.take(2))
        assertEquals("claude sonnet 4 5", anthropic.first().displayName)
        assertTrue(models(AzureOpenAiProviderType, AzureOpenAiCredentials(KEY, server.httpsUrl(), null)).any { it.name == "gpt-4o" })
        assertTrue(models(GoogleGenAiProviderType, GoogleGenAiCredentials(KEY)).isNotEmpty())
        assertTrue(models(DeepSeekProviderType, DeepSeekAiCredentials(KEY)).any { it.name == "deepseek-chat" })
    }

    @Test
    fun `a conversation grows across two questions, and a resumed session carries it on`() {
        val session = openAi().startNewSession("issue-3", "You know SQL.")
        val answers = mutableListOf<String>()
        // The count grows by two per exchange: First? is sent with the system message, 2 in all,
        // and Second? with those plus the first answer, 4.
        session.send("First?", { answers += it })
        session.send("Second?", { answers += it })
        assertEquals(listOf("gpt-4o (2 messages): ?tsriF", "gpt-4o (4 messages): ?dnoceS"), answers)

        val repository = AiConversationRepositoryFactory.create(db)
        // Resuming from a stored summary reloads all five messages, so the next request counts 6:
        // those five plus Third?.
        val resumed = openAi().continueSession(repository.listConversationSummaries("issue-3").single())
        assertEquals(listOf("You know SQL.", "First?", answers[0], "Second?", answers[1]), resumed.conversation.messages.map { it.text })
        resumed.send("Third?", { answers += it })
        assertEquals("gpt-4o (6 messages): ?drihT", answers.last())
        assertEquals(session.conversation.title, repository.getByConversationId(session.conversation.conversationId)?.title)
    }

    @Test
    fun `a provider that answers with an error status fails the question and stores no answer`() {
        val session = openAi("gpt-9").startNewSession("issue-4", "You know SQL.")
        val error = assertFailsWith<NonTransientAiException> { session.send("Anyone?") }
        assertTrue(error.message!!.contains("404") && error.message!!.contains("model gpt-9 not found"), error.message)
        // The conversation is stored despite the failure, but it keeps only its system message;
        // neither the failed question nor an answer is kept.
        val stored = AiConversationRepositoryFactory.create(db).listConversationSummaries("issue-4").single()
        assertEquals(listOf("You know SQL."), openAi().continueSession(stored).conversation.messages.map { it.text })

        // a wrong key: the model list falls back to the library's own
        val models = ModelEnumeratorFactory.createModelEnumerator(OpenAiProviderType, OpenAiCredentials("other"), NoProxy, false).getChatModels()
        // Every OpenAiApi.ChatModel value in declaration order is expected, so the fallback must
        // neither filter nor sort.
        assertEquals(OpenAiApi.ChatModel.entries.map { it.value }, models.map { it.name })
    }
}
