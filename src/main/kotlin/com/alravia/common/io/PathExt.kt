/*
 * Opens a path for writing with the file created or truncated, wraps it in buffered layers, and
 * runs the caller's lambda. Each `use` closes the innermost layer first, so buffered data is
 * flushed before the file closes.
 */
package com.alravia.common.io

import java.io.OutputStreamWriter
import java.io.Writer
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipOutputStream
import kotlin.text.Charsets

/**
 * Text is encoded as UTF-8.
 */
inline fun Path.useBufferedWriter(action: (Writer) -> Unit) {
    OutputStreamWriter(Files.newOutputStream(this), Charsets.UTF_8).use { fileWriter ->
        fileWriter.buffered().use { bufferedWriter -> action(bufferedWriter) }
    }
}

inline fun Path.useBufferedZipOutputStream(action: (zipOutputStream: ZipOutputStream) -> Unit) {
    Files.newOutputStream(this).use { fileOutputStream ->
        fileOutputStream.buffered().use { bufferedOutputStream ->
            ZipOutputStream(bufferedOutputStream).use { zipOutputStream -> action(zipOutputStream) }
        }
    }
}
