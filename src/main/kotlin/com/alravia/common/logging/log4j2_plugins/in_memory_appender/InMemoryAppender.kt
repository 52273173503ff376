package com.alravia.common.logging.log4j2_plugins.in_memory_appender

import java.io.Serializable
import java.nio.charset.Charset
import kotlin.jvm.JvmStatic
import org.apache.logging.log4j.core.Appender
import org.apache.logging.log4j.core.Core
import org.apache.logging.log4j.core.Filter
import org.apache.logging.log4j.core.Layout
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.StringLayout
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginAttribute
import org.apache.logging.log4j.core.config.plugins.PluginElement
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.core.layout.PatternLayout

/**
 * A custom [AbstractAppender] that stores log events simultaneously in two in-memory circular buffers:
 * one for Simple Events and one for JSON Events, each governed by the specified maximum size (FIFO order).
 * This appender is designed to capture log entries for direct inspection within an application,
 * for example to display them in a log viewer.
 *
 * The appender requires a `name` for identification, a `maxSize` for the circular buffers,
 * and allows specifying distinct `Layout`s for formatting Simple Events (`TextLayout`)
 * and JSON Events (`JsonLayout`).
 *
 * Example configuration in log4j2.xml:
 * ```xml
 * <Appenders>
 *     <InMemoryAppender name="MemoryBuffer" maxSize="1000">
 *         <TextLayout>
 *             <PatternLayout pattern="%d{ISO8601} [%t] %-5level %logger{36} - %msg%n" />
 *         </TextLayout>
 *         <JsonLayout>
 *             <JsonTemplateLayout eventTemplateUri="classpath:MyLogSchema.json" />
 *         </JsonLayout>
 *     </InMemoryAppender>
 * </Appenders>
 *
 * <Loggers>
 *     <Root level="INFO">
 *         <AppenderRef ref="MemoryBuffer"/>
 *     </Root>
 * </Loggers>
 * ```
 *
 * To access the stored log entries, use [simpleEvents] or [jsonEvents].
 * To clear the stored Simple Events, use [clearSimpleEvents].
 *
 * @param name The name of this appender instance, used for identification in Log4j2 configuration.
 * @param maxSize The maximum number of log entries to store in each internal buffer before older entries are discarded.
 * @param filter An optional filter to control which log events are accepted by this appender.
 * @param textLayout The layout for formatting Simple Events stored in [simpleEvents]. Defaults to `PatternLayout.createDefaultLayout()`.
 * @param jsonLayout The layout for formatting JSON Events stored in [jsonEvents]. Defaults to `PatternLayout.createDefaultLayout()`.
 */
@Plugin(
    name = "InMemoryAppender",
    category = Core.CATEGORY_NAME,
    elementType = Appender.ELEMENT_TYPE
)
/**
 * The JSON layout is also passed to the base class as its layout. The final false means exceptions
 * from append are not ignored by the base class.
 */
class InMemoryAppender(
    name: String,
    maxSize: Int,
    filter: Filter?,
    private val textLayout: Layout<out Serializable>,
    private val jsonLayout: Layout<out Serializable>
) : AbstractAppender(name, filter, jsonLayout, false, arrayOf()) {

    companion object {
        /**
         * Set by the most recently built instance, so a reconfiguration that creates a new appender
         * in the same class loader replaces the previous one.
         */
        lateinit var INSTANCE: InMemoryAppender
            private set

        private fun setInstance(instance: InMemoryAppender) {
            INSTANCE = instance
        }

        @PluginFactory
        @JvmStatic
        fun createAppender(
            @PluginAttribute("name") name: String?,
            @PluginAttribute("maxSize") maxSize: Int?,
            @PluginElement("Filter") filter: Filter?,
            @PluginElement("TextLayout") textLayoutWrapper: TextLayoutWrapper?,
            @PluginElement("JsonLayout") jsonLayoutWrapper: JsonLayoutWrapper?
        ): Appender {
            // Plugin attributes arrive as null when absent, so missing values fail here with a
            // clear message.
            require(name != null) { "no name provided for InMemoryAppender" }
            require(maxSize != null) { "no maxSize provided for InMemoryAppender" }

            val textLayout: Layout<out Serializable> = textLayoutWrapper?.layout ?: PatternLayout.createDefaultLayout()
            // With no JsonLayout given, the JSON buffer holds plain pattern text, not JSON.
            val jsonLayout: Layout<out Serializable> = jsonLayoutWrapper?.layout ?: PatternLayout.createDefaultLayout()

            return InMemoryAppender(
                name = name,
                maxSize = maxSize,
                filter = filter,
                textLayout = textLayout,
                jsonLayout = jsonLayout
            )
        }
    }

    private val lock = Any()

    /**
     * Built before the init block runs, so a maxSize of 0 or less still reaches these constructors
     * before the require check.
     */
    private val simpleEventsBuffer = CircularBuffer<SimpleLogEvent>(maxSize)
    private val jsonEventsBuffer = CircularBuffer<String>(maxSize)

    init {
        // setInstance runs after validation, so an invalid appender never becomes INSTANCE.
        require(maxSize > 0) { "maxSize must be a positive integer" }
        setInstance(this)
    }

    /**
     * Returns a copy of the list of all raw SimpleEvents currently stored.
     * This list is suitable for external formatting or detailed filtering by level.
     */
    val simpleEvents: List<SimpleLogEvent>
        get() = synchronized(lock) { simpleEventsBuffer.items.toList() }

    /**
     * Returns a copy of the list of all formatted JSON LogEvents currently stored.
     */
    val jsonEvents: List<String>
        get() = synchronized(lock) { jsonEventsBuffer.items.toList() }

    override fun append(event: LogEvent) {
        // Both layouts format outside the lock, keeping the critical section short.
        val textEntry = formatMessage(event, textLayout)
        val jsonEntry = formatMessage(event, jsonLayout)
        val epochMilli = event.timeMillis
        // Both buffers are updated under one lock so their contents stay aligned for readers.
        synchronized(lock) {
            simpleEventsBuffer.add(SimpleLogEvent(epochMilli, event.level, textEntry))
            jsonEventsBuffer.add(jsonEntry)
        }
    }

    private fun formatMessage(event: LogEvent, layout: Layout<out Serializable>): String {
        val formattedBytes = layout.toByteArray(event)
        // Decoded with the layout's charset, or the platform default charset if it has none.
        return String(formattedBytes, (layout as? StringLayout)?.charset ?: Charset.defaultCharset())
    }

    /**
     * Only the simple buffer is cleared; the JSON buffer keeps its entries, so the two can then
     * differ in length.
     */
    fun clearSimpleEvents() {
        synchronized(lock) {
            simpleEventsBuffer.clear()
        }
    }

    @Plugin(name = "TextLayout", category = Core.CATEGORY_NAME, printObject = true)
    class TextLayoutWrapper private constructor(val layout: Layout<out Serializable>) {
        companion object {
            @PluginFactory
            @JvmStatic
            fun createWrapper(@PluginElement("Layout") layout: Layout<out Serializable>?): TextLayoutWrapper? = layout?.let { TextLayoutWrapper(it) }
        }
    }

    @Plugin(name = "JsonLayout", category = Core.CATEGORY_NAME, printObject = true)
    class JsonLayoutWrapper private constructor(val layout: Layout<out Serializable>) {
        companion object {
            @PluginFactory
            @JvmStatic
            fun createWrapper(@PluginElement("Layout") layout: Layout<out Serializable>?): JsonLayoutWrapper? = layout?.let { JsonLayoutWrapper(it) }
        }
    }
}
