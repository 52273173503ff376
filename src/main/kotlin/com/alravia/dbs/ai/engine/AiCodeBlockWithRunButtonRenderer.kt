/*
 * Renders fenced code blocks of AI answers as HTML, adding action buttons chosen by the kind of
 * SQL statement inside. Flexmark calls renderCodeBlock through the single handler registered for
 * FencedCodeBlock. That method writes a code-block div holding pre/code, asks the classifier
 * functions which buttons to add, and always ends with a Copy button. Every classifier except
 * isSelect strips SQL comments first.
 */
package com.alravia.dbs.ai.engine

import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler

class AiCodeBlockWithRunButtonRenderer() : NodeRenderer {

    override fun getNodeRenderingHandlers(): Set<NodeRenderingHandler<*>> {
        return setOf(
            NodeRenderingHandler(
                FencedCodeBlock::class.java
            ) { node, context, html -> renderCodeBlock(node, context, html) }
        )
    }

    private fun renderCodeBlock(
        block: FencedCodeBlock,
        context: NodeRendererContext,
        writer: HtmlWriter
    ) {
        // An info string of " sql " yields the class language-sql, and a fence without info gets
        // language-text.
        val lang = block.info.toString().trim().ifEmpty { "text" }
        val code = block.contentChars.normalizeEOL()

        writer.line()
        writer.attr("class", "code-block")
            .withAttr()
            .tag("div")

        writer.tag("pre")
        writer.attr("class", "language-$lang")
            .withAttr()
            .tag("code")
        writer.text(code)
        writer.tag("/code")
        writer.tag("/pre")

        // Action buttons depend on the kind of SQL statement
        if (isCreateTable(code)) {
            writeApplyButton(writer)
            writeDiagramButton(writer)
            writeEditorButton(writer)
        } else if (isAlterTable(code)) {
            writeApplyButton(writer)
            writeEditorButton(writer)
        } else if (isSelect(code)) {
            writeRunQueryButton(writer)
            writeEditorButton(writer)
        } else if (isDataModification(code)) {
            writeEditorButton(writer)
        }

        // Copy button, always shown
        writeCopyButton(writer)

        writer.tag("/div") // code-block
        writer.line()
    }

    fun stripComments(sql: String): String {
        var result = sql.trimStart()
        result = result.replace(Regex("--.*?$", RegexOption.MULTILINE), "")   // remove single-line comments
        result = result.replace(Regex("/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL), "") // remove multi-line comments
        return result.trimStart()
    }

    fun isCreateTable(code: String): Boolean {
        val cleaned = stripComments(code)
        // Matches anywhere in the cleaned text, so a CREATE TABLE that follows other statements
        // still counts.
        val regex = Regex("""\bcreate\s+table\b""", RegexOption.IGNORE_CASE)
        return regex.containsMatchIn(cleaned)
    }
    fun isAlterTable(code: String): Boolean {
        val cleaned = stripComments(code)
        val regex = Regex("""\balter\s+table\b""", RegexOption.IGNORE_CASE)
        return regex.containsMatchIn(cleaned)
    }

    fun isSelect(code: String): Boolean {
        val cleaned = code.trimStart()
        // Only leading whitespace is removed here, and ^ without MULTILINE anchors to the start of
        // the whole text, so SELECT must be the very first word.
        val regex = Regex("""(?i)^select\b""")
        return regex.containsMatchIn(cleaned)
    }

    fun isDataModification(code: String): Boolean {
        val cleaned = stripComments(code)
        // Anchored at the start like isSelect, but applied after comment stripping, so a commented
        // header before INSERT, UPDATE or DELETE is allowed.
        val regex = Regex("""(?i)^(?:insert|update|delete)\b""")
        return regex.containsMatchIn(cleaned)
    }

    /**
     * Emits a button with class btn whose onclick is the given script call. Inside it goes an icon
     * element with the classes "bi" plus icon, followed by the label after a non-breaking space.
     */
    private fun writeButton(writer: HtmlWriter, text: String, icon: String, clickFnName:String) {
        writer.attr("class", "btn")
            .attr("onclick", clickFnName)
            .withAttr()
            .tag("button")
        writer.attr("class", "bi $icon")
            .withAttr()
            .tag("i")
        writer.tag("/i")
        writer.text("\u00A0$text")
        writer.tag("/button")
    }

    private fun writeApplyButton(writer: HtmlWriter) {
        writeButton(writer, "Apply to Model", "bi-box-arrow-in-left", "aiSync(this)")
    }

    private fun writeDiagramButton(writer: HtmlWriter) {
        writeButton(writer, "Diagram", "bi-eye", "aiPreviewDiagram(this)")
    }

    private fun writeEditorButton(writer: HtmlWriter) {
        writeButton(writer, "Editor", "bi-pencil-square", "aiEdit(this)")
    }

    private fun writeRunQueryButton(writer: HtmlWriter) {
        writeButton(writer, "Run Query", "bi-play", "aiRunQuery(this)")
    }

    private fun writeCopyButton(writer: HtmlWriter) {
        writeButton(writer, "Copy", "bi-copy", "aiClipboardCopy(this)")
    }
}
