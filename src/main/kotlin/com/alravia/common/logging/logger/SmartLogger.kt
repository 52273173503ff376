package com.alravia.common.logging.logger

import com.alravia.common.logging.LoggingSupport
import kotlin.reflect.KClass
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Logger that tags every log entry with a [LogBlame] next to its text.
 */
class SmartLogger(private val logger: Logger) {

    /**
     * Construction fails with a RuntimeException unless LoggingSupport is installed, so no logger
     * can be created before logging setup runs.
     */
    init {
        if (!LoggingSupport.isInstalled) {
            throw RuntimeException("LoggingSupport not installed")
        }
    }

    fun isTraceEnabled(): Boolean {
        return logger.isTraceEnabled
    }


    /**
     * Logs at trace level if trace is enabled.
     */
    fun trace(t: Throwable? = null, blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }) {
        // The level check comes first so the message lambda is never invoked, and no map is built,
        // when trace is off.
        if (isTraceEnabled()) {
            // The throwable may be null; the entry then carries only the text and blame.
            logger.trace(createLogMessage(blame, getMessageText), t)
        }
    }

    val isDebugEnabled: Boolean
        get() = logger.isDebugEnabled

    /**
     * Logs at debug level if debug is enabled.
     */
    fun debug(t: Throwable? = null, blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }) {
        // Same guard as trace: getMessageText runs only when debug is enabled.
        if (isDebugEnabled) {
            logger.debug(createLogMessage(blame, getMessageText), t)
        }
    }

    @Suppress("unused")
    val isInfoEnabled: Boolean
        get() = logger.isInfoEnabled

    /**
     * Logs at info level if info is enabled.
     */
    @Suppress("unused")
    fun info(t: Throwable? = null, blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }) {
        if (isInfoEnabled) {
            logger.info(createLogMessage(blame, getMessageText), t)
        }
    }

    @Suppress("unused")
    val isWarnEnabled: Boolean
        get() = logger.isWarnEnabled


    /**
     * Logs at warning level if warning is enabled.
     */
    fun warn(t: Throwable? = null, blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }) {
        if (isWarnEnabled) {
            logger.warn(createLogMessage(blame, getMessageText), t)
        }
    }

    @Suppress("unused")
    val isErrorEnabled: Boolean
        get() = logger.isErrorEnabled


    /**
     * Logs at error level if error is enabled.
     */
    fun error(t: Throwable? = null, blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }) {
        // Even at error level the text is built lazily, only after the level check passes.
        if (isErrorEnabled) {
            logger.error(createLogMessage(blame, getMessageText), t)
        }
    }

    @Suppress("unused")
    val isFatalEnabled: Boolean
        get() = logger.isFatalEnabled


    /**
     * Logs at fatal level if fatal is enabled.
     */
    @Suppress("unused")
    fun fatal(t: Throwable? = null, blame: LogBlame = LogBlame.APPLICATION, getMessageText: () -> String = { "" }) {
        if (isFatalEnabled) {
            logger.fatal(createLogMessage(blame, getMessageText), t)
        }
    }

    companion object {
        /**
         * Uses the given class's logger name as is, with no companion unwrapping, unlike
         * createLogger.
         */
        fun createFor(clazz: KClass<*>): SmartLogger {
            val logger = LogManager.getLogger(clazz.java)
            return SmartLogger(logger)
        }
    }
}
