/*
 * A rewrite policy for rewrite appenders. It replaces each event's message with one from
 * createLogMessage tagged LogBlame.APPLICATION, and keeps the original text. The builder copies
 * the event's other fields.
 */
package com.alravia.common.logging.log4j2_plugins.dbs_rewrite_policy

import com.alravia.common.logging.logger.LogBlame
import com.alravia.common.logging.logger.createLogMessage
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.appender.rewrite.RewritePolicy
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.core.impl.Log4jLogEvent
import org.apache.logging.log4j.message.StringMapMessage
import org.apache.logging.log4j.util.StringBuilderFormattable

@Plugin(name = "DbsRewritePolicy", category = "Core", elementType = "rewritePolicy")
class DbsRewritePolicy : RewritePolicy {
    companion object {
        @JvmStatic
        @PluginFactory
        fun createPolicy(): DbsRewritePolicy {
            return DbsRewritePolicy()
        }
    }

    override fun rewrite(logEvent: LogEvent): LogEvent {
        val msg = logEvent.message
        // Extracts the text in this order: a StringMapMessage's "text" entry, or its formatted
        // message if that entry is absent; a CharSequence message via toString; a
        // StringBuilderFormattable formatted into a fresh builder; anything else via
        // formattedMessage.
        val text: String =
            when (msg) {
                is StringMapMessage -> msg["text"] ?: msg.formattedMessage
                is CharSequence -> msg.toString()
                is StringBuilderFormattable -> StringBuilder().apply { msg.formatTo(this) }.toString()
                else -> msg.formattedMessage
            }
        // The lambda only returns text that was already computed, so the original message is not
        // formatted again.
        return Log4jLogEvent.Builder(logEvent).setMessage(createLogMessage(LogBlame.APPLICATION) { text }).build()
    }
}
