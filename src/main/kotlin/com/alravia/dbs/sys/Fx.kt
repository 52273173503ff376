package com.alravia.dbs.sys

import kotlin.reflect.KClass

/**
 * The [Rx] of the OpenAI editor and its code tabs, which register their flags under this name.
 */
class Fx(ownerClass: KClass<*>, owner: Any?) : Rx(ownerClass, owner) {
    fun registerFlag(name: String, condition: () -> Boolean) = addFlag(name, condition)
}
