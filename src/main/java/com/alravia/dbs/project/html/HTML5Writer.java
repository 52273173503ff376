package com.alravia.dbs.project.html;

import com.alravia.dbs.project.xml.HtmlDocWriter;

/**
 * The HTML5 documentation writer of the JavaFX screens. The pages that the JavaFX screens render
 * in a web view ship beside it, under resources/.
 */
public class HTML5Writer extends HtmlDocWriter {
}
