/*
 * Sealed root type, so its direct subtypes must live in this package and module.
 */
package com.pribetra.units

sealed interface PribetraProjectNode
