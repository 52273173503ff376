package com.alravia.dbs.config.model

/**
 * A text setting; it may offer a list of choices, loaded when they are first shown ([options]).
 */
class StringProperty(root: RootProperty<*>, name: String, defaultValue: String?) : ValueProperty<String>(root, name, defaultValue) {
    var optionsLoader: (() -> Iterable<*>)? = null
        private set

    override fun parse(text: String): String = text

    /** The value; "" when a setting that is not nullable has no value and no default. */
    fun value(): String? = get() ?: if (isNullable) null else ""

    fun getValue(): String? = value()

    fun setValue(value: String?) = set(value)

    fun options(loader: () -> Iterable<*>): StringProperty {
        optionsLoader = loader
        return this
    }

    override fun register(): StringProperty {
        super.register()
        return this
    }
}
