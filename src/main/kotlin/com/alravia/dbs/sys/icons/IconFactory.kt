package com.alravia.dbs.sys.icons

/**
 * Icons of image files (see [ImageFactory] for where the path is looked up).
 */
object IconFactory {
    @JvmStatic
    fun create(path: String): Icon = ImageFileIcon(path)
}
