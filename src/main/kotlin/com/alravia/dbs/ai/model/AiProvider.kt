/*
 * A model tree node for one provider type of the library. Its name is the type's text, its parent
 * the AiProviders root that made it, and its children the models most recently set.
 */
package com.alravia.dbs.ai.model

import com.alravia.common.ai.AiProviderType
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.icons.BootstrapIcons
import com.alravia.dbs.sys.icons.Icon

/**
 * One provider of the AI library in the model tree, with the models it listed last ([setModels]).
 */
class AiProvider(private val type: AiProviderType, private val providers: AiProviders) : AbstractUnit(type.toString()) {
    /**
     * Empty until setModels is first called.
     */
    private var models: List<AiModel> = emptyList()

    fun getType(): AiProviderType = type

    fun setModels(models: List<AiModel>) {
        // Each model is pointed back at this provider before the list is swapped in, so getParent
        // on any shown model already returns it.
        models.forEach { it.provider = this }
        this.models = models
    }

    override fun getParent(): TreeUnit = providers
    override fun getChildren(): List<AiModel> = models
    override fun getSymbolicName() = "Provider"
    override fun getIcon(): Icon = BootstrapIcons.aiIcon()
    override fun refresh() {}
}
