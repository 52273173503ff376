/*
 * Nodes that can be added as children of a project or feature.
 */
package com.pribetra.units

import com.alravia.dbs.diagram.model.TreeUnit

interface TestNode : PribetraProjectNode, TreeUnit {
}
