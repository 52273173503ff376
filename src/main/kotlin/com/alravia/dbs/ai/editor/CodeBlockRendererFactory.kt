package com.alravia.dbs.ai.editor

import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererFactory
import com.vladsch.flexmark.util.data.DataHolder
import javafx.scene.control.TabPane

/**
 * Plugs the run-button renderer into flexmark for the OpenAI code editor, whose code tabs are [tabs].
 */
class CodeBlockRendererFactory(val tabs: TabPane) : NodeRendererFactory {
    override fun apply(options: DataHolder): NodeRenderer = CodeBlockWithRunButtonRenderer()
}
