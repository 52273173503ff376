/*
 * Walks a directory tree and collects .glyph property values that name a bi- icon BootstrapIcons
 * does not know. Each constructor call scans one directory and recurses by constructing an
 * instance per subdirectory, so results accumulate in the shared companion map, which
 * printBadIcons prints once the scan ends.
 */
package com.alravia.dbs.sys.fx.glyph

import com.alravia.dbs.sys.icons.BootstrapIcons
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.HashMap
import java.util.Properties

class BadIconFinder(root: File) {

    init {
        // listFiles returns null when root is not a readable directory, and the exception then
        // aborts the whole scan, including any recursion in progress.
        val files = root.listFiles() ?: throw RuntimeException("could not list files in [$root]")
        for (file in files) {
            if (file.isDirectory) {
                BadIconFinder(file)
            } else {
                val name = file.name
                if (name.endsWith(".properties")) {
                    try {
                        FileInputStream(file).use { stream ->
                            val properties = Properties()
                            properties.load(stream)
                            for (key in properties.stringPropertyNames()) {
                                if (key.endsWith(".glyph")) {
                                    val glyph = properties.getProperty(key)
                                    if (glyph != null) {
                                        var iconName = glyph
                                        // Everything from the first colon on is dropped, so
                                        // "bi-alarm:red" becomes "bi-alarm" and then "alarm" once
                                        // the prefix is removed.
                                        if (iconName.contains(":")) {
                                            iconName = iconName.substring(0, iconName.indexOf(":"))
                                        }
                                        if (iconName.startsWith("bi-")) {
                                            iconName = iconName.substring(3)
                                            if (!BootstrapIcons.isBootstrapIcon(iconName)) {
                                                // Keyed by the prefixed name, so the same missing
                                                // icon found in several files is recorded once.
                                                badIcons["bi-$iconName"] = iconName
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: IOException) {
                        // A file that cannot be read is reported and skipped, and the scan goes on
                        // with the next entry.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    companion object {
        // Glyph names found in properties files that are not known Bootstrap icons
        private val badIcons = HashMap<String, String>()

        @JvmStatic
        fun main(args: Array<String>) {
            printBadIcons(args)
        }


        /** Scans the folder given as the first argument, else the resources folder written here. */
        @JvmStatic
        fun printBadIcons(args: Array<String>) {
            BadIconFinder(File(args.firstOrNull() ?: "C:/work/dbs/dbs-app/src/main/resources"))
            // HashMap keys come out in no fixed order.
            for (s in BadIconFinder.badIcons.keys) {
                println(s)
            }
        }
    }
}
