package com.alravia.dbs.sys.fx;

import javafx.scene.control.Dialog;
import javafx.scene.layout.Region;

/**
 * A dialog of the JavaFX screens, with the sizing helpers of their content panes.
 */
public class Dialog$ extends Dialog<Object> {

    public static void setRegionPrefSize(Region region, int width, int height) {
        region.setPrefSize(width, height);
    }

    public static void setRegionPrefHeight(Region region, int height) {
        region.setPrefHeight(height);
    }
}
