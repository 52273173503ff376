package com.alravia.dbs.config.model

/** A number setting between [min] and [max]; a stored value outside is brought to the nearer bound. */
class DoubleProperty(root: RootProperty<*>, name: String, val min: Double, val max: Double) : ValueProperty<Double>(root, name, min) {
    override fun parse(text: String): Double? = text.toDoubleOrNull()?.coerceIn(min, max)

    fun value(): Double = get() ?: min

    fun setValue(value: Double) = set(value.coerceIn(min, max))

    override fun register(): DoubleProperty {
        super.register()
        return this
    }
}
