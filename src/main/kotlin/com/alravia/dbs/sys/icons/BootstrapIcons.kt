/*
 * Keeps a fixed table of named font icons and returns the same instance for each listed name; any
 * other name gets a new icon that shows the name's first letter in upper case. isBootstrapIcon
 * also accepts names from the icon font's JSON index, which is read once from the classpath.
 */
package com.alravia.dbs.sys.icons

import com.fasterxml.jackson.databind.ObjectMapper
import java.util.Properties

/**
 * The Bootstrap icons that the screens name.
 */
class BootstrapIcons private constructor(name: String, symbol: String) : FontIcon("bi", name, symbol) {
    companion object {
        /**
         * Declared before the fields below, which look names up here during the same companion
         * initialization.
         */
        private val icons = listOf(
            BootstrapIcons("robot", "\u2699"),
            BootstrapIcons("chat-dots", "\u2709"),
            BootstrapIcons("person-workspace", "\u263A"),
            BootstrapIcons("bar-chart", "\u2587"),
            BootstrapIcons("diagram-3", "\u2637"),
            BootstrapIcons("send", "\u27A4"),
            BootstrapIcons("stop-circle", "\u25A0"),
            BootstrapIcons("openai", "\u273A"),
            BootstrapIcons("eye", "\u25C9"),
            BootstrapIcons("folder", "\u25A4"),
            BootstrapIcons("file-earmark", "\u25AD"),
            BootstrapIcons("trash", "\u2716"),
            BootstrapIcons("clock-history", "\u21BA"),
            BootstrapIcons("plus-circle", "\u2295"),
            BootstrapIcons("list", "\u2630"),
            BootstrapIcons("check-circle", "\u2714"),
            BootstrapIcons("question-circle", "?"),
            BootstrapIcons("clipboard", "\u2750"),
            BootstrapIcons("play", "\u25B6"),
        ).associateBy { it.name }

        /** The icon of this name; an unknown name gives a plain icon that shows the name's first letter. */
        @JvmStatic
        fun named(name: String): BootstrapIcons = icons[name] ?: BootstrapIcons(name, name.take(1).uppercase())

        /** The names of the Bootstrap icons' font, listed by the bootstrap-icons package. */
        private val served: Set<String> by lazy {
            val pom = Properties()
            BootstrapIcons::class.java.getResourceAsStream("/META-INF/maven/org.webjars.npm/bootstrap-icons/pom.properties")?.use { pom.load(it) }
            // Without the pom properties the version is null, so the path contains "null", no
            // resource is found and the set is empty.
            BootstrapIcons::class.java.getResourceAsStream("/META-INF/resources/webjars/bootstrap-icons/${pom.getProperty("version")}/font/bootstrap-icons.json")
                ?.use { ObjectMapper().readTree(it).fieldNames().asSequence().toSet() } ?: emptySet()
        }

        /**
         * Listed names are answered without reading the index; the lazy set is loaded only when
         * the first unlisted name is checked.
         */
        @JvmStatic
        fun isBootstrapIcon(name: String): Boolean = icons.containsKey(name) || name in served

        /**
         * Each of these returns the listed instance, so repeated calls give the same object.
         */
        @JvmStatic fun aiIcon() = named("robot")
        @JvmStatic fun askIcon() = named("chat-dots")
        @JvmStatic fun assistantIcon() = named("person-workspace")
        @JvmStatic fun diagramIcon() = named("diagram-3")
        @JvmStatic fun sendIcon() = named("send")
        @JvmStatic fun stopIcon() = named("stop-circle")
        @JvmStatic fun previewIcon() = named("eye")

        /**
         * barChart and openai are the same instances as their entries in the table.
         */
        @JvmField val barChart = named("bar-chart")
        @JvmField val openai = named("openai")
    }
}
