package com.alravia.dbs.forms.template;

/**
 * The look of the pages the web server gives: the style sheet that their classes refer to.
 */
public class FormsTemplate {

    public final String name;
    public final String css;

    public FormsTemplate(String name, String css) {
        this.name = name;
        this.css = css;
    }
}
