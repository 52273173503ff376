/*
 * A sealed marker for proxy settings, so every implementation must share its module and package.
 */
package com.alravia.dbs.sys.network

public sealed interface Proxy
