/*
 * Prepares process-wide logging context. install publishes the log directory, a per-process random
 * execution id and the build's commit hash as system properties. It then replaces System.out and
 * System.err with print streams that write to Log4j loggers.
 */
package com.alravia.common.logging

import com.aventrix.jnanoid.jnanoid.NanoIdUtils
import com.alravia.common.git_build_info.GitBuildInfo
import com.alravia.common.git_build_info.GitBuildInfoService

import java.nio.file.Path
import java.util.concurrent.ThreadLocalRandom

import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.io.IoBuilder

object LoggingSupport {

    /**
     * Generated once, when the object is first initialized, so every install in the same JVM
     * publishes the same 22-character id drawn from digits and ASCII letters.
     */
    private val EXECUTION_ID: String = NanoIdUtils.randomNanoId(
        ThreadLocalRandom.current(),
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray(),
        22
    )

    /**
     * Set only after install completes; nothing stops install from running twice.
     */
    var isInstalled = false
        private set

    /**
     * Install redirect of std System.out and System.err to the Logging system.
     * Set System property to `logDirectory`, `executionId` and `commitHash`.
     *
     * @param logDirectory folder where are stored the log files
     */
    fun install(logDirectory: Path) {
        // Making the path absolute and normalized turns inputs like "logs/../logs" into one
        // absolute path.
        System.setProperty("dbs_logDir", logDirectory.toAbsolutePath().normalize().toString())
        System.setProperty("dbs_executionId", EXECUTION_ID)
        val buildProperties: GitBuildInfo = GitBuildInfoService.getGitBuildInfo()
        System.setProperty("dbs_commitHash"  , buildProperties.commitHash)
        // Streams are swapped only after all properties are set.
        redirectSystemStreams()
        isInstalled = true
    }

    private fun redirectSystemStreams() {
        System.setOut(
            IoBuilder.forLogger(LogManager.getLogger("STDOUT"))
                .setLevel(Level.INFO)
                .setCharset(Charsets.UTF_8)
                .buildPrintStream()
        )

        // stderr text is logged at ERROR to "STDERR", keeping it more severe than stdout's INFO.
        System.setErr(
            IoBuilder.forLogger(LogManager.getLogger("STDERR"))
                .setLevel(Level.ERROR)
                .setCharset(Charsets.UTF_8)
                .buildPrintStream()
        )
    }

}
