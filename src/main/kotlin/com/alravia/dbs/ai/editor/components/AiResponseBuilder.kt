package com.alravia.dbs.ai.editor.components

/**
 * The answer as it streams in: the pieces appended in order; [toString] gives the text so far.
 */
class AiResponseBuilder {
    private val text = StringBuilder()

    @Synchronized
    fun append(piece: String): AiResponseBuilder {
        text.append(piece)
        return this
    }

    @Synchronized
    override fun toString() = text.toString()
}
