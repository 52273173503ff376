/*
 * Checks two Path extensions: useBufferedWriter writes UTF-8 and truncates on open, and
 * useBufferedZipOutputStream yields a readable archive whose entries keep write order, one of them
 * inside a subfolder.
 */
package com.alravia.common.io

import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.io.path.readBytes
import kotlin.test.Test
import kotlin.test.assertEquals

class PathExtTest {

    @Test
    fun `writes UTF-8 text and a zip with all its entries`() {
        val dir = Files.createTempDirectory("pathext")
        val text = dir.resolve("text.txt")
        text.useBufferedWriter { it.write("Zürich ✓") }
        // The second write replaces the first, so reading the bytes as UTF-8 must give back only
        // ß.
        text.useBufferedWriter { it.write("ß") }
        assertEquals("ß", String(text.readBytes(), Charsets.UTF_8))

        val zip = dir.resolve("out.zip")
        zip.useBufferedZipOutputStream { out ->
            for (name in listOf("a.txt", "b/c.txt")) {
                out.putNextEntry(ZipEntry(name))
                out.write("content of $name".toByteArray())
                out.closeEntry()
            }
        }
        ZipFile(zip.toFile()).use { file ->
            assertEquals(listOf("a.txt", "b/c.txt"), file.entries().toList().map { it.name })
            assertEquals("content of b/c.txt", String(file.getInputStream(file.getEntry("b/c.txt")).readBytes()))
        }
    }
}
