/*
 * Marks project-tree nodes that can hold children and are drawn as folders.
 */
package com.pribetra.units

import com.alravia.dbs.diagram.model.TreeUnit

interface FeatureParentNode: PribetraProjectNode, TreeUnit
