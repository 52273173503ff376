/*
 * Carries an HTTP proxy's host, port and optional login credentials.
 */
package com.alravia.common.ai.net

data class HttpProxy(val host: String, val port: Int, val username: String? = null, val password: String? = null) : Proxy {
}
