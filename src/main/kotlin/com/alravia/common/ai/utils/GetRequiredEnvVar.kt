/*
 * Reads an environment variable, throwing IllegalStateException when it is unset.
 */
package com.alravia.common.ai.utils

fun getRequiredEnvVar(name: String): String =
    System.getenv(name) ?: error("environment variable [$name] is not set")
