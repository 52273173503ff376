package com.alravia.dbs.sys.fx

/** A node that draws itself again when asked, with the time of the request in milliseconds. */
interface Paintable {
    fun paint(millis: Long)
}
