/*
 * Creates SmartLoggers for a receiver's type and builds map messages pairing the text with the
 * blame's name.
 */
@file:JvmName("SmartLoggerKt")

package com.alravia.common.logging.logger

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.message.Message
import org.apache.logging.log4j.message.StringMapMessage

inline fun <reified T : Any> T.createLogger(): SmartLogger {
    // Companion receivers log under their enclosing class's logger.
    return SmartLogger(if (T::class.isCompanion) {
            LogManager.getLogger(T::class.java.enclosingClass)
        } else {
            LogManager.getLogger(T::class.java)
        })
}

fun createLogMessage(blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }): Message {
    // The text lambda runs here, once per message.
    return StringMapMessage(mapOf("text" to getMessageText.invoke(), "blame" to blame.name))
}
