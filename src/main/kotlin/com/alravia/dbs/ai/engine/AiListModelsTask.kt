package com.alravia.dbs.ai.engine

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.model_enumerator.ModelEnumeratorFactory
import com.alravia.common.ai.net.NoProxy
import com.alravia.dbs.ai.model.AiModel
import javafx.concurrent.Task

/**
 * Lists the chat models of one provider through the AI library's model enumerator.
 */
open class AiListModelsTask(
    private val type: AiProviderType,
    private val credentials: AiProviderCredentials
) : Task<List<AiModel>>() {

    override fun call(): List<AiModel> =
        ModelEnumeratorFactory.createModelEnumerator(type, credentials, NoProxy, false).getChatModels().map { AiModel(it) }
}
