package com.alravia.dbs.sys.icons

import com.alravia.dbs.sys.Log
import javafx.scene.image.Image
import javafx.scene.image.WritableImage
import java.io.File

/**
 * Images by path: a resource of the class path, else a file; a missing image is logged and drawn as an
 * empty 16x16 image.
 */
object ImageFactory {
    @JvmStatic
    fun create(path: String): Image {
        val url = ImageFactory::class.java.getResource("/" + path.removePrefix("/")) ?: File(path).takeIf { it.isFile }?.toURI()?.toURL()
        if (url == null) {
            Log.error("image not found [$path]")
            return WritableImage(16, 16)
        }
        return Image(url.toExternalForm())
    }
}
