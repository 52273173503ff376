package com.alravia.dbs.sys.icons.font

import java.nio.file.Path

/** Where a font file is: on the class path or in the file system. */
sealed interface FontPath

data class ClasspathFontPath(val path: String) : FontPath

data class FilesystemFontPath(val path: Path) : FontPath
