/*
 * Supplies flexmark with a new AiCodeBlockWithRunButtonRenderer on each apply call and ignores the
 * options.
 */
package com.alravia.dbs.ai.engine

import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererFactory
import com.vladsch.flexmark.util.data.DataHolder

class AiCodeBlockRendererFactory : NodeRendererFactory {
    override fun apply(options: DataHolder): NodeRenderer {
        return AiCodeBlockWithRunButtonRenderer()
    }
}
