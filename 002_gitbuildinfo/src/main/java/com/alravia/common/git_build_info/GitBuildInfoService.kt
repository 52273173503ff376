/*
 * Reads git.properties once, when the object is first initialized, and exposes the result as a
 * statically accessible GitBuildInfo.
 */
package com.alravia.common.git_build_info

import java.io.InputStream
import java.util.Properties

object GitBuildInfoService {

    @JvmStatic
    val gitBuildInfo: GitBuildInfo = loadGitBuildInfo()

    private fun loadGitBuildInfo(): GitBuildInfo {
        // Without git.properties on the classpath every field falls back to "dev"
        val stream: InputStream = Thread.currentThread().contextClassLoader.getResourceAsStream("git.properties")
            ?: return GitBuildInfo("dev", "dev", "dev", "dev")
        val prop = Properties()
        // use closes the stream even if loading throws.
        stream.use { prop.load(it) }
        // A missing key yields "key-not-found", so an absent key can be told apart from an absent
        // file.
        return GitBuildInfo(
            prop.getProperty("git.commit.id") ?: "key-not-found",
            prop.getProperty("git.branch") ?: "key-not-found",
            prop.getProperty("buildTime") ?: "key-not-found",
            prop.getProperty("builtByUser") ?: "key-not-found"
        )
    }

}
