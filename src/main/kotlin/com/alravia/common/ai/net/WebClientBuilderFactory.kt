/*
 * Builds a Spring WebClient.Builder backed by the JDK HttpClient. Given an HttpProxy, it routes
 * traffic through that proxy and can authenticate to it. When asked, it installs a TLS context
 * built from TrustAllTrustManager. Its JSON codecs all share one Jackson mapper, and callers still
 * configure and build the returned builder.
 */
package com.alravia.common.ai.net

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.ProxySelector
import java.net.http.HttpClient
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLParameters
import javax.net.ssl.TrustManager
import org.springframework.http.client.reactive.JdkClientHttpConnector
import org.springframework.http.codec.json.Jackson2JsonDecoder
import org.springframework.http.codec.json.Jackson2JsonEncoder
import org.springframework.web.reactive.function.client.ExchangeStrategies
import org.springframework.web.reactive.function.client.WebClient

object WebClientBuilderFactory {

    /**
     * Shared by every builder made here: it writes dates as ISO strings rather than timestamps,
     * emits compact JSON and ignores unknown fields when reading.
     */
    private val HTTP_OBJECT_MAPPER: ObjectMapper = jacksonObjectMapper()
        .registerModule(JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .disable(SerializationFeature.INDENT_OUTPUT)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    fun createWebClientBuilder(proxy: Proxy, trustAllCertificates: Boolean): WebClient.Builder {
        var httpClientBuilder = HttpClient.newBuilder()
        // Only HttpProxy changes the proxy settings; NoProxy leaves the builder untouched.
        if (proxy is HttpProxy) {
            httpClientBuilder = httpClientBuilder.proxy(ProxySelector.of(InetSocketAddress(proxy.host, proxy.port)))
            // Credentials apply only when both are present; either one alone is ignored.
            if (proxy.username != null && proxy.password != null) {
                httpClientBuilder.authenticator(object : Authenticator() {
                    override fun getPasswordAuthentication(): PasswordAuthentication? {
                        // Answering only proxy challenges keeps these credentials from being sent
                        // to servers that ask for authentication.
                        if (requestorType == RequestorType.PROXY) {
                            return PasswordAuthentication(proxy.username, proxy.password.toCharArray())
                        }
                        return null
                    }
                })
            }
        }
        if (trustAllCertificates) {
            // Accept any certificate and skip hostname verification
            val trustAll = arrayOf<TrustManager>(TrustAllTrustManager)
            val sc = SSLContext.getInstance("TLS")
            // Null key managers and random source fall back to the JDK defaults.
            sc.init(null, trustAll, null)
            httpClientBuilder = httpClientBuilder.sslContext(sc)
            httpClientBuilder = httpClientBuilder.sslParameters(SSLParameters().apply { endpointIdentificationAlgorithm = null })
        }
        // Both codecs use the shared mapper, so requests and responses follow the same rules for
        // dates and unknown fields.
        val strategies = ExchangeStrategies.builder().codecs { configurer ->
            configurer.defaultCodecs().jackson2JsonDecoder(Jackson2JsonDecoder(HTTP_OBJECT_MAPPER))
            configurer.defaultCodecs().jackson2JsonEncoder(Jackson2JsonEncoder(HTTP_OBJECT_MAPPER))
        }.build()
        // The HttpClient is built here, so the proxy and TLS choices are fixed for each builder
        // returned.
        return WebClient.builder()
            .exchangeStrategies(strategies)
            .clientConnector(JdkClientHttpConnector(httpClientBuilder.build()))
    }
}
