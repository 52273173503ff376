package com.alravia.dbs.config.model.utils

import com.alravia.dbs.config.model.ValueProperty

/** Lets the setting be left unset: an empty value is stored as none. */
fun <P : ValueProperty<*>> P.nullable(): P {
    isNullable = true
    return this
}
