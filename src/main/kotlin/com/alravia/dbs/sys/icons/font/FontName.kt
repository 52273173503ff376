package com.alravia.dbs.sys.icons.font

/** The fonts that ship with the program. */
enum class FontName(val path: FontPath) {
    CANDARA(ClasspathFontPath("fonts/Candara.ttf")),
}
