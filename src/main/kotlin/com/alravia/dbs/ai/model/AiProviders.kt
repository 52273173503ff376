/*
 * The root of the model tree, with no parent. When made, it builds one AiProvider node for each
 * type in AiProviderTypes.all, in that order, and each node points back to this root.
 */
package com.alravia.dbs.ai.model

import com.alravia.common.ai.AiProviderTypes
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.icons.BootstrapIcons
import com.alravia.dbs.sys.icons.Icon

/**
 * The root of the model tree: every provider of the AI library.
 */
class AiProviders : AbstractUnit("AI Providers") {
    /**
     * Each AiProviders makes its own provider nodes, so models set in one tree don't appear in
     * another.
     */
    val providers: List<AiProvider> = AiProviderTypes.all.map { AiProvider(it, this) }

    override fun getParent(): TreeUnit? = null
    override fun getChildren(): List<AiProvider> = providers
    override fun getSymbolicName() = "Providers"
    override fun getIcon(): Icon = BootstrapIcons.aiIcon()
    override fun refresh() {}
}
