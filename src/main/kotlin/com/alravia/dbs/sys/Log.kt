package com.alravia.dbs.sys

import com.alravia.common.logging.logger.SmartLogger

/**
 * The JavaFX classes' static log calls, handed on to the program's [SmartLogger].
 */
object Log {
    private val logger = SmartLogger.createFor(Log::class)

    @JvmStatic
    fun info(message: String) = logger.info { message }

    @JvmStatic
    fun error(message: String) = logger.error { message }

    @JvmStatic
    fun error(message: String, t: Throwable?) = logger.error(t) { message }

    @JvmStatic
    fun error(t: Throwable?) = logger.error(t) { t?.message ?: "error" }

    @JvmStatic
    fun exception(t: Throwable?) = error(t)
}
