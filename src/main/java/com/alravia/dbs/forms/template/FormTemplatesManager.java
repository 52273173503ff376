package com.alravia.dbs.forms.template;

import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.actors.TabbedPaneActor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The template of the form pages, read from the program's resources (forms/template/
 * resources/forms.css) and read again on reload().
 */
public class FormTemplatesManager {

    private static FormsTemplate templates;

    public static synchronized FormsTemplate getTemplates() {
        if (templates == null) {
            try (InputStream in = FormTemplatesManager.class.getResourceAsStream("resources/forms.css")) {
                templates = new FormsTemplate("Default", in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return templates;
    }

    public static synchronized void reload() {
        templates = null;
        getTemplates();
    }

    /** A new panel takes the template's look: a table its "table" class, a panel none. */
    public static void applyDefaultCssClass(PanelActor panel) {
        panel.setCssClass(panel.type.name());
    }

    public static void applyDefaultCssClass(TabbedPaneActor tabbedPane) {
        tabbedPane.setCssClass("tabs");
    }
}
