package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import kotlin.jvm.JvmStatic
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverContext
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverFactory
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolver
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolverConfig

/**
 * Factory for creating instances of the [ExceptionHashResolver].
 *
 * This factory is used to instantiate resolvers that calculate stack trace hashes for log events.
 */
@Plugin(name = "ExceptionHashResolverFactory", category = "JsonTemplateResolverFactory")
object ExceptionHashResolverFactory : EventResolverFactory {

    /**
     * Singleton instance of the factory.
     */
    @PluginFactory
    @JvmStatic
    fun getInstance(): ExceptionHashResolverFactory {
        // Returns the object itself, so every configuration shares one factory.
        return this
    }

    /**
     * Returns the name associated with this factory for use in configuration.
     */
    override fun getName(): String {
        // Key used in a JSON template to select this resolver.
        return "exceptionHash"
    }

    /**
     * Creates a new [ExceptionHashResolver] instance with the given context and configuration.
     */
    override fun create(context: EventResolverContext, config: TemplateResolverConfig): TemplateResolver<LogEvent> {
        // The context and config are ignored; each resolver is stateless.
        return ExceptionHashResolver()
    }
}
