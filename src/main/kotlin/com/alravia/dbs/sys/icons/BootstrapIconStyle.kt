/*
 * Maps named icon styles for size, color, weight and effect to CSS class strings, each constant
 * carrying only its class name.
 */
package com.alravia.dbs.sys.icons

enum class BootstrapIconStyle(val cssClass : String) {
    SIZE_10("font-10"),
    SIZE_18("font-18"),
    SIZE_24("font-24"),
    SIZE_32("font-32"),
    SIZE_48("font-48"),
    SIZE_64("font-64"),
    COLOR_AQUA("color-aqua"),
    COLOR_BLACK("color-black"),
    COLOR_BLUE("color-blue"),
    COLOR_BROWN("color-brown"),
    COLOR_GREEN("color-green"),
    COLOR_GRAY("color-gray"),
    COLOR_LIGHT_GRAY("color-light-gray"),
    COLOR_LIGHT_GREEN("color-light-green"),
    COLOR_MAGENTA("color-magenta"),
    COLOR_ORANGE("color-orange"),
    COLOR_PURPLE("color-purple"),
    COLOR_RED("color-red"),
    COLOR_WHITE("color-white"),
    GLYPH_BOLD("glyph-bold"),
    STYLE_3D("glyph-3d"),
    FONT_XS("font-xs"),
    FONT_SMALL("font-sm"),
    FONT_BOLD("font-bold"),
    /**
     * FONT_32, FONT_24 and FONT_18 carry the same class strings as SIZE_32, SIZE_24 and SIZE_18,
     * so either constant gives the same styling.
     */
    FONT_32("font-32"),
    FONT_24("font-24"),
    FONT_18("font-18")
}
