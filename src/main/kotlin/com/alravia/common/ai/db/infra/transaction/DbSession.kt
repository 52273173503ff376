/*
 * Abstracts fetching mapper instances, with a reified shortcut that infers the class.
 */
package com.alravia.common.ai.db.infra.transaction

interface DbSession {
    fun <T : Any> getMapper(mapperClass: Class<T>): T
}

inline fun <reified T : Any> DbSession.getMapper(): T = getMapper(T::class.java)
