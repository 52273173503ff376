/*
 * Takes an image from the bytes that the record holds under the actor's name. For the JavaFX side,
 * evaluateImage builds an Image. For HTML, the bytes are inlined as a Base64 data URI. A value
 * that is not a byte array gives null or writes nothing.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javafx.scene.image.Image;

/**
 * An image stored in the database: the bytes in the variable of its name.
 */
public class DbImageActor extends ImageActor {

    public DbImageActor(PanelActor panel, String name) {
        super(panel, name, ActorType.db_image);
    }

    public Image evaluateImage(Record record) {
        Object value = record.get(getName());
        // A null or missing value, or a value of any other type, gives null rather than an error.
        return value instanceof byte[] ? new Image(new ByteArrayInputStream((byte[]) value)) : null;
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        Object value = record.get(getName());
        if (value instanceof byte[]) {
            // The data URI names no image subtype, just "image". The bytes are Base64 encoded with
            // the standard alphabet.
            content.println("<img src=\"data:image;base64," + Base64.getEncoder().encodeToString((byte[]) value) + "\">");
        }
    }
}
