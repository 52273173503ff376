/*
 * Registers the resolver factory as a log4j plugin in the JsonTemplateResolverFactory category.
 * The name "buildInfo" matches the "$resolver" key in templates, and each template entry gets its
 * own BuildInfoResolver built from that entry's config.
 */
package com.alravia.common.logging.log4j2_plugins.build_info_resolver

import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverContext
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverFactory
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolver
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolverConfig

/**
 * Registers the "buildInfo" resolver for JSON template layouts.
 */
@Plugin(name = "BuildInfoResolverFactory", category = "JsonTemplateResolverFactory")
object BuildInfoResolverFactory : EventResolverFactory {

    /**
     * JvmStatic makes this a real static method, so log4j's reflective plugin loading can call it.
     * It returns the singleton object.
     */
    @JvmStatic
    @PluginFactory
    fun getInstance() = this

    override fun getName() = "buildInfo"

    override fun create(
        context: EventResolverContext,
        config: TemplateResolverConfig
    ): TemplateResolver<LogEvent> {
        return BuildInfoResolver(config)
    }

}
