/*
 * Contract for listing the chat models a provider offers.
 */
package com.alravia.common.ai.model_enumerator

interface ModelEnumerator {
    fun getChatModels(): List<ModelInfo>
}
