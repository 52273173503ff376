/*
 * A JSON template resolver that writes one build-info field as a JSON string. The field is picked
 * once from the template config when the resolver is built. Each event then reads the current
 * GitBuildInfoService value.
 */
package com.alravia.common.logging.log4j2_plugins.build_info_resolver

import com.alravia.common.git_build_info.GitBuildInfo
import com.alravia.common.git_build_info.GitBuildInfoService
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.layout.template.json.resolver.EventResolver
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolverConfig
import org.apache.logging.log4j.layout.template.json.util.JsonWriter

/**
 * Writes build information into JSON template layouts, e.g.:
 *
 * "com.alravia.commit.hash": { "$resolver": "buildInfo", "field": "commitHash" }
 */
internal class BuildInfoResolver(config: TemplateResolverConfig) : EventResolver {
    /**
     * Maps the template's "field" value to an enum constant, for example "commitHash" to
     * COMMIT_HASH.
     */
    private enum class FieldName(val code: String) {
        COMMIT_HASH("commitHash"),
        BUILD_TIMESTAMP_UTC("buildTimestampUtc");

        companion object {

            private val map: Map<String, FieldName> = entries.associateBy { it.code }

            fun getByCode(fieldName: String) = map[fieldName]
        }
    }

    /**
     * Fails at construction with IllegalArgumentException if "field" is absent or unknown. For
     * example, "field": "hash" gives "invalid field name [hash]", so a bad template stops layout
     * setup rather than dropping values at log time.
     */
    private val fieldName: FieldName = requireNotNull(
        config.getString("field"),
        { "Property 'field' is required." },
    ).let { code ->
        requireNotNull(FieldName.getByCode(code)) {
            "invalid field name [$code]"
        }
    }


    /**
     * Build info is not tied to any event, so every event is resolvable.
     */
    override fun isResolvable(logEvent: LogEvent) = true

    override fun resolve(event: LogEvent, jsonWriter: JsonWriter) {
        val info = GitBuildInfoService.gitBuildInfo

        when (fieldName) {
            FieldName.COMMIT_HASH -> writeCommitHash(info, jsonWriter)
            FieldName.BUILD_TIMESTAMP_UTC -> writeBuildTimestampUtc(info, jsonWriter)
        }
    }

    private fun writeCommitHash(info: GitBuildInfo, jsonWriter: JsonWriter) {
        jsonWriter.writeString(info.commitHash)
    }

    private fun writeBuildTimestampUtc(info: GitBuildInfo, jsonWriter: JsonWriter) {
        // Written through toString, so the text format follows the timestamp type's own toString.
        jsonWriter.writeString(info.buildTimestampUtc.toString())
    }

}
