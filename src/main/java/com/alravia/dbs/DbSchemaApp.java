package com.alravia.dbs;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert;

import java.awt.Desktop;
import java.net.URI;

/**
 * The JavaFX application's services for its screens.
 */
public class DbSchemaApp {

    /**
     * Opens the address in the system browser, off the FX thread; a failure is shown over the
     * scene.
     */
    public static void openUrl(Scene scene, String url) {
        new Thread(() -> {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (Exception e) {
                Platform.runLater(() -> {
                    Alert alert = new Alert(Alert.AlertType.ERROR, "Cannot open " + url + "\n" + e);
                    if (scene != null) {
                        alert.initOwner(scene.getWindow());
                    }
                    alert.show();
                });
            }
        }, "open url").start();
    }
}
