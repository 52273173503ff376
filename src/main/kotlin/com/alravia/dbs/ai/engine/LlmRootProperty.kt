package com.alravia.dbs.ai.engine

import com.alravia.dbs.config.model.RootProperty
import com.alravia.dbs.config.system.Sys

/**
 * The provider name sets both the title and the file, so "DeepSeek" gives "DeepSeek Configuration"
 * and "DeepSeek.properties".
 */
class LlmRootProperty(llmProvider: String) : RootProperty<AiConfigStore>(AiConfigStore::class.java, "$llmProvider Configuration", true) {
    init {
        // Each provider keeps its settings in its own properties file
        setFile(Sys.instance.configFolder().resolve("$llmProvider.properties"))
    }
}
