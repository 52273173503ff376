/*
 * Creates and at once shows a window for a form container, with the workspace stylesheets and the
 * app icon. A container that is not its own root gets a window owned by the root container's
 * window, modal to it and centred over it.
 */
package com.alravia.dbs.forms.play.javaFx;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class FormFxStage extends Stage {

    FormFxStage(FormFxContainer container) {
        Scene scene = new Scene(container);
        scene.getStylesheets().addAll(container.workspace.getStylesheets());
        setScene(scene);

        if (container.getRootContainer() != container) {
            Window parentContainerWindow = container.getRootContainer().getScene().getWindow();
            initOwner(parentContainerWindow);
            initModality(Modality.WINDOW_MODAL);
            // Deferred so the position is worked out after show() below, when this stage's width
            // and height are set.
            Platform.runLater(() -> {
                setX(parentContainerWindow.getX() + parentContainerWindow.getWidth() / 2 - getWidth() / 2);
                setY(parentContainerWindow.getY() + parentContainerWindow.getHeight() / 2 - getHeight() / 2);
            });
        }
        getIcons().add(new Image("/icons/forms/app.png"));
        sizeToScene();
        setResizable(true);
        show();
    }
}
