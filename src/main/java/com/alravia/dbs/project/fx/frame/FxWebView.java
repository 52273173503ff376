/*
 * Puts one JavaFX WebView at the centre of a border pane and loads pages into it by URL.
 */
package com.alravia.dbs.project.fx.frame;

import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;

/**
 * A pane showing a web page.
 */
public class FxWebView extends BorderPane {

    public final WebView webView = new WebView();

    public FxWebView() {
        setCenter(webView);
    }

    public void load(String url) {
        webView.getEngine().load(url);
    }
}
