/*
 * Lists chat models by mapping each entry of Spring AI's DeepSeekApi.ChatModel enum to a
 * ModelInfo, with no date.
 */
package com.alravia.common.ai.model_enumerator.deepseek

import com.alravia.common.ai.model_enumerator.ModelEnumerator
import com.alravia.common.ai.model_enumerator.ModelInfo
import org.springframework.ai.deepseek.api.DeepSeekApi

class DeepSeekModelEnumerator : ModelEnumerator {
    override fun getChatModels(): List<ModelInfo> =
        DeepSeekApi.ChatModel.entries.map { model ->
            ModelInfo (name = model.value, model.value, null  )
        }
}
