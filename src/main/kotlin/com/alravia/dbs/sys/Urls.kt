package com.alravia.dbs.sys

import java.net.URI

/**
 * The addresses of the maker's servers, under the setting "dbschema.server.url" (a system property);
 * without it they are on this machine, as the program's other server settings are.
 */
object Urls {
    @JvmStatic
    fun serverUri(): URI = URI(System.getProperty("dbschema.server.url", "http://localhost/").removeSuffix("/") + "/")

    enum class DbSchemaServer(private val path: String) {
        Ai("ai");

        fun url(): String = serverUri().resolve(path).toString()
    }
}
