/*
 * Prepares process-wide logging: it fixes a random execution id, publishes the log directory, that
 * id and the build commit hash as system properties, then routes System.out and System.err into
 * loggers. install sets the properties before redirecting, because the redirect calls
 * LogManager.getLogger, which can start log4j before the properties exist.
 */
package com.alravia.common.logging

import com.aventrix.jnanoid.jnanoid.NanoIdUtils
import com.alravia.common.git_build_info.GitBuildInfoService
import java.nio.file.Path
import java.util.concurrent.ThreadLocalRandom
import kotlin.text.Charsets
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.io.IoBuilder

object LoggingSupport {

    /**
     * A 22-character id drawn from 62 alphanumeric symbols. It is created once per JVM, when the
     * object is first used.
     */
    val EXECUTION_ID = NanoIdUtils.randomNanoId(
        ThreadLocalRandom.current(),
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray(),
        22
    )

    private var _isInstalled = false

    val isInstalled get() = _isInstalled

    fun install(logDirectory: Path) {
        // Stored as an absolute, normalized path, so "logs/../logs" resolves to the same directory
        // as "logs".
        System.setProperty("dbs_logDir", logDirectory.toAbsolutePath().normalize().toString())
        System.setProperty("dbs_executionId", EXECUTION_ID)
        System.setProperty("dbs_commitHash", GitBuildInfoService.gitBuildInfo.commitHash)
        redirectSystemStreams()
        _isInstalled = true
    }

    /**
     * Each printed line becomes a log event: stdout at INFO on logger "STDOUT", and stderr at
     * ERROR on "STDERR", with bytes decoded as UTF-8.
     */
    private fun redirectSystemStreams() {
        System.setOut(
            IoBuilder.forLogger(LogManager.getLogger("STDOUT")).setLevel(Level.INFO).setCharset(Charsets.UTF_8)
                .buildPrintStream()
        )
        System.setErr(
            IoBuilder.forLogger(LogManager.getLogger("STDERR")).setLevel(Level.ERROR).setCharset(Charsets.UTF_8)
                .buildPrintStream()
        )
    }
}
