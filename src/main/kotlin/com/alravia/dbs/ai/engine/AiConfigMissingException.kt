/*
 * Signals incomplete provider settings; AiAskTask.failed responds by opening the settings.
 */
package com.alravia.dbs.ai.engine

class AiConfigMissingException(message: String) : RuntimeException(message)
