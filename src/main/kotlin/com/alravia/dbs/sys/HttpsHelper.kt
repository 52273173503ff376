package com.alravia.dbs.sys

import org.apache.hc.client5.http.impl.classic.HttpClientBuilder
import org.apache.hc.client5.http.impl.classic.HttpClients

/**
 * HTTP clients of the JavaFX classes; they follow the system's proxy and TLS settings.
 */
object HttpsHelper {
    @JvmStatic
    fun createHttpClient(): HttpClientBuilder = HttpClients.custom().useSystemProperties()
}
