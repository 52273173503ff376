/*
 * Loads fonts from the filesystem or classpath and caches one base font per path, plus fonts
 * derived from it for other sizes.
 */
package com.alravia.dbs.sys.icons.font

import com.alravia.dbs.sys.Log
import java.io.InputStream
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import javafx.scene.text.Font

internal object Fonts {
   @JvmStatic
   fun getFont(name: FontName, size: Double): Font {
      val key = FontKey(name.path, size)
      // The first size requested for a path becomes that path's base, and a failed load caches the
      // default font there, so later sizes derive from its family.
      val base = fontsByPath.getOrPut(name.path) { loadFont(key) }
      // For example, with a base loaded at 12.0, a request for 16.0 builds Font(family, 16.0) once
      // and then reuses it from fontsByKey.
      return if (base.size == size) base else fontsByKey.getOrPut(key) { Font(base.family, size) }
   }

   private val fontsByPath = ConcurrentHashMap<FontPath, Font>()
   private val fontsByKey = ConcurrentHashMap<FontKey, Font>()

   private fun loadFont(key: FontKey): Font = try {
      openStream(key.path).use { stream -> Font.loadFont(stream, key.size) }!!
   } catch (e: Exception) {
      Log.error("error loading font [$key]", e)
      Font.getDefault()!!
   }

   private fun openStream(path: FontPath): InputStream = when (path) {
      is FilesystemFontPath -> Files.newInputStream(path.path)
      is ClasspathFontPath -> Thread.currentThread().contextClassLoader.getResourceAsStream(path.path)
   }
}
