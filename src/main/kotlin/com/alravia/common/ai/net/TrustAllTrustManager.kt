/*
 * An X509TrustManager whose check methods return without throwing, so no client or server chain is
 * rejected.
 */
package com.alravia.common.ai.net

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Trusts every certificate chain, for trustAllCertificates in WebClientBuilderFactory.
 */
object TrustAllTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    /**
     * An empty array, so no issuer is named.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
