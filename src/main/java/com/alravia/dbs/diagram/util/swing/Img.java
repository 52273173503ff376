package com.alravia.dbs.diagram.util.swing;

import javafx.scene.image.Image;

import java.net.URL;

/**
 * The program's pictures (the images folder that SwingUtils reads) as JavaFX images.
 */
public class Img {

    /**
     * Null when the images folder has no picture of that name.
     */
    public static Image getImage(String name) {
        URL url = Img.class.getResource("/images/" + name);
        return url == null ? null : new Image(url.toExternalForm());
    }
}
