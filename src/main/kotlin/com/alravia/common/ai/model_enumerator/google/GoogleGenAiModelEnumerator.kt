/*
 * Lists chat models by mapping each GoogleGenAiChatModel.ChatModel enum entry to a ModelInfo,
 * using its value twice and no date.
 */
package com.alravia.common.ai.model_enumerator.google

import com.alravia.common.ai.model_enumerator.ModelEnumerator
import com.alravia.common.ai.model_enumerator.ModelInfo
import org.springframework.ai.google.genai.GoogleGenAiChatModel

class GoogleGenAiModelEnumerator : ModelEnumerator {
    override fun getChatModels(): List<ModelInfo> =
        GoogleGenAiChatModel.ChatModel.entries.map { model ->
            ModelInfo (name = model.value, model.value, null  )
        }
}
