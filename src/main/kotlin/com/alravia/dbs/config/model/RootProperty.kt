package com.alravia.dbs.config.model

import com.alravia.dbs.config.system.Sys
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/**
 * A group of settings saved in one properties file: its own file, set by [setFile], when [ownFile] is
 * set, else `<SimpleName of owner>.properties` in the user's config folder. The file is read when a
 * value is first needed and written by [save].
 */
open class RootProperty<T>(val owner: Class<T>, val title: String, val ownFile: Boolean) {
    private var file: Path? = null
    private var values: Properties? = null
    val children = ArrayList<ValueProperty<*>>()

    fun setFile(file: Path) {
        this.file = file
        values = null
    }

    fun file(): Path = file ?: Sys.instance.configFolder().resolve(owner.simpleName + ".properties")

    internal fun values(): Properties = values ?: Properties().also { p ->
        val f = file()
        if (Files.isRegularFile(f)) Files.newInputStream(f).use { p.load(InputStreamReader(it, Charsets.UTF_8)) }
        values = p
    }

    fun string(name: String, defaultValue: String? = null): StringProperty = StringProperty(this, name, defaultValue).register()

    fun double(name: String, min: Double, max: Double): DoubleProperty = DoubleProperty(this, name, min, max).register()

    fun int(name: String, defaultValue: Int): IntProperty = IntProperty(this, name, defaultValue).register()

    /** Lists this group among the program's settings groups. */
    fun register(): RootProperty<T> {
        if (this !in registered) registered.add(this)
        return this
    }

    fun save() {
        val f = file()
        Files.createDirectories(f.toAbsolutePath().parent)
        Files.newOutputStream(f).use { values().store(OutputStreamWriter(it, Charsets.UTF_8), title) }
    }

    override fun toString() = title

    companion object {
        /** The settings groups of the program, in the order they registered. */
        @JvmField
        val registered = ArrayList<RootProperty<*>>()
    }
}
