package com.alravia.dbs.ai.model

import com.alravia.common.ai.model_enumerator.ModelInfo
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.icons.BootstrapIcons
import com.alravia.dbs.sys.icons.Icon

/**
 * One model of a provider, as its provider lists it; a leaf of the model tree.
 */
class AiModel(val info: ModelInfo) : AbstractUnit(info.name) {
    var provider: AiProvider? = null

    override fun getParent(): TreeUnit? = provider
    override fun getChildren(): List<TreeUnit> = emptyList()
    override fun getSymbolicName() = "Model"
    override fun getIcon(): Icon = BootstrapIcons.aiIcon()
    override fun refresh() {}
    override fun toString() = info.displayName
}
