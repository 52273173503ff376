/*
 * Holds the project whose tree the main view displays.
 */
package com.pribetra

import com.pribetra.units.PribetraProject

class PribetraMainModel(val project: PribetraProject) {
}
