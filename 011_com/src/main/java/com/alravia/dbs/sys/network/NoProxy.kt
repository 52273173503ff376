/*
 * A singleton Proxy case that carries no host, port or credentials.
 */
package com.alravia.dbs.sys.network

public object NoProxy : Proxy
