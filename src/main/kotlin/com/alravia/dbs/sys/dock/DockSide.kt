package com.alravia.dbs.sys.dock

/** Where a dockable goes in its branch: before the others (TOP, LEFT), among them (CENTER) or after (RIGHT, BOTTOM). */
enum class DockSide {
    TOP,
    LEFT,
    CENTER,
    RIGHT,
    BOTTOM,
}
