/*
 * Immutable record of commit hash, branch, UTC build time and builder.
 */
package com.alravia.common.git_build_info

import java.time.LocalDateTime

data class GitBuildInfo(
    val commitHash: String,
    val branchName: String,
    val buildTimestampUtc: LocalDateTime,
    val builtByUser: String,
)
