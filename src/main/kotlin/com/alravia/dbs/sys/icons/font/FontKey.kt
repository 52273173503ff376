/*
 * Identifies a font by its source path together with its size.
 */
package com.alravia.dbs.sys.icons.font

internal data class FontKey(val path: FontPath, val size: Double)
