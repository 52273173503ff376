/*
 * Sealed root type whose implementations must share this package and module.
 */
package com.alravia.common.ai.net

sealed interface Proxy { }
