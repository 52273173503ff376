/*
 * Reads git.properties once through the context class loader into a GitBuildInfo, using
 * placeholders for missing keys and fixed dev values when the file is absent.
 */
package com.alravia.common.git_build_info

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Properties

object GitBuildInfoService {

    @JvmStatic
    val gitBuildInfo = loadGitBuildInfo()

    private fun loadGitBuildInfo(): GitBuildInfo {
        val classLoader = Thread.currentThread().getContextClassLoader()
        return classLoader.getResourceAsStream("git.properties")?.use { stream ->
            val properties = Properties().also { it.load(stream) }
            GitBuildInfo(
                properties.getProperty("git.commit.id") ?: "key-not-found",
                properties.getProperty("git.branch") ?: "key-not-found",
                properties.getProperty("buildTimestampUtc")?.let {
                    // A malformed timestamp throws here and fails initialization, while a missing
                    // one falls back to epoch second 0.
                    LocalDateTime.parse(it, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                } ?: LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.UTC),
                properties.getProperty("builtByUser") ?: "key-not-found",
            )
        } ?: GitBuildInfo(
            // No git.properties on the classpath, e.g. when running from a development build
            "dev", "dev", LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.UTC), "dev"
        )
    }
}
