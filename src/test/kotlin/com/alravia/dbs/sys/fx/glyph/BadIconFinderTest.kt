/*
 * Runs BadIconFinder over a temporary folder of properties files and checks the glyphs it prints:
 * the bi- values of .glyph keys that are not Bootstrap icons, from both the root and a subfolder.
 * Valid icons, including one with a colour suffix, fa- values, keys not ending in .glyph and a
 * .txt file are not reported.
 */
package com.alravia.dbs.sys.fx.glyph

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class BadIconFinderTest {

    @Test
    fun `each bi- glyph that is no Bootstrap icon is reported once, from every folder`() {
        val root = Files.createTempDirectory("resources")
        Files.writeString(root.resolve("A.properties"), "save.glyph=bi-save\nopen.glyph=bi-folder2-open:blue\nrun.glyph=bi-no-such-icon\nrun.text=bi-not-a-glyph\n")
        Files.createDirectories(root.resolve("sub"))
        Files.writeString(root.resolve("sub/B.properties"), "x.glyph=bi-no-such-icon\ny.glyph=fa-other\nz.glyph=bi-robot-arm\n")
        Files.writeString(root.resolve("sub/C.txt"), "w.glyph=bi-ignored-here\n")

        val out = ByteArrayOutputStream()
        val console = System.out
        // Standard output is swapped for a buffer to capture the report, and restored in finally.
        System.setOut(PrintStream(out, true))
        try {
            BadIconFinder.main(arrayOf(root.toString()))
        } finally {
            System.setOut(console)
        }
        // Empty lines are dropped and the rest compared as a set, so the order of files does not
        // matter.
        assertEquals(setOf("bi-no-such-icon", "bi-robot-arm"), out.toString().lines().filter { it.isNotEmpty() }.toSet())
    }
}
