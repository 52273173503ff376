package com.alravia.dbs.config.model

/**
 * One setting of a [RootProperty], stored in its file under [name]. A [isNullable] setting may be left
 * unset; another falls back to its default.
 */
abstract class ValueProperty<V>(val root: RootProperty<*>, val name: String, val defaultValue: V?) {
    var isNullable = false

    protected abstract fun parse(text: String): V?

    /** The stored value, else the default. */
    fun get(): V? = root.values().getProperty(name)?.let { parse(it) } ?: defaultValue

    fun set(value: V?) {
        if (value == null || (isNullable && value.toString().isEmpty())) root.values().remove(name)
        else root.values().setProperty(name, value.toString())
    }

    /** Takes its place among the settings of its group, once. */
    open fun register(): ValueProperty<V> {
        if (this !in root.children) root.children.add(this)
        return this
    }

    override fun toString() = name
}
