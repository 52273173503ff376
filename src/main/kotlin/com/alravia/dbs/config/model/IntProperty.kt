/*
 * Keeps a whole-number setting in its group's properties file.
 */
package com.alravia.dbs.config.model

/** A whole-number setting. */
class IntProperty(root: RootProperty<*>, name: String, defaultValue: Int) : ValueProperty<Int>(root, name, defaultValue) {
    /**
     * Text that is not a whole number, such as "1.5", gives null, so get falls back to the
     * default.
     */
    override fun parse(text: String): Int? = text.trim().toIntOrNull()

    fun getInt(): Int = get() ?: 0

    fun setValue(value: Int) = set(value)

    override fun register(): IntProperty {
        super.register()
        return this
    }
}
