/*
 * Reads the whole sample file as UTF-8 once, when the tab is made, into a monospaced read-only
 * area under the file's name. If the read fails, the error's text is shown in the area instead.
 */
package com.alravia.dbs.dialogs.system;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;

/**
 * A tab showing the text of one code sample, read-only.
 */
public class SampleTab extends Tab {

    public final SampleNode node;

    public SampleTab(SampleNode node) {
        super(node.toString());
        this.node = node;
        TextArea area = new TextArea();
        area.setEditable(false);
        area.setStyle("-fx-font-family: monospace");
        try {
            area.setText(Files.readString(node.file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            area.setText(e.toString());
        }
        setContent(area);
    }
}
