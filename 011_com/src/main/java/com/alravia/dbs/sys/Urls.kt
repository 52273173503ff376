package com.alravia.dbs.sys

import java.net.URI

/**
 * The addresses of the maker's servers. The setting "dbschema.server.url" (a system property) points
 * them at another machine, such as this one for runs and tests.
 */
object Urls {
    @JvmStatic
    fun serverUri(): URI = URI(System.getProperty("dbschema.server.url", "https://server.example/").removeSuffix("/") + "/")

    enum class DbSchemaServer(private val path: String) {
        Ai("ai");

        fun url(): String = serverUri().resolve(path).toString()
    }
}
