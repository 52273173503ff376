/*
 * Holds the commit, branch, build time and builder read from git.properties.
 */
package com.alravia.common.git_build_info

data class GitBuildInfo(
  val commitHash: String,
  val branchName: String,
  val buildTime: String,
  val builtByUser: String,

  )
