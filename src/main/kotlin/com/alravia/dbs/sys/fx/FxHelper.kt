/*
 * Extracts a zip archive entry by entry into a target folder, creating folders as it goes and
 * overwriting files that already exist.
 */
package com.alravia.dbs.sys.fx

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipInputStream

object FxHelper {
    /** Unpacks the driver archive into the folder, its entries' folders included. */
    @JvmStatic
    fun unzipDriver(zipFile: Path, folder: Path) {
        ZipInputStream(Files.newInputStream(zipFile)).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val target = folder.resolve(entry.name).normalize()
                // An entry whose normalized path leaves the folder, such as ../x, is skipped and
                // not written.
                if (!target.toAbsolutePath().normalize().startsWith(folder.toAbsolutePath().normalize())) return@forEach
                if (entry.isDirectory) {
                    Files.createDirectories(target)
                } else {
                    Files.createDirectories(target.parent)
                    // Copies from the zip stream only up to the end of the current entry.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING)
                }
            }
        }
    }
}
