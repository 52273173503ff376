/*
 * Renders a small subset of HTML as a text flow: setText splits the markup into tags and text
 * runs, tracks bold, italic and link state in flags while walking them, and adds one Text or
 * Hyperlink child per text run.
 */
package com.alravia.dbs.sys.fx

import javafx.scene.control.Hyperlink
import javafx.scene.text.Font
import javafx.scene.text.FontPosture
import javafx.scene.text.FontWeight
import javafx.scene.text.Text
import javafx.scene.text.TextFlow
import java.awt.Desktop
import java.net.URI

/**
 * A label of simple HTML: `<b>`/`<strong>`, `<i>`/`<em>`, `<br>`, `<p>` and `<a href>` (opened in the
 * system's browser); other tags are dropped. Without [wrap] the text keeps to one line per paragraph.
 */
class HtmlLabel(html: String?, private val wrap: Boolean) : TextFlow() {

    init {
        setText(html)
    }

    fun setText(html: String?) {
        children.clear()
        if (!wrap) prefWidth = USE_COMPUTED_SIZE
        var bold = false
        var italic = false
        var href: String? = null
        // For "a<b>c</b>" the tokens are a, <b>, c and </b>. The flags are switched on or off
        // rather than counted, so nested tags of the same kind end at the first closing tag.
        for (token in Regex("<[^>]*>|[^<]+").findAll(html ?: "").map { it.value }) {
            if (!token.startsWith("<")) {
                // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
                val text = token.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
                children.add(if (href != null) link(text, href) else Text(text).apply {
                    font = Font.font(null, if (bold) FontWeight.BOLD else FontWeight.NORMAL, if (italic) FontPosture.ITALIC else FontPosture.REGULAR, Font.getDefault().size)
                })
                continue
            }
            val tag = token.trim('<', '>', '/', ' ').substringBefore(' ').lowercase()
            val closing = token.startsWith("</")
            when (tag) {
                "b", "strong" -> bold = !closing
                "i", "em" -> italic = !closing
                "br" -> children.add(Text("\n"))
                "p" -> if (closing) children.add(Text("\n"))
                "a" -> href = if (closing) null else Regex("href\\s*=\\s*[\"']([^\"']*)").find(token)?.groupValues?.get(1) ?: ""
            }
        }
    }

    private fun link(text: String, href: String) = Hyperlink(text).apply {
        // The browse call runs on its own thread, and any failure it raises is dropped.
        setOnAction { Thread { runCatching { Desktop.getDesktop().browse(URI(href)) } }.start() }
    }
}
