/*
 * Registers a model property as nullable and fills its choices by blocking on the provider's
 * listModels with a config built from current settings.
 */
@file:JvmName("AiConfigStoreKt")

package com.alravia.dbs.ai.engine

import com.alravia.common_ai.provider.AiProvider
import com.alravia.dbs.config.model.StringProperty
import com.alravia.dbs.config.model.utils.nullable
import kotlinx.coroutines.runBlocking

fun bindModels(property: StringProperty, provider: AiProvider) {
    property.nullable().register()
    property.options { runBlocking { provider.listModels(AiConfigStore.buildProviderConfig(provider)) } }
}
