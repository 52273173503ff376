package com.alravia.dbs.ai.editor

import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Extends Renderer to add action buttons on the codeBlock.
 * <p>
 * Depending on the kind of statement it adds buttons
 * to apply the code to the model, preview a diagram, open an editor or run the query,
 * and always one that copies the code block query.
 */
class CodeBlockWithRunButtonRenderer : NodeRenderer {

    override fun getNodeRenderingHandlers(): Set<NodeRenderingHandler<*>> {
        return setOf(
            NodeRenderingHandler(
                FencedCodeBlock::class.java,
                ::render
            )
        )
    }

    private fun render(
        /* The fencedCodeBlock */
        node: FencedCodeBlock,
        /* Not used */
        context: NodeRendererContext,
        /* Renderer to html */
        html: HtmlWriter
    ) {
        // An empty info string falls back to "text", so the code tag always gets a language class
        // such as "language-text".
        var language = node.info.toString().trim().ifEmpty { "text" }
        // Process the content
        val processedContent = node.contentChars.normalizeEOL()

        // Render the code block structure
        html.line()
        html.attr("class", "code-block").withAttr().tag("div")  // Start code-block wrapper

        // Code block content
        html.tag("pre")  // Start pre tag
        // The info string goes into the class attribute unchanged after trimming, so an info like
        // "sql title" yields two classes.
        html.attr("class", "language-$language").withAttr().tag("code")  // Start code tag
        // text() escapes the content, so SQL with < or & shows as written and is not parsed as
        // markup.
        html.text(processedContent)  // Add processed content
        html.tag("/code")  // End code tag
        html.tag("/pre")  // End pre tag

        // Depending on the query type, render the appropriate button(s)
        when {
            // For CREATE TABLE queries: add Apply to Model, Diagram and Editor buttons
            isCreateTable(processedContent) -> {
                renderApplyToModelButton(html)
                renderDiagramButton(html)
                renderEditorButton(html)
            }
            // For ALTER TABLE queries: add Apply to Model and Editor buttons
            isAlterTable(processedContent) -> {
                renderApplyToModelButton(html)
                renderEditorButton(html)
            }
            // For SELECT queries: add Run Query and Editor buttons
            isSelect(processedContent) -> {
                renderRunQueryButton(html)
                renderEditorButton(html)
            }
            // For INSERT, UPDATE or DELETE queries: add the Editor button
            isDataModification(processedContent) -> {
                renderEditorButton(html)
            }
        }

        // Always add the Copy button
        renderCopyButton(html)
        html.tag("/div")  // End code-block wrapper
        html.line()
    }

    companion object {
        /**
         * Renders a button in the HTML output.
         *
         * @param html The HtmlWriter to render to
         * @param text The button text
         * @param icon The CSS class for the icon
         * @param onClick The JavaScript function to call on click
         */
        private fun renderButton(html: HtmlWriter, text: String, icon: String, onClick: String) {
            // The button sits inside the code-block div, next to the pre, so the onclick handler
            // gets the button through this.
            html.attr("class", "btn").attr("onclick", onClick).withAttr().tag("button")
            html.attr("class", icon).withAttr().tag("i")
            html.tag("/i")
            // raw() writes the label unescaped; the labels passed here are fixed literals, and the
            // non-breaking space keeps the icon and label apart.
            html.raw("&nbsp;$text")
            html.tag("/button")
        }

        /**
         * Renders an "Apply to Model" button in the HTML output.
         *
         * @param html The HtmlWriter to render to
         */
        private fun renderApplyToModelButton(html: HtmlWriter) {
            renderButton(html, "Apply to Model", "bi-arrow-left-right", "sync(this)")
        }

        /**
         * Renders a "Diagram" button in the HTML output.
         *
         * @param html The HtmlWriter to render to
         */
        private fun renderDiagramButton(html: HtmlWriter) {
            renderButton(html, "Diagram", "bi-eye", "previewDiagram(this)")
        }

        /**
         * Renders an "Editor" button in the HTML output.
         *
         * @param html The HtmlWriter to render to
         */
        private fun renderEditorButton(html: HtmlWriter) {
            renderButton(html, "Editor", "bi-pencil", "edit(this)")
        }

        /**
         * Renders a "Run Query" button in the HTML output.
         *
         * @param html The HtmlWriter to render to
         */
        private fun renderRunQueryButton(html: HtmlWriter) {
            renderButton(html, "Run Query", "bi-play", "runQuery(this)")
        }

        /**
         * Renders a "Copy" button in the HTML output.
         *
         * @param html The HtmlWriter to render to
         */
        private fun renderCopyButton(html: HtmlWriter) {
            renderButton(html, "Copy", "bi-clipboard", "clipboardCopy(this)")
        }
    }

    /**
     * Checks if the code content contains a CREATE TABLE statement.
     *
     * @param content The code content to check
     * @return true if the content contains a CREATE TABLE statement, false otherwise
     */
    fun isCreateTable(content: String): Boolean {
        // The pattern matches anywhere in the block, so a CREATE TABLE after other statements or
        // inside a comment still counts.
        return content.contains("""\bcreate\s+table\b""".toRegex(RegexOption.IGNORE_CASE))
    }

    /**
     * Checks if the code content contains an ALTER TABLE statement.
     *
     * @param content The code content to check
     * @return true if the content contains an ALTER TABLE statement, false otherwise
     */
    fun isAlterTable(content: String): Boolean {
        return content.contains("""\balter\s+table\b""".toRegex(RegexOption.IGNORE_CASE))
    }

    /**
     * Checks if the code content contains a SELECT statement at the beginning of the query.
     *
     * @param content The code content to check
     * @return true if the content starts with a SELECT statement, false otherwise
     */
    fun isSelect(content: String): Boolean {
        val trimmedContent = content.trimStart()
        // The ^ anchors only at the start of the trimmed text, with no MULTILINE, so a SELECT on a
        // later line does not match. A leading WITH or a comment also stops the match.
        return trimmedContent.contains("(?i)^select\\b".toRegex())
    }

    /**
     * Checks if the code content contains a data manipulation statement (INSERT, UPDATE, DELETE)
     * at the beginning of the query.
     *
     * @param content The code content to check
     * @return true if the content starts with INSERT, UPDATE, or DELETE, false otherwise
     */
    fun isDataModification(content: String): Boolean {
        val trimmedContent = content.trimStart()
        // The word boundary keeps names such as "updated" or "deleter" from matching. Only the
        // first statement of the block is checked.
        return trimmedContent.contains("(?i)^(?:insert|update|delete)\\b".toRegex())
    }
}
