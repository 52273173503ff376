/*
 * Marks the choice of connecting directly, with no proxy configured.
 */
package com.alravia.common.ai.net

object NoProxy: Proxy {}
